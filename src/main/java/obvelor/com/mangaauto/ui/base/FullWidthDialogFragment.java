/*
 * DialogFragment base class whose dialog has no title, fills the screen width, wraps its content's
 * height, has a transparent window background and cannot be cancelled by a touch outside. It also
 * keeps a per-fragment map from view ids to views found in getView(). findCachedView fills the map
 * lazily, and onDestroyView empties it.
 */
package obvelor.com.mangaauto.ui.base;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

import obvelor.com.mangaauto.R;

public class FullWidthDialogFragment extends DialogFragment {
    private HashMap<Integer, View> viewCache;

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        RelativeLayout containerLayout = new RelativeLayout(getContext());
        // Full width, with a height that fits the content.
        containerLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Dialog dialog = new Dialog(getContext());
        // The feature has to be requested before setContentView, or the dialog throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(containerLayout);
        setStyle(STYLE_NORMAL, R.style.DialogLight);
        // getWindow can return null, so the window sizing is guarded.
        Window win = dialog.getWindow();
        if (win != null) {
            win.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // The window's own layout decides the dialog's on-screen size; the container's layout
            // params alone do not widen it.
            win.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Returns null without caching when the fragment has no view yet. If findViewById finds
     * nothing, a null entry is stored, which get() later treats as a miss, so the lookup is
     * repeated on the next call.
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            View mainView = getView();
            if (mainView == null) {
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
        // Cleared with the view so a recreated view hierarchy never gets views from the old one.
        clearViewCache();
    }
}
