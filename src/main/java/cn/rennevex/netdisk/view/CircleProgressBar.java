/*
 * Paints a grey disc, then a blue pie wedge for the progress, then the percentage text centred on
 * top. The setters store or clamp a value and invalidate the view, so onDraw repaints with it.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A filled circle of progress (0-100) with the percentage written in the middle. */
public class CircleProgressBar extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mProgress;
    private float mTextSize = 24;

    public CircleProgressBar(Context context) {
        super(context);
    }

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setProgressTextSize(float size) {
        mTextSize = size;
        invalidate();
    }

    /** Clamped to 0..100. */
    public void setProgress(int progress) {
        mProgress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return mProgress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        // The oval is the square of the shorter side, centred in the view, so the disc stays round
        // even in a non-square view.
        mOval.set((getWidth() - size) / 2, (getHeight() - size) / 2, (getWidth() + size) / 2, (getHeight() + size) / 2);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(Color.LTGRAY);
        canvas.drawOval(mOval, mPaint);
        mPaint.setColor(Color.rgb(0x33, 0x99, 0xFF));
        // The wedge starts at -90 degrees (the top) and sweeps 360 * progress / 100 degrees
        // clockwise, so progress 25 gives a quarter. Because useCenter is true it is drawn as a
        // filled slice rather than an arc.
        canvas.drawArc(mOval, -90, 360f * mProgress / 100, true, mPaint);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(mTextSize);
        String text = mProgress + "%";
        // The text is centred horizontally by its measured width. Adding a third of the text size
        // to the middle lowers the baseline so the digits sit roughly centred vertically.
        canvas.drawText(text, (getWidth() - mPaint.measureText(text)) / 2, getHeight() / 2f + mTextSize / 3, mPaint);
    }
}
