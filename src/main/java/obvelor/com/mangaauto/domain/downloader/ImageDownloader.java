/*
 * Downloads page images on an RxJava io thread, taking ImageTask entries from a priority queue and
 * recording progress as status values on the HTImage objects callers pass in. Each pass of the
 * loop resolves at most one image. It uses an existing offline file, an already set uri or a
 * DiskCache entry, and otherwise fetches the image over the network and streams the body into
 * DiskCache. It then points the image's uri at the cached file. Callers enqueue images and call
 * start; stop ends the loop and drops pending tasks.
 */
package obvelor.com.mangaauto.domain.downloader;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ui.extensions.AndroidExtensionsKt;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.PriorityBlockingQueue;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.reactivestreams.Publisher;

import obvelor.com.mangaauto.data.db.entity.HTImage;
import obvelor.com.mangaauto.domain.downloader.http.CacheHttpClient;
import obvelor.com.mangaauto.domain.downloader.http.ProgressResponseBody;
import obvelor.com.mangaauto.domain.downloader.http.RequestFactory;
import obvelor.com.mangaauto.ui.page.core.listener.ProgressListener;

public class ImageDownloader {
    /**
     * Read again on every pass of the loop, so the fresh queue created by stop is the one a later
     * start consumes.
     */
    private PriorityBlockingQueue<ImageTask> queue;
    private CacheHttpClient clientHolder;
    private OkHttpClient client;
    private Headers headers;
    private RequestFactory requestBuilder;
    private CompositeDisposable disposables;
    private DiskCache diskCache;

    private Context context;

    public ImageDownloader(Context context, DiskCache diskCache) {
        this.context = context;
        queue = new PriorityBlockingQueue<>();
        this.diskCache = diskCache;
        clientHolder = new CacheHttpClient(context);
        // Base client; newCall derives a per-request copy from it with HTTP caching turned off.
        client = clientHolder.httpClient;
        requestBuilder = new RequestFactory();
        headers = new Headers.Builder().add("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64)").build();
        disposables = new CompositeDisposable();
    }

    /**
     * Each call subscribes another loop; two calls without stop give two consumers taking from the
     * same queue.
     */
    public void start() {
        processQueue();
    }

    public void restart() {
        stop();
        start();
    }

    public void stop() {
        // clear disposes the running loop but leaves the composite usable, so start can add a new
        // one afterwards.
        disposables.clear();
        queue = new PriorityBlockingQueue<>();
    }

    public void enqueue(HTImage image) {
        // Priority 1. The image keeps its current status, and the loop's filter skips it unless
        // that status is QUEUE.
        queue.offer(new ImageTask(image, 1));
    }

    public void enqueueUrgent(HTImage image) {
        if (image != null) {
            // Marked QUEUE here so the loop's filter lets it through even if it was already READY
            // or ERROR.
            image.setStatusValue(HTImage.QUEUE);
            if (image.getUri() != null) {
                // drop the cached copy so that the image is fetched again
                String fileName;
                // The uri points at the cache file: a path ending in "/<hash>.0" yields
                // "<hash>.0", which DiskCache.remove turns back into its entry key.
                fileName = image.getUri().getEncodedPath();
                int lastIndex = fileName.lastIndexOf("/");
                if (lastIndex != -1) {
                    fileName = fileName.substring(lastIndex + 1, fileName.length());
                }
                if (image.getUri() != null) {
                    diskCache.remove(fileName);
                }
            }
            // Clearing the uri stops loadImage from returning early, so the image goes through the
            // cache lookup and, with the entry removed, a new download.
            image.setUri(null);
            queue.offer(new ImageTask(image, 2));
        }
    }

    private void processQueue() {
        // defer runs this block again on every repeat, so each pass blocks in take for exactly one
        // task.
        disposables.add(Flowable.defer(new Callable<Publisher<?>>() {
            @Override
            public Publisher<?> call() throws Exception {
                try {
                    HTImage image = queue.take().image;
                    if (image == null) {
                        image = new HTImage();
                        image.setStatusValue(HTImage.NULL);
                    }
                    return Flowable.just(image);
                } catch (Exception e) {
                    e.printStackTrace();
                    HTImage error = new HTImage();
                    error.setStatusValue(HTImage.NULL);
                    return Flowable.just(error);
                }
            }
        }).filter(new Predicate<Object>() {
            @Override
            public boolean test(Object o) throws Exception {
                // Only QUEUE images go on; a dropped item just ends the pass, and repeat starts
                // the next one.
                return ((HTImage) o).getStatus() == HTImage.QUEUE;
            }
        }).concatMap(new Function<Object, Publisher<HTImage>>() {
            @Override
            public Publisher<HTImage> apply(Object o) throws Exception {
                return resolveSource((HTImage) o);
            }
        }).repeat().subscribeOn(Schedulers.io()).subscribe(new Consumer<HTImage>() {
            @Override
            public void accept(HTImage image) throws Exception {
                Log.d("vanthuc", "call: " + image.getUrl());
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                if (!(throwable instanceof InterruptedException)) {
                    throwable.printStackTrace();
                }
            }
        }));
    }

    private Flowable<HTImage> resolveSource(final HTImage image) {
        if (image != null) {
            // LOAD_PAGE marks the work as begun; a readable offline file short-circuits to READY
            // with no cache or network access.
            image.setStatusValue(HTImage.LOAD_PAGE);
            if (!TextUtils.isEmpty(image.getOffUrl()) && new File(image.getOffUrl()).exists()) {
                image.setStatusValue(HTImage.READY);
                return Flowable.just(image);
            }
            return loadImage(image);
        }
        return null;
    }

    private Flowable<HTImage> loadImage(final HTImage image) {
        // An image that already has a uri is passed through untouched, without checking the cache
        // or the network.
        if (image.getUri() != null) {
            return Flowable.just(image);
        }
        return Flowable.just(image)
                .flatMap(new Function<HTImage, Publisher<HTImage>>() {
                    @Override
                    public Publisher<HTImage> apply(HTImage image) throws Exception {
                        // A cache hit skips the download. With no cache entry and no network, the
                        // thrown "No connection" is later mapped to LOAD_INTERRUPTED.
                        if (!diskCache.contains(image.getUrl())) {
                            if (AndroidExtensionsKt.isNetworkConnected(context)) {
                                return fetchAndCache(image);
                            } else {
                                throw new Exception("No connection");
                            }
                        } else {
                            return Flowable.just(image);
                        }
                    }
                })
                .doOnNext(new Consumer<HTImage>() {
                    @Override
                    public void accept(HTImage image) throws Exception {
                        Log.d("vanthuc", "page position = " + image.getId());
                        // Both cache hits and fresh downloads end here, so the uri always names
                        // DiskCache's file for this URL.
                        image.setUri(Uri.fromFile(diskCache.getFile(image.getUrl())));
                        image.setStatusValue(HTImage.READY);
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.d("ChapterLoader", "OnError: " + throwable.getMessage().toString());
                        // Failures from DiskCache.put, the missing network and OkHttp messages
                        // containing "Failed to connect" become LOAD_INTERRUPTED. Anything else,
                        // such as "HTTP error 404" from checkSuccess, becomes ERROR.
                        if (throwable.getMessage().toString().contains("No source or fetching interrupted")
                                || throwable.getMessage().toString().contains("No connection")
                                || throwable.getMessage().toString().contains("Failed to connect")) {
                            image.setStatusValue(HTImage.LOAD_INTERRUPTED);
                        } else {
                            image.setStatusValue(HTImage.ERROR);
                        }
                    }
                })
                //If we have an error, try to fallback
                .onErrorReturn(new Function<Throwable, HTImage>() {
                    @Override
                    public HTImage apply(Throwable throwable) throws Exception {
                        // The error is swallowed and the same image is emitted with its failure
                        // status, so one bad page does not end the download loop.
                        return image;
                    }
                });

    }

    private Flowable<HTImage> fetchAndCache(final HTImage image) {
        // Stays until loadImage's doOnNext sets READY or its doOnError sets a failure status.
        image.setStatusValue(HTImage.DOWNLOAD_IMAGE);
        return fetchResponse(image)
                .doOnNext(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        Log.d("vanthuc", "putImageToCache: ");
                        // put consumes and closes the body; a write failure throws and turns the
                        // whole fetch into an error.
                        diskCache.put(image.getUrl(), response);
                    }
                })
                .map(new Function<Response, HTImage>() {
                    @Override
                    public HTImage apply(Response response) throws Exception {
                        return image;
                    }
                });
    }

    private Flowable<Response> fetchResponse(HTImage image) {
        Request request = buildRequest(image);
        // The image itself is the progress listener handed to the interceptor for this request.
        Call call = newCall(client, request, image);
        return checkSuccess(call);
    }

    public Request buildRequest(HTImage image) {
        String url = image.getUrl();
        return requestBuilder.buildRequest(url, headers, null);
    }

    private Call newCall(OkHttpClient client, Request request, final ProgressListener listener) {
        // newBuilder shares the base client's connection pool and settings. cache(null) keeps
        // responses out of OkHttp's HTTP cache, so bodies are stored only by DiskCache.
        OkHttpClient progressClient = client.newBuilder().cache(null).addNetworkInterceptor(new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                // Replaces the body with a ProgressResponseBody tied to the listener and keeps the
                // rest of the response.
                return originalResponse.newBuilder()
                        .body(new ProgressResponseBody(originalResponse.body(), listener))
                        .build();
            }
        }).build();

        return progressClient.newCall(request);

    }

    private Flowable<Response> checkSuccess(Call call) {
        return executeCall(call)
                .doOnNext(new Consumer<Response>() {
                    @Override
                    public void accept(Response response) throws Exception {
                        // isSuccessful covers codes 200 to 299. Any other response is closed to
                        // free its connection before an error such as "HTTP error 503" is thrown.
                        if (!response.isSuccessful()) {
                            response.close();
                            try {
                                throw new Exception("HTTP error " + response.code());
                            } catch (Exception e) {
                                e.printStackTrace();
                                throw e;
                            }
                        }
                    }
                });
    }

    private Flowable<Response> executeCall(final Call call) {
        return Flowable.create(new FlowableOnSubscribe<Response>() {
            @Override
            public void subscribe(FlowableEmitter<Response> emitter) throws Exception {
                try {
                    // execute blocks the subscribing io thread until the response arrives;
                    // DiskCache.put reads the body later.
                    Response response = call.execute();
                    if (!emitter.isCancelled()) {
                        emitter.onNext(response);
                        emitter.onComplete();
                    } else {
                        // Cancelled before delivery: nothing will read the response, so it is
                        // closed here to release the connection.
                        response.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!emitter.isCancelled())
                        emitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER)
                .doOnCancel(new Action() {
                    @Override
                    public void run() throws Exception {
                        // Disposing the stream aborts the in-flight HTTP call.
                        call.cancel();
                    }
                });
    }

}
