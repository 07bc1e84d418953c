/*
 * Base PagerAdapter whose page keys are the page views themselves: instantiateItem asks the
 * subclass for a view, attaches it and returns it, and destroyItem runs a subclass hook before
 * detaching.
 */
package obvelor.com.mangaauto.ui.page;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public abstract class PageAdapter extends PagerAdapter {

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // createView must return a view with no parent, since addView throws if it already has
        // one.
        View view = createView(container, position);
        container.addView(view);
        return view;
    }

    // Removes a page's view from the container once the pager drops it
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        destroyView(container, position, view);
        container.removeView(view);
    }

    protected void destroyView(ViewGroup container, int position, View view) {
        // Do nothing by default
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works because the key is the view itself.
        return view == object;
    }

    protected abstract View createView(ViewGroup container, int position);

}
