package cn.rennevex.view.component.picturecheck;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * A picture that can be zoomed with two fingers (1x to 5x) and moved while zoomed. Animators
 * drive it from their own thread through redraw and waitForDraw.
 */
public class GestureImageView extends ImageView {
    private final Matrix mMatrix = new Matrix();
    private final Object mDrawLock = new Object();
    private boolean mDrawn;
    private float mScale = 1f;
    private float mLastX, mLastY;
    private ScaleGestureDetector mScaleDetector;

    public GestureImageView(Context context) {
        super(context);
        init(context);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float next = Math.max(1f, Math.min(5f, mScale * detector.getScaleFactor()));
                float f = next / mScale;
                mScale = next;
                mMatrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                if (mScale == 1f)
                    mMatrix.reset();
                redraw();
                return true;
            }
        });
    }

    /** True while the picture is zoomed in, when a swipe moves it rather than turning the page. */
    public boolean isZoomed() {
        return mScale > 1f;
    }

    /** Back to the whole picture, unzoomed. */
    public void reset() {
        mScale = 1f;
        mMatrix.reset();
        redraw();
    }

    public void redraw() {
        postInvalidate();
    }

    /** Waits up to timeout ms for the next draw; true when it happened. */
    /** Waits at most timeout ms for the next draw; an interrupt reaches the caller (Animator). */
    public boolean waitForDraw(long timeout) throws InterruptedException {
        synchronized (mDrawLock) {
            mDrawn = false;
            mDrawLock.wait(timeout);
            return mDrawn;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(mMatrix);
        super.onDraw(canvas);
        canvas.restore();
        synchronized (mDrawLock) {
            mDrawn = true;
            mDrawLock.notifyAll();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoomed() && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLastX, event.getY() - mLastY);
                    redraw();
                }
                mLastX = event.getX();
                mLastY = event.getY();
                break;
        }
        super.onTouchEvent(event);
        return true;
    }
}
