/*
 * Describes one tab in a tab bar: its id, label, view, background resources and text colors for
 * the normal and pressed states. getTab inflates tab_item_control when no view was given, fills
 * the tab_name label, sets the view id and returns the view. setTipText then shows or hides the
 * unread marker on that same view.
 */
package cn.rennevex.model;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.rennevex.R;

public class TabInfo {

    private String name;
    private int id;
    private View tabView;
    private TextView tv;
    private int bg;
    private int bgPressed;
    /**
     * Both colors stay -1 when one of the shorter constructors is used; bg and bgPressed stay 0
     * there.
     */
    private int tvColor = -1;
    private int tvColorPressed = -1;

    public TabInfo(int id, String name, View tabView) {
        this.name = name;
        this.id = id;
        this.tabView = tabView;
    }

    public TabInfo(int id, String name, View tabView, int bg, int bgPressed) {
        this.name = name;
        this.id = id;
        this.tabView = tabView;
        this.bg = bg;
        this.bgPressed = bgPressed;
    }

    public TabInfo(int id, String name, View tabView, int bg, int bgPressed, int tvColor, int tvColorPressed) {
        this.name = name;
        this.id = id;
        this.tabView = tabView;
        this.bg = bg;
        this.bgPressed = bgPressed;
        this.tvColor = tvColor;
        this.tvColorPressed = tvColorPressed;
    }

    public int getTvColor() {
        return tvColor;
    }

    public int getTvColorPressed() {
        return tvColorPressed;
    }

    public int getId() {
        return id;
    }

    public int getBg() {
        return bg;
    }

    public int getBgPressed() {
        return bgPressed;
    }

    public View getTab(LayoutInflater inflater, ViewGroup vg) {
        // Inflating with attachToRoot false returns the new view without adding it to vg, so the
        // caller must add it. A view passed to the constructor is reused as it is.
        if (this.tabView == null) this.tabView = inflater.inflate(R.layout.tab_item_control, vg, false);
        tv = (TextView) tabView.findViewById(R.id.tab_name);
        tv.setText(name);
        this.tabView.setId(this.id);
        return this.tabView;
    }

    /**
     * 标签角标提示信息
     */
    public void setTipText(String tip) {
        // Returns without effect when no view has been passed in and getTab has not run yet, or
        // when the layout has no tip view.
        if (tabView == null) {
            return;
        }
        TextView markerIcon = (TextView) tabView.findViewById(R.id.tab_unread_tip);
        if (markerIcon == null) {
            return;
        }
        markerIcon.setText(tip);
        // A null or empty tip hides the marker with GONE, so it takes no space in the layout. Any
        // other text, such as "3", makes it visible.
        if (tip != null && tip.length() > 0) {
            markerIcon.setVisibility(View.VISIBLE);
        } else {
            markerIcon.setVisibility(View.GONE);
        }
    }

    public String getName() {
        return name;
    }
}
