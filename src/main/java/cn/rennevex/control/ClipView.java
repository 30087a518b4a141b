/*
 * Draws a crop overlay. A square window, inset BORDERDISTANCE pixels from the left and right edges
 * and centered vertically, is left clear, while the area around it is darkened and its edges are
 * outlined in white.
 */
package cn.rennevex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ClipView  extends View
{
    /**
     * Pixel margin on each side between the view edge and the clear square.
     */
    public static final int BORDERDISTANCE = 50;
    private Paint mPaint;

    public ClipView(Context context)
    {
        this(context, null);
    }

    public ClipView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public ClipView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        mPaint = new Paint();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // The square's side is the width minus both margins. For example, a 1080 by 1920 view
        // gives 980, so the window spans y 470 to 1450.
        int sLen = width - BORDERDISTANCE * 2;
        // Four semi-transparent black rectangles cover the top, bottom, left and right of the
        // window, leaving the window itself undarkened.
        mPaint.setColor(0xaa000000);
        // draw the top rectangle
        canvas.drawRect(0, 0, width, (height - sLen) / 2, mPaint);
        // draw the bottom rectangle
        canvas.drawRect(0, (height + sLen) / 2, width, height, mPaint);
        // draw the left part rectangle
        canvas.drawRect(0, (height - sLen) / 2, BORDERDISTANCE, (height + sLen)
                / 2, mPaint);
        // draw the right part rectangle
        canvas.drawRect(sLen + BORDERDISTANCE, (height - sLen) / 2, width,
                (height + sLen) / 2, mPaint);

        // The white lines trace the window's border; the stroke width stays set on the shared
        // Paint for later draws.
        mPaint.setColor(Color.WHITE);
        mPaint.setStrokeWidth(2);
        canvas.drawLine(BORDERDISTANCE, (height - sLen) / 2, width
                - BORDERDISTANCE, (height - sLen) / 2, mPaint);
        canvas.drawLine(BORDERDISTANCE, (height + sLen) / 2, width
                - BORDERDISTANCE, (height + sLen) / 2, mPaint);

        canvas.drawLine(BORDERDISTANCE, (height - sLen) / 2, BORDERDISTANCE,
                (height + sLen) / 2, mPaint);

        canvas.drawLine(width - BORDERDISTANCE, (height - sLen) / 2, width
                - BORDERDISTANCE, (height + sLen) / 2, mPaint);
    }
}
