/*
 * Turns a touch height on the vertical strip into one of the 27 entries of LETTERS through
 * letterIndexAt and keeps that index in m_Choose. onDraw reads m_Choose to paint the chosen entry
 * blue and the rest dark grey. The touch handler consumes every event, so touches never pass
 * beyond the strip, and lifting or cancelling resets m_Choose to -1 and hides the text view.
 */
package cn.rennevex.control;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * The A-Z strip at the right of an alphabetical list. Touching or sliding over it reports the
 * letter under the finger once per change, and shows that letter in the text view given to
 * setTextView while the finger is down.
 */
public class AlphaSideBar extends View {
    public interface OnTouchingLetterChangedListener {
        void onTouchingLetterChanged(String s);
    }

    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private OnTouchingLetterChangedListener m_Listener;
    private TextView m_TextDialog;
    /**
     * Index into LETTERS of the highlighted entry; -1 means none, so the first touch always counts
     * as a change.
     */
    private int m_Choose = -1;
    private final Paint m_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AlphaSideBar(Context context) {
        super(context);
    }

    public AlphaSideBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextView(TextView textDialog) {
        m_TextDialog = textDialog;
    }

    public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
        m_Listener = listener;
    }

    /** Index of the letter at height y of a bar h pixels high, clamped to the strip. */
    static int letterIndexAt(float y, int h) {
        // A zero height, as before layout, yields -1, which the touch handler skips.
        if (h <= 0)
            return -1;
        // Example: h = 540 gives 27 cells of 20 pixels, and y = 105 maps to 105 / 540 * 27 = 5.25,
        // truncated to 5, "F"; touches above or below the strip clamp to "A" or "#".
        int i = (int) (y / h * LETTERS.length);
        return Math.max(0, Math.min(LETTERS.length - 1, i));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int h = getHeight();
        int w = getWidth();
        if (h == 0)
            return;
        // Each entry gets an equal cell; its text fills 70% of the cell, with the baseline a fifth
        // of a cell above the cell's bottom.
        float cell = (float) h / LETTERS.length;
        m_Paint.setTextSize(cell * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            m_Paint.setColor(i == m_Choose ? Color.BLUE : Color.DKGRAY);
            float x = w / 2f - m_Paint.measureText(LETTERS[i]) / 2;
            canvas.drawText(LETTERS[i], x, cell * (i + 1) - cell * 0.2f, m_Paint);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            m_Choose = -1;
            if (m_TextDialog != null)
                m_TextDialog.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        int index = letterIndexAt(event.getY(), getHeight());
        // Only a change of letter notifies anyone, so sliding within one cell reports nothing
        // more.
        if (index != -1 && index != m_Choose) {
            m_Choose = index;
            if (m_Listener != null)
                m_Listener.onTouchingLetterChanged(LETTERS[index]);
            if (m_TextDialog != null) {
                m_TextDialog.setText(LETTERS[index]);
                m_TextDialog.setVisibility(View.VISIBLE);
            }
            invalidate();
        }
        return true;
    }
}
