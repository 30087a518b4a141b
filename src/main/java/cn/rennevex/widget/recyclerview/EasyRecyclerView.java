/*
 * Stacks a RecyclerView inside a SuperSwipeRefreshLayout, which itself fills this frame. Both are
 * built once in the constructor and never replaced. The remaining methods forward to one of the
 * two: list setup and scrolling go to the recycler, and the pull listener and refreshing state go
 * to the refresh layout.
 */
package cn.rennevex.widget.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.netdisk.view.SuperSwipeRefreshLayout;

/**
 * A RecyclerView inside a pull-to-refresh layout: pulling down at the top reports to the refresh
 * listener, and the owner ends it with setRefreshing(false).
 */
public class EasyRecyclerView extends FrameLayout {
    private final SuperSwipeRefreshLayout mRefresh;
    private final RecyclerView mRecycler;

    public EasyRecyclerView(Context context) {
        // Delegating keeps a single construction path, so code and XML inflation build the same
        // two children.
        this(context, null);
    }

    public EasyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRefresh = new SuperSwipeRefreshLayout(context);
        mRecycler = new RecyclerView(context);
        // The recycler is the refresh layout's child and fills it, and the refresh layout fills
        // this frame, so the list takes the whole view.
        mRefresh.addView(mRecycler, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefresh, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public RecyclerView getRecyclerView() {
        return mRecycler;
    }

    public void setLayoutManager(RecyclerView.LayoutManager manager) {
        mRecycler.setLayoutManager(manager);
    }

    public void setAdapter(RecyclerView.Adapter<?> adapter) {
        mRecycler.setAdapter(adapter);
    }

    public void setRefreshListener(SuperSwipeRefreshLayout.OnPullRefreshListener listener) {
        mRefresh.setOnPullRefreshListener(listener);
    }

    /**
     * Passing true shows the refresh state without a pull.
     */
    public void setRefreshing(boolean refreshing) {
        mRefresh.setRefreshing(refreshing);
    }

    public void scrollToPosition(int position) {
        mRecycler.scrollToPosition(position);
    }
}
