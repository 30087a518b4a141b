/*
 * Draws the image clipped to a rounded rectangle whose corner radius is one eighth of the shorter
 * side. It then paints the upload overlay, if one is set, over the unclipped view, and strokes the
 * border last. setProgress and setBorderWidth only store their value and invalidate, so each
 * change appears on the next onDraw.
 */
package cn.rennevex.view.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An image with rounded corners and an optional border. */
public class RoundedImageView extends ImageView {
    private final Path mClip = new Path();
    private final RectF mRect = new RectF();
    private final Paint mBorder = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mBorderWidth;
    /**
     * -1 means no overlay; otherwise setProgress keeps it between 0 and 99.
     */
    private int mProgress = -1;
    private final Paint mShade = new Paint();
    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        super(context);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setColor(0xFFDDDDDD);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBorder.setStyle(Paint.Style.STROKE);
        mBorder.setColor(0xFFDDDDDD);
    }

    public void setBorderWidth(float width) {
        mBorderWidth = width;
        mBorder.setStrokeWidth(width);
        invalidate();
    }

    /**
     * The upload progress (percent) of the picture or video shown: while it is below 100 the
     * part not yet sent is shaded and the percentage written in the middle; 100 or more clears it.
     */
    public void setProgress(int percent) {
        // For example, 150 gives -1 (overlay off) and -5 gives 0 (fully shaded).
        mProgress = percent >= 100 ? -1 : Math.max(0, percent);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // For example, a 200x100 view gets a radius of 100/8 = 12.5 px.
        float radius = Math.min(getWidth(), getHeight()) / 8f;
        mRect.set(0, 0, getWidth(), getHeight());
        mClip.reset();
        mClip.addRoundRect(mRect, radius, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // The overlay is drawn after restore, so the shade covers the full rectangle rather than
        // the rounded clip.
        canvas.restore();
        if (mProgress >= 0) {
            mShade.setColor(0x88000000);
            // The shade runs from the top down over the share not yet sent: at 30 percent on a 200
            // px view it covers the top 140 px.
            canvas.drawRect(0, 0, getWidth(), getHeight() * (100 - mProgress) / 100f, mShade);
            mText.setColor(0xFFFFFFFF);
            // The text is a sixth of the height, but never below 12.
            mText.setTextSize(Math.max(12, getHeight() / 6f));
            String t = mProgress + "%";
            canvas.drawText(t, (getWidth() - mText.measureText(t)) / 2, getHeight() / 2f, mText);
        }
        if (mBorderWidth > 0) {
            // The stroke is centred on its path, so insetting by half the width keeps the whole
            // border inside the view; width 4 insets 2 px on each side.
            mRect.inset(mBorderWidth / 2, mBorderWidth / 2);
            canvas.drawRoundRect(mRect, radius, radius, mBorder);
        }
    }
}
