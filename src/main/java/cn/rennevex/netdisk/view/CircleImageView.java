/*
 * Draws the image through a circular clip centred in the view and sized to its shorter side, then
 * strokes an optional ring on top. The two setters change the ring's paint and invalidate the
 * view, so the next onDraw uses the new values.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image clipped to a circle, with an optional border of the given colour and width. */
public class CircleImageView extends ImageView {
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private int mBorderWidth;

    public CircleImageView(Context context) {
        super(context);
        mBorder.setStyle(Paint.Style.STROKE);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder.setStyle(Paint.Style.STROKE);
    }

    public void setBorderColor(int color) {
        mBorder.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorder.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius comes from the shorter side, so a 200x100 view gets a circle of radius 50
        // centred at (100, 50).
        float r = Math.min(getWidth(), getHeight()) / 2f;
        mClip.reset();
        mClip.addCircle(getWidth() / 2f, getHeight() / 2f, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
        // A stroke straddles its path, so the ring is inset by half its width to stay inside the
        // clip; r 50 and width 4 draw it at radius 48.
        if (mBorderWidth > 0)
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r - mBorderWidth / 2f, mBorder);
    }
}
