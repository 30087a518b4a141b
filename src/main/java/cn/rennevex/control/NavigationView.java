/*
 * Base page for NavigationController: a vertical LinearLayout, usually holding the default title
 * bar, whose lifecycle hooks subclasses override. OnPush connects the title's back button
 * according to stack depth, NavigationActivity and integrate mode. UpdateTitle, called by the
 * controller, fills in the title text or hides the bar. Each attach posts a re-measure of the
 * nearest ancestor that has a width.
 */
package cn.rennevex.control;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.util.Util;

public class NavigationView extends LinearLayout {
    private NavigationController controller;
    /**
     * Makes forceMeasure run only on the first attach; it is never reset.
     */
    private boolean m_Attached;
    private LayoutInflater m_Inflater;

    @ Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (m_Attached) return;
        m_Attached = true;
        forceMeasure(this);
    }

    public void forceMeasure(final View view) {
        // posted (not run at once from onAttachedToWindow): the views below this one are attached
        // only after it, and a ViewPager measured before then never builds its pages
        post(new Runnable() {
            @ Override
            public void run() {
                View v = view;
                // Climbs until a view with nonzero width is found or the root is reached, then
                // re-measures and re-lays it out at its current size.
                while (v.getWidth() <= 0) {
                    if (v.getParent() instanceof View) {
                        v = (View)v.getParent();
                    } else {
                        break;
                    }
                }
                if (v.getWidth() > 0) {
                    v.measure(View.MeasureSpec.makeMeasureSpec(v.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(v.getMeasuredHeight(), View.MeasureSpec.EXACTLY));
                    v.layout(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                }
            }
        });
    }

    public NavigationView(Context context) {
        super(context);
        m_Inflater = LayoutInflater.from(getContext());
        InitLayout();
    }

    /**
     * Skips InitLayout and adds default_title only when addTitleBar is true, so subclass
     * InitLayout overrides do not run here.
     */
    public NavigationView(Context context, boolean addTitleBar) {
        super(context);
        m_Inflater = LayoutInflater.from(getContext());
        setOrientation(LinearLayout.VERTICAL);
        if (addTitleBar)
            addView(Inflate(R.layout.default_title));
    }

    /**
     * Passing false for attach uses this view only for layout params; the caller must still add
     * the result.
     */
    protected View Inflate(int layoutResID) {
        return m_Inflater.inflate(layoutResID, this, false);
    }

    protected View Inflate(int layoutResID, ViewGroup root) {
        return m_Inflater.inflate(layoutResID, root, false);
    }

    public LayoutInflater getInflater() {
        return m_Inflater;
    }

    protected void InitLayout() {
        setOrientation(LinearLayout.VERTICAL);
        addView(Inflate(R.layout.default_title));
    }

    /**
     * Does nothing if the layout has no title_text. A null or empty title hides ecm_title_layout,
     * and any other text shows it.
     */
    public void UpdateTitle(String text) {
        TextView text_title = (TextView)findViewById(R.id.title_text);
        if (text_title == null) return;
        text_title.setText(text);
        View titleView = findViewById(R.id.ecm_title_layout);
        if (titleView != null) {
            if (text == null || text.length() == 0) {
                titleView.setVisibility(GONE);
            } else {
                titleView.setVisibility(VISIBLE);
            }
        }
    }

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        m_Inflater = LayoutInflater.from(getContext());
        InitLayout();
    }

    @ SuppressWarnings("deprecation")
    protected void OnPush(final NavigationController controller) {
        m_IsPushed = true;
        final Activity tempActivity = Util.getActiveActivity();
        final InputMethodManager imm = (InputMethodManager)Util.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (controller.getSubViews().size() > 1) {
            Button goBack = (Button)findViewById(R.id.button_title_goBack);
            if (goBack == null) return;
            goBack.setVisibility(VISIBLE);
            goBack.setOnClickListener(new View.OnClickListener() {
                @ Override
                public void onClick(View v) {
                    if (getController() != null) {
                        getController().Pop(NavigationView.this);
                    }
                    // Hides the soft keyboard of whatever view has focus in the activity captured
                    // at push time, after the pop.
                    if (tempActivity.getCurrentFocus() != null && tempActivity.getCurrentFocus().getWindowToken() != null) {
                        imm.hideSoftInputFromWindow(tempActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            });
        } else {
            if (NavigationActivity.Instance() != null) {
                Button goBack = (Button)findViewById(R.id.button_title_goBack);
                if (goBack == null) return;
                if (NavigationActivity.Instance().getScheme() == null) {
                    goBack.setVisibility(VISIBLE);
                }
                goBack.setOnClickListener(new View.OnClickListener() {
                    @ Override
                    public void onClick(View v) {
                        if (getController() != null) {
                            getController().Pop(NavigationView.this);
                        }
                        if (NavigationActivity.Instance() != null) {
                            NavigationActivity.Instance().finish();
                        }
                        if (tempActivity.getCurrentFocus() != null && tempActivity.getCurrentFocus().getWindowToken() != null) {
                            imm.hideSoftInputFromWindow(tempActivity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                });
                if (Util.IsIntegrateMode()) {
                    goBack.setText("关闭");
                    goBack.setBackground(null);
                }
            } else if (Util.IsIntegrateMode() && Util.isHomeVisibleClose()) {
                //当前是在外部的话，加入关闭按钮（只支持集成模式）。
                Button goBack = (Button)findViewById(R.id.button_title_goBack);
                if (goBack == null) return;
                goBack.setText("关闭");
                goBack.setVisibility(VISIBLE);
                goBack.setOnClickListener(new View.OnClickListener() {
                    @ Override
                    public void onClick(View v) {
                        Util.BackComponent();
                    }
                });
            }
        }
    }

    public NavigationController getController() {
        return controller;
    }

    /**
     * Set by NavigationController on push and reset to null on pop.
     */
    protected void setController(NavigationController controller) {
        this.controller = controller;
    }

    protected void OnPop(NavigationController controller) {
    }

    /**
     * Returning false vetoes a pop; PopDownTo retries a vetoed pop once before giving up.
     */
    protected boolean BeforePop(NavigationController navigationController) {
        return true;
    }

    protected boolean BeforePush(NavigationController navigationController) {
        return true;
    }

    /**
     * Read and written by NavigationController so that OnPush runs only the first time a view is
     * pushed, including re-pushes from BringToFront.
     */
    boolean m_IsPushed;

    /**
     * Does nothing when the view is not on a controller.
     */
    public void Pop() {
        if(controller==null)
            return;
        controller.Pop(this);
    }

    public void Refresh() {

    }
}
