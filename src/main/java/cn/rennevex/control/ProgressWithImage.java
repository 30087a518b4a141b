/*
 * Shows progress with two bitmaps: the background is stretched over the whole view, and the left
 * part of the foreground, cut by m_Progress, is stretched over the same fraction of the view
 * width. Bitmaps and the start value come from the ProgressWithImage styled attributes or from the
 * setters. Measuring falls back to the background bitmap's size, then the foreground's, when the
 * spec is not EXACTLY.
 */
package cn.rennevex.control;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.rennevex.R;

/**
 * 通过图片来显示进度
 */
public class ProgressWithImage extends View {
    private Bitmap m_BackGroundBitmap;
    private Bitmap m_ForeGroundBitmap;

    /**
     * Used as a fraction of width (0.5 fills half) and not clamped.
     */
    double m_Progress;

    @ Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);

        setMeasuredDimension(width, height);
    }

    /**
     * EXACTLY keeps the spec size; AT_MOST takes the smaller of the bitmap width and the spec;
     * UNSPECIFIED takes the bitmap width, or 0 if there is no bitmap. Example: a 200px bitmap with
     * AT_MOST 150 gives 150.
     */
    private int measureWidth(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int viewMin = 0;
            if (m_BackGroundBitmap != null) {
                viewMin = m_BackGroundBitmap.getWidth();
            } else if (m_ForeGroundBitmap != null) {
                viewMin = m_ForeGroundBitmap.getWidth();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(viewMin, specSize);
            } else {
                specSize = viewMin;
            }
        }

        return specSize;
    }

    /**
     * Same rules as measureWidth, applied to bitmap heights.
     */
    private int measureHeight(int measureSpec) {
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);

        if (specMode != MeasureSpec.EXACTLY) {
            int viewMin = 0;
            if (m_BackGroundBitmap != null) {
                viewMin = m_BackGroundBitmap.getHeight();
            } else if (m_ForeGroundBitmap != null) {
                viewMin = m_ForeGroundBitmap.getHeight();
            }

            if (specMode == MeasureSpec.AT_MOST) {
                specSize = Math.min(viewMin, specSize);
            } else {
                specSize = viewMin;
            }
        }

        return specSize;
    }

    /**
     * Reads no attributes: no bitmaps and progress 0 until the setters are called.
     */
    public ProgressWithImage(Context context) {
        super(context);
    }

    public ProgressWithImage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InitAttributes(context, attrs);
    }

    private void InitAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWithImage);

        // -1 means the attribute is absent.
        int backgroundResourceId = a.getResourceId(R.styleable.ProgressWithImage_piBackground, -1);

        if (backgroundResourceId != -1) {
            setBackground(backgroundResourceId);
        }


        int foregroundResourceId = a.getResourceId(R.styleable.ProgressWithImage_piForeground, -1);
        if (foregroundResourceId != -1) {
            setForeground(foregroundResourceId);
        }

        // Defaults to 0 when the attribute is absent; setProgress then returns early, since
        // m_Progress is already 0.
        double progress = a.getFloat(R.styleable.ProgressWithImage_piProgress, 0);
        setProgress(progress);

        a.recycle();
    }

    public ProgressWithImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        InitAttributes(context, attrs);
    }

    /**
     * Overloads View.setBackground(Drawable) with a resource id. It neither invalidates nor
     * requests layout, so the change shows only at the next draw or measure.
     */
    public void setBackground(int resourceId) {
        m_BackGroundBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    public void setForeground(int resourceId) {
        m_ForeGroundBitmap = BitmapFactory.decodeResource(getResources(), resourceId);
    }

    @ Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Rect outRect = new Rect();
        outRect.left = 0;
        outRect.top = 0;
        outRect.right = getWidth();
        outRect.bottom = getHeight();

        if (m_BackGroundBitmap != null) {
            canvas.drawBitmap(m_BackGroundBitmap, null, outRect, null);
        }

        if (m_ForeGroundBitmap != null) {
            // Example: a 300px-wide foreground at progress 0.4 gives a source right edge of 120.
            // In a 600px view the destination right edge is 240, so the 120px slice is scaled to
            // 240px.
            Rect bitmapRect = new Rect();
            bitmapRect.left = 0;
            bitmapRect.top = 0;
            bitmapRect.right = (int)(m_ForeGroundBitmap.getWidth() * m_Progress);
            bitmapRect.bottom = m_ForeGroundBitmap.getHeight();

            outRect.right = (int)(getWidth() * m_Progress);
            canvas.drawBitmap(m_ForeGroundBitmap, bitmapRect, outRect, null);
        }
    }

    public void setProgress(double progress) {
        // Skips the redraw when the value has not changed.
        if (progress == m_Progress)
            return;

        m_Progress = progress;

        // Trigger redraw
        invalidate();
    }
}
