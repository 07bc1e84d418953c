/*
 * Shows one chapter page inside a pager and switches its child views to match the page's load
 * status. bind takes the page and listeners, looks up the child views, then creates a
 * BehaviorRelay, stores it on the page and subscribes on the main thread, so status values pushed
 * into that relay reach updateStatus. updateStatus picks one of the show methods and keeps the
 * download progress callback attached only while the image is downloading. The image is drawn by a
 * PhotoView through Glide or, when useScaleView is set, by a SubsamplingScaleImageView; detaching
 * from the window takes the callback and relay off the page and ends the subscription.
 */
package obvelor.com.mangaauto.ui.page.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.jakewharton.rxrelay2.BehaviorRelay;

import java.io.File;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import obvelor.com.mangaauto.R;
import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.ui.page.core.listener.PageActionListener;
import obvelor.com.mangaauto.ui.page.core.listener.PageObserver;
import obvelor.com.mangaauto.ui.page.core.listener.PageProgressCallback;
import obvelor.com.mangaauto.utils.view.ImageUtils;
import obvelor.com.mangaauto.utils.view.photoview.GesturePagerListener;
import obvelor.com.mangaauto.utils.view.photoview.PhotoView;

public class PageView extends FrameLayout {

    private Context context;
    private RequestOptions requestOptions;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Set by bind; the status, show and detach methods read it, so they assume bind has run.
     */
    public HTImage page;
    /**
     * Subscription to the current relay; replaced on each bind and disposed on detach.
     */
    private Disposable disposable;
    private Button retryButton;
    private PhotoView imageView;
    private SubsamplingScaleImageView scaleImageView;

    /**
     * Set per bind; decides which image view showImage fills and whether the scale view gets touch
     * handling.
     */
    private boolean useScaleView = false;

    private LinearLayout progressContainer;

    private GesturePagerListener gesturePagerListener;
    private PageActionListener listener;

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setContext(context);
    }

    private void setContext(Context context) {
        this.context = context;
    }

    /**
     * Must run after the view is inflated, since it resolves its children by id; it can run again
     * for another page, and the new subscription replaces the old one.
     */
    public void bind(GesturePagerListener gesturePagerListener, HTImage page, boolean useScaleView, PageActionListener pageActionListener) {
        this.page = page;
        this.useScaleView = useScaleView;
        this.gesturePagerListener = gesturePagerListener;
        this.listener = pageActionListener;
        // Glide shows the error drawable if a load fails, and AUTOMATIC lets Glide choose what to
        // keep in its disk cache.
        this.requestOptions = new RequestOptions()
                .error(R.drawable.ic_error)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);

        progressContainer = findViewById(R.id.progress_container);
        progressBar = findViewById(R.id.progress);
        progressText = findViewById(R.id.progress_text);
        imageView = findViewById(R.id.image_view);
        // The PhotoView reports taps itself; the gesture detector below is fed only by the scale
        // view.
        imageView.setGesturePagerListener(gesturePagerListener);

        retryButton = findViewById(R.id.retry_button);

        scaleImageView = findViewById(R.id.imageScaleView);

        if (useScaleView) {
            // The tile size limit comes from ImageUtils.
            scaleImageView.setMaxTileSize(ImageUtils.getMaxTileSize());
            // Touches on the scale view reach the gesture detector through touchListener.
            scaleImageView.setOnTouchListener(touchListener);
            scaleImageView.setOnImageEventListener(new SubsamplingScaleImageView.DefaultOnImageEventListener() {
                @Override
                public void onReady() {
                    super.onReady();
                    Log.d("imageScaleView", "onReady: ");
                }

                @Override
                public void onImageLoadError(Exception e) {
                    super.onImageLoadError(e);
                    Log.d("imageScaleView", "onImageLoadError: ");
                }
            });
        }

        // Retry hands the page back to the listener, which decides how to load it again.
        retryButton.setOnClickListener(v -> {
            if (this.listener != null) {
                this.listener.onPageAction(this.page);
            }
        });
        // The relay starts empty, so nothing is replayed; the current status is applied by the
        // direct calls below.
        subscribeProgress();
        // a page already in status 5 is handed straight back to the listener
        if (page.getStatus() == HTImage.LOAD_INTERRUPTED) {
            if (this.listener != null) {
                this.listener.onPageAction(this.page);
            }
        } else {
            // Any other status is drawn at once from the page's current value.
            updateStatus(page.getStatus());
        }
    }


    /**
     * Splits single taps into left, middle and right zones for the pager listener; does nothing
     * when no pager listener is set.
     */
    private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            if (gesturePagerListener != null) {
                float x = e.getX();
                float y = e.getY(); //Check which part of the screen is touched below
                WindowManager wm = (WindowManager) imageView.getContext().getSystemService(Context.WINDOW_SERVICE);
                Display mdisp = wm.getDefaultDisplay();
                Point mdispSize = new Point();
                mdisp.getSize(mdispSize);
                int maxX = mdispSize.x;
                int maxY = mdispSize.y;

                // The screen width is split into thirds using integer math. At 1080 px, taps
                // beyond 720 count as right, taps below 360 as left, and the rest as middle.
                if (x > maxX * 2 / 3) {
                    gesturePagerListener.onSingleTapRight();
                } else if (x < maxX / 3) {
                    gesturePagerListener.onSingleTapLeft();
                } else {
                    gesturePagerListener.onSingleTapMiddle();
                }
            }
            // Returning false keeps the event from being marked as handled by the detector.
            return false;
        }
    });

    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The detector sees every event first, to spot single taps.
            gestureDetector.onTouchEvent(event);
            // Returning false lets the scale view still handle the event for its own pan and zoom.
            return false;
        }
    };

    /**
     * An earlier subscription is disposed first so a rebound view stops reacting to the previous
     * page's relay.
     */
    private void subscribeProgress() {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        BehaviorRelay<Integer> relay = BehaviorRelay.create();
        page.setBehaviorRelay(relay);
        disposable = relay
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(status -> updateStatus(status));
    }

    /**
     * May be called off the main thread, so the text is set through the Activity's UI thread; this
     * needs the view's context to be an Activity, or the cast throws. A progress of 42 shows as
     * "42%".
     */
    private PageProgressCallback progressListener = new PageProgressCallback() {
        @Override
        public void onProgress(int progress) {
            ((Activity) context).runOnUiThread(() -> {
                progressText.setText(progress + "%");
            });
        }
    };

    private PageObserver pageObserver = new PageObserver() {

    };


    /**
     * Statuses with no case are only logged. The progress callback is attached on DOWNLOAD_IMAGE
     * and removed on READY, ERROR and LOAD_INTERRUPTED, so percentage updates stop once the page
     * reaches any of those.
     */
    private void updateStatus(int status) {
        android.util.Log.d("PageView", "checkStatus: " + status);
        switch (status) {
            case HTImage.QUEUE:
                showWaiting();
                break;
            case HTImage.LOAD_PAGE:
                showDownloading();
                break;
            case HTImage.DOWNLOAD_IMAGE:
                page.setOnPageDownloadProgress(progressListener);
                showProgress();
                break;
            case HTImage.READY:
                showImage();
                page.removeOnPageDownloadProgress();

                break;
            case HTImage.ERROR:
                showLoadError();
                page.removeOnPageDownloadProgress();

                break;
            case HTImage.LOAD_INTERRUPTED:
                showRetry();
                page.removeOnPageDownloadProgress();
                break;
        }
    }

    /**
     * Leaves only the retry button visible.
     */
    private void showRetry() {
        progressContainer.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        retryButton.setVisibility(View.VISIBLE);
        imageView.setVisibility(View.GONE);
    }

    /**
     * The error drawable always goes into the PhotoView, even in scale-view mode.
     */
    private void showLoadError() {
        progressContainer.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);
        imageView.setVisibility(View.VISIBLE);

        Glide.with(context)
                .load(R.drawable.ic_error).into(imageView);
    }

    private void showImage() {
        progressContainer.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        retryButton.setVisibility(View.GONE);

        if (useScaleView) {
            scaleImageView.setVisibility(VISIBLE);

            // The local copy at getOffUrl is used only when that path is set and the file exists;
            // otherwise the page's URI is loaded.
            if (page.getOffUrl() != null && (new File(page.getOffUrl())).exists()) {
                scaleImageView
                        .setImage(ImageSource.uri(page.getOffUrl()));
            } else {
                scaleImageView
                        .setImage(ImageSource.uri(page.getUri()));
            }
        } else {
            imageView.setVisibility(VISIBLE);
            if (page.getOffUrl() != null && (new File(page.getOffUrl())).exists()) {
                Glide.with(context).load(page.getOffUrl())
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            } else {
                // Glide gets a File built from the URI's path, so this branch expects a URI that
                // carries a local file path.
                Glide.with(context).load(new File(page.getUri().getPath()))
                        .apply(requestOptions)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(imageView);
            }
        }

    }

    /**
     * Leaves the text as it is; progressListener writes the percentage.
     */
    private void showProgress() {
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
    }

    private void showDownloading() {
        progressContainer.setVisibility(View.VISIBLE);
        progressText.setVisibility(View.VISIBLE);
        progressText.setText("Downloading...");
    }

    private void showWaiting() {
        progressContainer.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the text's space in the layout while waiting.
        progressText.setVisibility(View.INVISIBLE);
        retryButton.setVisibility(View.GONE);
    }

    /**
     * Clears the callback and relay on the page so later status or progress updates no longer
     * reach a detached view, then ends the subscription before the base class runs; it assumes
     * bind has set page.
     */
    @Override
    protected void onDetachedFromWindow() {
        page.removeOnPageDownloadProgress();
        page.setBehaviorRelay(null);
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = null;
        super.onDetachedFromWindow();

    }

}
