package cn.rennevex.widget.customcalendar;

import android.graphics.Paint;

/**
 * 文字尺寸: measures text drawn with a paint, for laying out the calendar.
 */
public class FontUtil
{
    /** Height of a line of text: from the top of the tallest glyph to the bottom of the lowest. */
    public static float getFontHeight(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    /** Width of the text. */
    public static float getFontlength(Paint paint, String text)
    {
        return paint.measureText(text);
    }

    /** Distance from the top of a line to its baseline: add it to a line's top to draw there. */
    public static float getFontLeading(Paint paint)
    {
        Paint.FontMetrics fm = paint.getFontMetrics();
        return -fm.ascent;
    }
}
