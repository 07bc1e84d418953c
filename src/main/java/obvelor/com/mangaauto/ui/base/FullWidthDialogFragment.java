package obvelor.com.mangaauto.ui.base;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import obvelor.com.mangaauto.R;

/**
 * A dialog that spans the full window width on a transparent background. Views looked up by id are
 * cached until the view is destroyed.
 */
public class FullWidthDialogFragment extends DialogFragment {
    private HashMap viewCache;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        RelativeLayout containerLayout = new RelativeLayout(getContext());
        // -1 is MATCH_PARENT and -2 is WRAP_CONTENT, giving full width with a height that fits the
        // content.
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        Dialog dialog = new Dialog(getContext());
        // 1 is FEATURE_NO_TITLE. It has to be requested before setContentView, or the dialog
        // throws.
        dialog.requestWindowFeature(1);
        dialog.setContentView((View) containerLayout);
        setStyle(0, R.style.DialogLight);
        Window win = dialog.getWindow();
        if (win != null) {
            // Color 0 is fully transparent.
            win.setBackgroundDrawable((Drawable) (new ColorDrawable(0)));
            win.setLayout(-1, -2);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        // A null from findViewById is stored too. It reads back as a miss, so that id is looked up
        // again on the next call.
        View view = (View) viewCache.get(id);
        if (view == null) {
            View mainView = getView();
            if (mainView == null) {
                // There is no root view yet, so nothing is cached.
                return null;
            }
            view = mainView.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    public void clearViewCache() {
        HashMap map = viewCache;
        if (map != null) {
            map.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy, so they must not be returned after
        // the view is recreated.
        clearViewCache();
    }
}
