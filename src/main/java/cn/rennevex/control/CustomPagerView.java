/*
 * A ViewPager whose swiping can be switched off. After setCanScroll(false) it neither intercepts
 * touches from its children nor handles them itself, so user swipes no longer change pages while
 * children still get their touches.
 */
package cn.rennevex.control;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomPagerView extends ViewPager {

    /**
     * 是否滑动
     */
    private boolean m_Scroll = true;


    public CustomPagerView(Context context) { super(context);}


    public CustomPagerView(Context context, AttributeSet attrs){ super(context, attrs);  }

    public void setCanScroll( boolean scroll  ){
         m_Scroll = scroll;
    }




    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if( m_Scroll ){
            return super.onTouchEvent(ev);
        }else {
            return false;
        }
    }



    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if( m_Scroll ){
            return super.onInterceptTouchEvent(ev);
        }else{
             return false;
        }
    }
    }
