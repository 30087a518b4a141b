/*
 * Serves a list of pre-built views as ViewPager pages. A page's view is added to the pager when
 * the page is needed and removed when the pager destroys it, and the view itself is the page key.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.concurrent.CopyOnWriteArrayList;

public class TabPageAdapter extends PagerAdapter {

    private CopyOnWriteArrayList<View> m_Data;          //视图列表

    public TabPageAdapter(CopyOnWriteArrayList<View> list) {
        m_Data = list;
    }

    @Override
    public int getCount() {
        return m_Data.size();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ((ViewPager)container).removeView(m_Data.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewPager viewPager = (ViewPager)container;
        View view = m_Data.get(position);
        // A view that already has a parent is not added again, since adding a child that has a
        // parent throws.
        if (view.getParent() == null)
            viewPager.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches because instantiateItem returns the page view itself as the key.
        return view == object;
    }

}
