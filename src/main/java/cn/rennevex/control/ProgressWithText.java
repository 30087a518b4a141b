/*
 * Draws a rounded gray track, a blue rounded fill whose width is getWidth() times m_Progress, and
 * centered white text showing the percentage. setProgress updates both the fraction and the text,
 * then redraws.
 */
package cn.rennevex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.rennevex.R;
import cn.rennevex.util.Util;

/**
 * 显示进度条和文本进度
 */
public class ProgressWithText extends View {
    String m_ProgressText;
    double m_Progress;
    Paint m_Paint;

    public ProgressWithText(Context context) {
        super(context);
        Init();
    }

    public ProgressWithText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Init();
    }

    public ProgressWithText(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init();
    }

    @ Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //draw background
        setMinimumHeight(Util.getDipPx(14));
        m_Paint.setColor(getResources().getColor(R.color.gray_lines));
        canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 5 * Util.OneDip, 5 * Util.OneDip, m_Paint);

        //draw progress
        double w = getWidth() * m_Progress;
        m_Paint.setColor(Color.BLUE);
        canvas.drawRoundRect(new RectF(0, 0, (float)(w), getHeight()), 5 * Util.OneDip, 5 * Util.OneDip, m_Paint);

        //draw text
        Rect bounds = new Rect();
        m_Paint.getTextBounds(m_ProgressText, 0, m_ProgressText.length(), bounds);
        // Subtracts the text bounds' center so that the text's visual center lands on the view's
        // center; y is the baseline passed to drawText.
        int x = (getWidth() / 2) - bounds.centerX();
        int y = (getHeight() / 2) - bounds.centerY();
        m_Paint.setColor(Color.WHITE);
        canvas.drawText(m_ProgressText, x, y, m_Paint);
    }

    private void Init() {
        m_Paint = new Paint();
        m_Paint.setAntiAlias(true);
        m_Paint.setTextSize(Util.getDipPx(5));
        setMinimumHeight(Util.getDipPx(5));
        setMinimumWidth(Util.getDipPx(40));
        // Shown until the first setProgress, which switches to the two-decimal format.
        m_ProgressText = "0%";
    }

    public void setProgress(double progress) {
        m_Progress = progress;
        // Example: 0.12345 becomes Math.round(1234.5)=1235, then 12.35, giving "12.35%".
        m_ProgressText = String.format("%.2f%%", (Math.round(progress * 10000) / 100.0));
        invalidate();
    }
}
