package cn.rennevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

import cn.rennevex.R;
import cn.rennevex.model.TabInfo;

/**
 * The row of tab titles above a ViewPager. A click on a title turns the pager to that page; the
 * owner reports page changes back through setCurrentTab and onScroll, and the title of the
 * current page is shown in its pressed background and text colour.
 */
public class TabTitleControl extends LinearLayout {
    private List<TabInfo> m_Tabs;
    private ViewPager m_Pager;
    private int m_Current = -1;

    public TabTitleControl(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabTitleControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void init(List<TabInfo> tabs, ViewPager pager) {
        m_Tabs = tabs;
        m_Pager = pager;
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < tabs.size(); i++) {
            final int index = i;
            View tab = tabs.get(i).getTab(inflater, this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (m_Pager != null)
                        m_Pager.setCurrentItem(index);
                    setCurrentTab(index);
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        m_Current = -1;
        setCurrentTab(pager == null ? 0 : pager.getCurrentItem());
    }

    /** Shows the tab at position as the selected one and the others as not selected. */
    public void setCurrentTab(int position) {
        if (m_Tabs == null || position < 0 || position >= m_Tabs.size())
            return;
        m_Current = position;
        for (int i = 0; i < m_Tabs.size(); i++) {
            TabInfo tab = m_Tabs.get(i);
            View v = getChildAt(i);
            if (v == null)
                continue;
            boolean selected = i == position;
            int bg = selected ? tab.getBgPressed() : tab.getBg();
            if (bg != 0)
                v.setBackgroundResource(bg);
            v.setSelected(selected);
            int color = selected ? tab.getTvColorPressed() : tab.getTvColor();
            TextView tv = (TextView) v.findViewById(R.id.tab_name);
            if (tv != null && color != -1)
                tv.setTextColor(getResources().getColor(color, null));
        }
    }

    public int getCurrentTab() {
        return m_Current;
    }

    /**
     * The pager has scrolled to offset pixels (page width plus margin per page); the title of
     * the page that covers most of the screen is shown as selected.
     */
    public void onScroll(int offset) {
        if (m_Pager == null)
            return;
        int page = m_Pager.getWidth() + m_Pager.getPageMargin();
        if (page <= 0)
            return;
        int position = (offset + page / 2) / page;
        if (position != m_Current)
            setCurrentTab(position);
    }
}
