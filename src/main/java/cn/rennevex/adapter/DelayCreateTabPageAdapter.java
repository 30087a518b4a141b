/*
 * Gives a ViewPager one page per TabInfo. Each page's view is built by the callback the first time
 * the pager asks for that position, then cached by position. Later requests, even after
 * destroyItem, reuse the cached view instead of building it again.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.HashMap;
import java.util.List;

import cn.rennevex.model.TabInfo;

/**
 * One page per tab; a page's view is asked of the callback only when the pager first needs it,
 * and is kept from then on.
 */
public class DelayCreateTabPageAdapter extends PagerAdapter {
    public interface IGetTabView {
        View GetTabView(TabInfo tabInfo);
    }

    private final List<TabInfo> m_Tabs;
    private final IGetTabView m_GetTabView;
    /**
     * Nothing is ever removed from this cache, so each built view lives as long as the adapter.
     */
    private final HashMap<Integer, View> m_Views = new HashMap<>();

    public DelayCreateTabPageAdapter(List<TabInfo> tabs, IGetTabView getTabView) {
        m_Tabs = tabs;
        m_GetTabView = getTabView;
    }

    @Override
    public int getCount() {
        return m_Tabs.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A position already built is reused, so the callback runs at most once per position.
        View view = m_Views.get(position);
        if (view == null) {
            view = m_GetTabView.GetTabView(m_Tabs.get(position));
            m_Views.put(position, view);
        }
        // addView throws for a view that already has a parent, so a cached view still attached is
        // not added again.
        if (view.getParent() == null)
            container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view; the cached view comes back at the next instantiateItem.
        container.removeView((View) object);
    }
}
