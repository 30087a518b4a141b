/*
 * An input bar with a text field, a send button and an emoji pager, inflated from its own layout
 * into this view. After inflation it looks up five child views, gives the text field focus and
 * fills the pager with the pages from ExpressUtil.buildExpressData. Each cell click is forwarded
 * to the listener set on this view. Callers reach the child views only through the getters, which
 * return null until onFinishInflate has run.
 */
package com.welsanex.friendcircle.express;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import cn.rennevex.R;

import com.welsanex.friendcircle.adapter.ExpressPagerAdapter;
import com.welsanex.friendcircle.bean.Emoji;

import java.util.List;

/**
 * 展示编辑栏 和 输入布局【输入布局】
 */
public class ExpressWithEditLayout extends RelativeLayout {

    private EditText editText;
    private Button sendButton;
    private ViewPager viewPager;
    private CheckBox checkBox;
    /**
     * Looked up by id and exposed through getFocusEdit only; nothing else in this class reads or
     * changes it.
     */
    private EditText focusEdit;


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

    public EditText getEditText() {
        return editText;
    }

    public EditText getFocusEdit() {
        return focusEdit;
    }

    public Button getSendButton() {
        return sendButton;
    }

    public ExpressWithEditLayout(Context context) {
        super(context);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_with_edit_layout, this, true);
        // When the view is built in code, no inflater calls onFinishInflate, so it is called here
        // to look up the children and set the adapter.
        onFinishInflate();
    }

    public ExpressWithEditLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_with_edit_layout, this, true);
    }

    public ExpressWithEditLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.express_with_edit_layout, this, true);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        editText = (EditText) findViewById(R.id.editText);
        focusEdit = (EditText) findViewById(R.id.focusEdit);
        sendButton = (Button) findViewById(R.id.send);
        // Must run after the lookups, because editText is null until the line above assigns it.
        // Focus goes to the main field, not focusEdit.
        editText.requestFocus();
        List<List<Emoji>> data = ExpressUtil.buildExpressData();
        ExpressPagerAdapter adapter = new ExpressPagerAdapter(context, data);
        adapter.setOnExpressClickListener(new ExpressPagerAdapter.OnExpressClickListener() {
            @Override
            public void onExpressClick(Emoji expressBean) {
                // There is no null check, so a cell click before setOnExpressClickListener throws
                // NullPointerException.
                onExpressClickListener.onExpressClick(expressBean);
            }
        });
        viewPager.setAdapter(adapter);
    }


    public interface OnExpressClickListener {
        public void onExpressClick(Emoji emoji);
    }
}
