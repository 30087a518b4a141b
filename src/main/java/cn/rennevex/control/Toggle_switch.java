/*
 * Keeps one on/off flag, which onDraw turns into a background image and a slider: the slider sits
 * at the left edge when off and at the right edge when on. A finger lifting anywhere on the view
 * flips the flag, redraws, and then tells the listener the new state.
 */
package cn.rennevex.control;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import cn.rennevex.view.component.OnSwitchListener;

/**
 * An on/off switch drawn from three images: the on background, the off background and the
 * slider. A tap flips it and tells the listener the new state.
 */
public class Toggle_switch extends View {
    private Bitmap m_On, m_Off, m_Slider;
    private boolean m_IsOn;
    private OnSwitchListener m_Listener;

    public Toggle_switch(Context context) {
        super(context);
    }

    public Toggle_switch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * onMeasure sizes the view to the on image, so requestLayout is needed for a new image size to
     * take effect.
     */
    public void setImageResource(int onBkg, int offBkg, int slider) {
        m_On = BitmapFactory.decodeResource(getResources(), onBkg);
        m_Off = BitmapFactory.decodeResource(getResources(), offBkg);
        m_Slider = BitmapFactory.decodeResource(getResources(), slider);
        requestLayout();
        invalidate();
    }

    public void setOnSwitchStateListener(OnSwitchListener listener) {
        m_Listener = listener;
    }

    public boolean isSwitchOn() {
        return m_IsOn;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (m_On != null)
            setMeasuredDimension(m_On.getWidth(), m_On.getHeight());
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bkg = m_IsOn ? m_On : m_Off;
        if (bkg != null)
            canvas.drawBitmap(bkg, 0, 0, null);
        if (m_Slider != null) {
            // Example: a 100-pixel view with a 40-pixel slider draws it at x = 60 when on and x =
            // 0 when off.
            float left = m_IsOn ? getWidth() - m_Slider.getWidth() : 0;
            canvas.drawBitmap(m_Slider, left, 0, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            m_IsOn = !m_IsOn;
            invalidate();
            if (m_Listener != null)
                m_Listener.onSwitched(m_IsOn);
        }
        // Returning true for every action keeps the down event; without it the lift would never
        // arrive here.
        return true;
    }
}
