/*
 * Lays its children left to right, each measured with the group's own size, and shows one at a
 * time by scrolling the group by page times width. A horizontal move of over 20 pixels is taken
 * from the child, after which the content follows the finger directly. On release the drag is
 * compared with a quarter of the width to pick the next, previous or same page, and snapToScreen
 * animates there with the Scroller, which computeScroll advances frame by frame. m_CurScreen is
 * the page index that layout, the dots and the snap all share.
 */
package cn.rennevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Scroller;

/**
 * Pages laid side by side, one screen wide each, turned by a horizontal swipe. The dot of the
 * current page is enabled and the others are not; the dots array may be null (one page) or hold
 * null slots.
 */
public class ScrollLayout extends ViewGroup {
    /** A swipe longer than this part of the width turns the page. */
    private static final float TURN_RATIO = 0.25f;

    private final Scroller m_Scroller;
    private ImageView[] m_Dots;
    private int m_CurScreen;
    private float m_DownX;
    /**
     * Scroll offset at touch-down; each move is applied relative to it, so the content tracks the
     * finger.
     */
    private int m_DownScroll;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Scroller = new Scroller(context);
    }

    public void initDots(ImageView[] dots) {
        m_Dots = dots;
        showDot(m_CurScreen);
    }

    public int getCurScreen() {
        return m_CurScreen;
    }

    private void showDot(int page) {
        if (m_Dots == null)
            return;
        for (int i = 0; i < m_Dots.length; i++)
            if (m_Dots[i] != null)
                m_Dots[i].setEnabled(i == page);
    }

    /** Turns to page, clamped to the pages there are. */
    public void snapToScreen(int page) {
        // With no children the upper bound is -1, and the max brings the page back to 0.
        page = Math.max(0, Math.min(page, getChildCount() - 1));
        if (page < 0)
            page = 0;
        int dx = page * getWidth() - getScrollX();
        // The duration equals the distance in milliseconds, so a 720-pixel turn takes 720 ms.
        m_Scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx));
        m_CurScreen = page;
        showDot(page);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (m_Scroller.computeScrollOffset()) {
            scrollTo(m_Scroller.getCurrX(), m_Scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE)
                continue;
            int w = child.getMeasuredWidth();
            child.layout(left, 0, left + w, child.getMeasuredHeight());
            left += w;
        }
        // Re-applies the current page's offset after every layout, so a size change keeps the same
        // page in view.
        scrollTo(m_CurScreen * (r - l), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            m_DownX = ev.getX();
            m_DownScroll = getScrollX();
            return false;
        }
        // Only a move of more than 20 pixels since the down event takes the gesture from the
        // child; taps and small moves stay with it.
        return ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - m_DownX) > 20;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                m_DownX = ev.getX();
                m_DownScroll = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo(m_DownScroll + (int) (m_DownX - ev.getX()), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = m_DownX - ev.getX();
                int page = m_CurScreen;
                // Example: at width 720 a drag must exceed 180 pixels, so a 200-pixel drag to the
                // left (dx = 200) turns to the next page and any shorter drag snaps back.
                if (dx > getWidth() * TURN_RATIO)
                    page++;
                else if (-dx > getWidth() * TURN_RATIO)
                    page--;
                snapToScreen(page);
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
