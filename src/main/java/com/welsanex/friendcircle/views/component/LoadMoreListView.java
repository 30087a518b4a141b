/*
 * A ListView that asks its listener for more data when the user scrolls to the end, showing a
 * footer view while loading. The constructors attach a hidden footer and register the list as its
 * own scroll listener. onScroll records the visible range and onScrollStateChanged starts a load
 * when the list settles at the end. isLoading blocks repeat loads until the owner calls
 * loadComplete.
 */
package com.welsanex.friendcircle.views.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.rennevex.R;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    private View footView;
    private int totalCount;
    /**
     * Position just past the last visible row (first visible plus visible count), compared with
     * totalCount to detect the end of the list.
     */
    private int lastVisableItem;
    /**
     * Set when a scroll-triggered load starts and cleared only by loadComplete, so the owner must
     * call loadComplete on success and on failure alike or paging stops.
     */
    private boolean isLoading;
    private LoadDataListener listener;
    private AdditionalScrollListener additionalScrollListener;

    /**
     * 加载更多数据的监听
     */
    public interface LoadDataListener {
        void loadData();
    }

    /**
     * Because the list takes its own OnScrollListener slot, callers that need scroll-state events
     * register here instead; a second setOnScrollListener would replace the paging logic.
     */
    public interface AdditionalScrollListener {
        void onAdditionalScroll();
    }

    public void setAdditionalScrollListener(AdditionalScrollListener listener) {
        this.additionalScrollListener = listener;
    }

    /**
     * Also makes the footer clickable as a manual load trigger. That path checks isLoading but
     * does not set it, so it can repeat while a request is still pending.
     */
    public void setListener(final LoadDataListener listener) {
        this.listener = listener;

        footView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!isLoading) {
                    listener.loadData();
                }
            }
        });
    }

    public LoadMoreListView(Context context) {
        super(context);
        addFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addFooter(context);
    }

    public LoadMoreListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addFooter(context);
    }

    private void addFooter(Context context) {
        footView = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
        footView.setVisibility(View.GONE);
        this.addFooterView(footView);
        // Registered last, so the footer exists before any scroll callback can show it.
        this.setOnScrollListener(this);
        this.setFooterDividersEnabled(false);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滚动状态发生变化
        if (additionalScrollListener != null)
            additionalScrollListener.onAdditionalScroll();
        //listView已经处理完成并停止滚动
        if (totalCount == lastVisableItem
                && scrollState == SCROLL_STATE_IDLE && !isLoading) {
            isLoading = true;
            footView.setVisibility(View.VISIBLE);
            if (listener != null) {
                listener.loadData();
            }
        }
    }

    public void loadComplete() {
        isLoading = false;
        footView.setVisibility(View.GONE);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        lastVisableItem = firstVisibleItem + visibleItemCount;
        totalCount = totalItemCount;
    }
}
