/*
 * Holds a scrolling target plus an optional header and footer, and keeps one signed offset that
 * onLayout applies to all three. onInterceptTouchEvent takes over a drag once it passes the touch
 * slop at a scroll edge. onTouchEvent turns half the finger's travel into the offset and reports
 * it to the listeners. release() either holds the offset at the header or footer height and fires
 * the callback, or springs it back to 0. While mRefreshing is set, touches go to the children
 * until setRefreshing(false) resets the offset.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pull-to-refresh and push-to-load-more around one scrolling child (the first child given in
 * the layout). Pulling down at the top shows the header view and reports the distance and whether
 * letting go would refresh (the pull is at least the header's height); letting go then starts the
 * refresh. Pushing up at the bottom does the same with the footer view and load-more. The owner
 * ends either with setRefreshing(false).
 */
public class SuperSwipeRefreshLayout extends ViewGroup {
    public interface OnPullRefreshListener {
        void onRefresh();

        void onPullDistance(int distance);

        void onPullEnable(boolean enable);
    }

    public interface OnPushLoadMoreListener {
        void onLoadMore();

        void onPushDistance(int distance);

        void onPushEnable(boolean enable);
    }

    /** A pull of at least this much (or the header's height when it is taller) refreshes. */
    private static final int MIN_TRIGGER_DP = 48;

    private View mTarget;
    private View mHeader;
    private View mFooter;
    private OnPullRefreshListener mPullListener;
    private OnPushLoadMoreListener mPushListener;
    /**
     * When this is false, the target stays in place and only the header and footer move by the
     * offset, sliding over it.
     */
    private boolean mTargetScrollWithLayout = true;
    private boolean mRefreshing;
    private final int mTouchSlop;
    private float mDownY;
    private int mOffset; // > 0 pulled down, < 0 pushed up

    public SuperSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeaderView(View header) {
        if (mHeader != null)
            removeView(mHeader);
        mHeader = header;
        if (header != null)
            addView(header);
    }

    public void setFooterView(View footer) {
        if (mFooter != null)
            removeView(mFooter);
        mFooter = footer;
        if (footer != null)
            addView(footer);
    }

    public void setDefaultCircleProgressColor(int color) {
    }

    public void setDefaultCircleShadowColor(int color) {
    }

    public void setTargetScrollWithLayout(boolean withLayout) {
        mTargetScrollWithLayout = withLayout;
    }

    public void setOnPullRefreshListener(OnPullRefreshListener listener) {
        mPullListener = listener;
    }

    public void setOnPushLoadMoreListener(OnPushLoadMoreListener listener) {
        mPushListener = listener;
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    /** false ends a refresh or load and puts the content back. */
    public void setRefreshing(boolean refreshing) {
        // Setting true only marks the state, which makes touches pass through; it does not bring
        // the header into view.
        mRefreshing = refreshing;
        if (!refreshing)
            setOffset(0);
    }

    /**
     * The target is the first child that is neither header nor footer, found lazily and then
     * cached.
     */
    private View target() {
        if (mTarget == null)
            for (int i = 0; i < getChildCount(); i++) {
                View c = getChildAt(i);
                if (c != mHeader && c != mFooter) {
                    mTarget = c;
                    break;
                }
            }
        return mTarget;
    }

    int triggerDistance(View v) {
        // 48dp is converted with the screen density, or the view's height is used when it is
        // taller. At density 3 the minimum is 144 px, so an 80 px header still needs an offset of
        // 144, which is 288 px of finger travel.
        int min = (int) (MIN_TRIGGER_DP * getResources().getDisplayMetrics().density);
        return v == null ? min : Math.max(min, v.getMeasuredHeight());
    }

    private void setOffset(int offset) {
        mOffset = offset;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int w = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int h = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
        for (int i = 0; i < getChildCount(); i++) {
            View c = getChildAt(i);
            // Header and footer get the full inner width and their own wanted height, while the
            // target exactly fills the inner area.
            if (c == mHeader || c == mFooter)
                c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            else
                c.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft(), top = getPaddingTop();
        int w = r - l - getPaddingLeft() - getPaddingRight();
        int h = b - t - getPaddingTop() - getPaddingBottom();
        View target = target();
        // With offset 60 and a 100 px header, the header spans top-40 to top+60, so 60 px of it
        // shows. The target moves down 60 only when mTargetScrollWithLayout is true.
        int shift = mTargetScrollWithLayout ? mOffset : 0;
        if (target != null)
            target.layout(left, top + shift, left + w, top + h + shift);
        if (mHeader != null)
            mHeader.layout(left, top + mOffset - mHeader.getMeasuredHeight(), left + w, top + mOffset);
        if (mFooter != null)
            mFooter.layout(left, top + h + mOffset, left + w, top + h + mOffset + mFooter.getMeasuredHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        View target = target();
        if (mRefreshing || target == null)
            return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // ACTION_DOWN is recorded but never intercepted, so taps still reach the target. The
            // stored y is the point onTouchEvent measures from after it takes over.
            mDownY = ev.getY();
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - mDownY;
            // A downward drag is taken only when the target cannot scroll further up and a pull
            // listener exists. The upward case mirrors this at the bottom for load-more.
            if (dy > mTouchSlop && mPullListener != null && !target.canScrollVertically(-1))
                return true;
            if (-dy > mTouchSlop && mPushListener != null && !target.canScrollVertically(1))
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing)
            return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Halving the travel gives the drag resistance: 200 px down gives an offset of
                // 100. A direction with no listener, or a distance of 0, leaves the offset as it
                // was.
                int distance = (int) ((ev.getY() - mDownY) / 2);
                if (distance > 0 && mPullListener != null) {
                    setOffset(distance);
                    mPullListener.onPullDistance(distance);
                    mPullListener.onPullEnable(distance >= triggerDistance(mHeader));
                } else if (distance < 0 && mPushListener != null) {
                    setOffset(distance);
                    mPushListener.onPushDistance(-distance);
                    mPushListener.onPushEnable(-distance >= triggerDistance(mFooter));
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Cancel is handled like lifting the finger, so an interrupted pull that went far
                // enough still starts a refresh.
                release();
                return true;
        }
        return super.onTouchEvent(ev);
    }

    /** The finger is lifted: refresh or load when pulled far enough, else spring back. */
    void release() {
        // This uses the same threshold as onPullEnable, so a refresh starts exactly when the
        // listener was last told that letting go would refresh.
        if (mOffset > 0 && mPullListener != null && mOffset >= triggerDistance(mHeader)) {
            mRefreshing = true;
            // The offset rests at the header's height so the whole header stays visible, or at 0
            // with no header. The state is set before onRefresh runs, so a listener that calls
            // setRefreshing(false) at once resets everything.
            setOffset(mHeader == null ? 0 : mHeader.getMeasuredHeight());
            mPullListener.onRefresh();
        } else if (mOffset < 0 && mPushListener != null && -mOffset >= triggerDistance(mFooter)) {
            mRefreshing = true;
            setOffset(mFooter == null ? 0 : -mFooter.getMeasuredHeight());
            mPushListener.onLoadMore();
        } else {
            setOffset(0);
        }
    }
}
