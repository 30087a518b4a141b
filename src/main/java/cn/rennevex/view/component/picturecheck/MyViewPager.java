package cn.rennevex.view.component.picturecheck;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A pager of pictures that leaves the swipe to the current picture while it is zoomed in. */
public class MyViewPager extends ViewPager {
    private GestureImageView[] mImages;

    public MyViewPager(Context context) {
        super(context);
    }

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGestureImages(GestureImageView[] images) {
        mImages = images;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int i = getCurrentItem();
        if (mImages != null && i >= 0 && i < mImages.length && mImages[i] != null && mImages[i].isZoomed())
            return false;
        return super.onInterceptTouchEvent(ev);
    }
}
