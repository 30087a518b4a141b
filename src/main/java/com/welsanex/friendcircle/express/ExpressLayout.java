/*
 * A picker panel that inflates a fixed layout into itself, then finds a check box and a view pager
 * and fills the pager with the four pages from ExpressUtil.buildExpressData. A click on an emoji
 * cell passes from the pager adapter through an anonymous listener to the listener set on this
 * panel. The check box and pager are reached only through the getters, and their fields stay null
 * until onFinishInflate has run.
 */
package com.welsanex.friendcircle.express;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;

import com.welsanex.friendcircle.adapter.ExpressPagerAdapter;
import com.welsanex.friendcircle.bean.Emoji;

import java.util.List;

/**
 * <p>
 * 描述：表情选择面板 RelativeLayout
 */
public class ExpressLayout extends RelativeLayout {
    private ViewPager viewPager;
    private CheckBox checkBox;
    /**
     * Must be set before the first cell click. The forwarding listener in onFinishInflate calls it
     * with no null check, so a click with no listener set throws NullPointerException.
     */
    private OnExpressClickListener onExpressClickListener;
    private Context context;

    public void setOnExpressClickListener(OnExpressClickListener onExpressClickListener) {
        this.onExpressClickListener = onExpressClickListener;
    }

    public CheckBox getCheckBox() {
        return checkBox;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * No inflater calls onFinishInflate for a panel built in code, so this constructor calls it
     * to set checkBox and viewPager.
     */
    public ExpressLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_layout, this, true);
        onFinishInflate();
    }

    /**
     * Used by XML inflation, where the inflater calls onFinishInflate itself once the view is
     * built, so this constructor does not call it.
     */
    public ExpressLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_layout, this, true);
    }

    public ExpressLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_layout, this, true);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        List<List<Emoji>> data = ExpressUtil.buildExpressData();
        ExpressPagerAdapter adapter = new ExpressPagerAdapter(context, data);
        adapter.setOnExpressClickListener(new ExpressPagerAdapter.OnExpressClickListener() {
            @Override
            public void onExpressClick(Emoji expressBean) {
                onExpressClickListener.onExpressClick(expressBean);
            }
        });
        viewPager.setAdapter(adapter);
    }

    public interface OnExpressClickListener {
        public void onExpressClick(Emoji emoji);
    }
}
