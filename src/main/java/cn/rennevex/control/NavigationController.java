/*
 * Keeps a stack of NavigationView pages on top of a ViewFlipper. Push appends an entry to
 * m_SubViews, adds the view as a child and flips to it. Pop removes the top entry and flips back,
 * but leaves the old view as a child until the next CleanPoppedViews. Each page is told about
 * these changes through BeforePush/OnPush/BeforePop/OnPop, and setController links the page back
 * to this stack. After each attach to a window, a posted pass re-measures and re-lays out the
 * nearest ancestor that has a width.
 */
package cn.rennevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

import cn.rennevex.R;
import cn.rennevex.util.Util;

import java.util.ArrayList;

/**
 * 类似IOS的NavigationController，可以实现View压入，弹出，显示标题等动作。
 */
public class NavigationController extends ViewFlipper {
    /**
     * Stack order: the last item is the top page. After CleanPoppedViews, the flipper's children
     * line up with this list, so the list index equals the child index.
     */
    private ArrayList<ViewItem> m_SubViews = new ArrayList<ViewItem>();

    public NavigationController(Context context) {
        super(context);
        this.setBackgroundResource(R.color.white);
        Init();
    }

    public NavigationController(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    /**
     * Makes the posted re-measure run once per attach; cleared again in onDetachedFromWindow.
     */
    private boolean m_Attached;

    @ Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (m_Attached) return;
        m_Attached = true;
        // posted, not run at once: the views below are attached only after this one, and a
        // ViewPager laid out before then never builds its pages
        post(new Runnable() {
            @ Override
            public void run() {
                View v = NavigationController.this;
                // Climbs the parent chain until some view has a nonzero width, stopping at the
                // root, whose parent is not a View.
                while (v.getWidth() <= 0) {
                    if (v.getParent() instanceof View) {
                        v = (View)v.getParent();
                    } else {
                        break;
                    }
                }
                if (v.getWidth() > 0) {
                    // Re-measures at the current measured size with EXACTLY and lays out at the
                    // current bounds, so the size stays the same but all descendants measure and
                    // lay out again.
                    v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
            }
        });
    }

    @ Override
    protected void onDetachedFromWindow() {
        m_Attached = false;
        // Views are popped from the top until one vetoes BeforePop twice in a row; each popped view
        // gets OnPop and a null controller before this leaves the window.
        PopAll();
        // If the superclass throws IllegalArgumentException, it is swallowed and only the flip
        // timer is stopped.
        try{
            super.onDetachedFromWindow();
        } catch (IllegalArgumentException e) {
            stopFlipping();//停止定时器线程
        }
    }

    private void Init() {
        setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        // With interval 0, the flipper only changes through explicit setDisplayedChild calls.
        setFlipInterval(0);
    }

    /**
     * Takes the item out of both the children and the list, then pushes it again so it becomes the
     * top. BeforePush is asked again; OnPush is skipped because m_IsPushed is already set.
     */
    public void BringToFront(ViewItem item) {
        removeView(item.View);
        m_SubViews.remove(item);
        Push(item.View, item.Title);
        item.View.bringToFront();
    }

    /**
     * If v is the top of a stack of two or more, the animated Pop() is used. Otherwise, or if that
     * pop was vetoed, v is removed from the list without changing the displayed child, after
     * asking BeforePop again. Its child view stays until the next CleanPoppedViews.
     */
    public void Pop(NavigationView v) {
        CleanPoppedViews();
        if (m_SubViews.size() > 1) {
            if (m_SubViews.get(m_SubViews.size() - 1).View == v) {
                Pop();
            }
        }

        for (ViewItem item : m_SubViews) {
            if (item.View == v) {
                if (!v.BeforePop(this))
                    return;
                // The break below is required: continuing the for-each after removing from the
                // list would throw ConcurrentModificationException.
                m_SubViews.remove(item);
                v.OnPop(this);
                v.setController(null);
                break;
            }
        }
    }

    /**
     * Calling OnPop on active views
     */
    public void NotifyDestroy() {
        for (ViewItem item : m_SubViews) {
            if (item.View != null) {
                item.View.OnPop(this);
            }
        }
    }

    /**
     * BeforePush can veto before anything changes. Animations are set only when there is a page
     * below, so the root appears without a slide. OnPush sees the new size, because the entry is
     * already added.
     */
    public void Push(cn.rennevex.control.NavigationView view, String title) {

        if(!view.BeforePush(this))
            return;
        CleanPoppedViews();
        ViewItem item = new ViewItem();
        item.Title = title;
        item.View = view;
        m_SubViews.add(item);
        addView(view);
        UpdateTitle();
        if (m_SubViews.size() > 1) {
            setInAnimation(getContext(), R.anim.push_right_in);
            setOutAnimation(getContext(), R.anim.push_left_out);
        }
        // This index is valid only because CleanPoppedViews above removed stale children first.
        setDisplayedChild(m_SubViews.size() - 1);
        view.setController(this);
        if (!view.m_IsPushed) {
            view.OnPush(this);
        }
        view.m_IsPushed = true;
    }

    public void PopChildren() {
        PopDownTo(1);
    }

    public void PopAll() {
        PopDownTo(0);
    }

    /** Pops until keep views are left; a single veto (e.g. leaving select mode) is retried once. */
    private void PopDownTo(int keep) {
        // Example with keep=1 and 3 pages: a pop leaves 2; if the next pop is vetoed, the size
        // stays 2 and vetoed=true; if the retry is vetoed too, the loop breaks with 2 pages left.
        boolean vetoed = false;
        while (m_SubViews.size() > keep) {
            int size = m_SubViews.size();
            Pop();
            if (m_SubViews.size() == size) {
                if (vetoed) break;
                vetoed = true;
            } else {
                vetoed = false;
            }
        }
    }

    /**
     * 弹出一个View并显示另一个View
     */
    public void Pop() {
        CleanPoppedViews();
        if (m_SubViews.size() == 0)
            return;
        ViewItem item = m_SubViews.get(m_SubViews.size() - 1);
        if(!item.View.BeforePop(this))
            return;
        // The popped view stays a child so its out-animation can play; CleanPoppedViews removes it
        // later.
        m_SubViews.remove(m_SubViews.size() - 1);
        setInAnimation(getContext(), R.anim.push_left_in);
        setOutAnimation(getContext(), R.anim.push_right_out);
        setDisplayedChild(m_SubViews.size() - 1);
        item.View.OnPop(this);
        item.View.setController(null);
    }

    private void CleanPoppedViews() {
        // Walks backwards so that removeView does not shift the indices of children not yet
        // visited.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View v = getChildAt(i);
            boolean keep = false;
            for (ViewItem item : m_SubViews) {
                if (item.View == v) {
                    keep = true;
                    break;
                }
            }
            if (!keep) {
                removeView(v);
            }
        }
    }

    public void UpdateTitle() {
        if (m_SubViews.size() == 0) return;

        ViewItem item = m_SubViews.get(m_SubViews.size() - 1);
        item.View.UpdateTitle(item.Title);
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<ViewItem> getSubViews() {
        return m_SubViews;
    }

    public class ViewItem {
        public String Title;
        public NavigationView View;
    }

}
