/*
 * Splits its height into equal slices, one per section, and draws each section's letter centred in
 * its slice. The section under the finger is highlighted. Touches map the finger's y to a slice
 * through sectionAt. The listener hears only when that slice changes, through the image or the
 * letter callback depending on the section's class. Lifting or cancelling clears the highlight and
 * hides the float view. mCurrent is the state shared by touch handling and drawing.
 */
package cn.rennevex.widget.easyrecyclerviewsidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasyImageSection;
import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasySection;

/**
 * The strip of section letters beside a RecyclerView. Touching it reports the section under the
 * finger (index and section) each time it changes; the float view is hidden when the finger
 * leaves.
 */
public class EasyRecyclerViewSidebar extends View {
    public interface OnTouchSectionListener {
        void onTouchLetterSection(int position, EasySection section);

        void onTouchImageSection(int position, EasyImageSection section);
    }

    private final List<EasySection> mSections = new ArrayList<>();
    private OnTouchSectionListener mListener;
    private View mFloatView;
    /**
     * Index of the touched section, drawn in blue; -1 while no finger is down.
     */
    private int mCurrent = -1;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public EasyRecyclerViewSidebar(Context context) {
        super(context);
    }

    public EasyRecyclerViewSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFloatView(View floatView) {
        mFloatView = floatView;
    }

    public void setOnTouchSectionListener(OnTouchSectionListener listener) {
        mListener = listener;
    }

    public void setSections(List<? extends EasySection> sections) {
        // The given sections are copied into this list, so later changes to the caller's list do
        // not reach the bar until setSections is called again.
        mSections.clear();
        if (sections != null)
            mSections.addAll(sections);
        invalidate();
    }

    /** The index of the section at height y, or -1 without sections. */
    int sectionAt(float y) {
        if (mSections.isEmpty() || getHeight() <= 0)
            return -1;
        // Height 260 with 26 sections and y 135 gives 13. The clamp covers a finger dragged past
        // the edges: y -10 gives -1, which becomes 0, and y 300 gives 30, which becomes 25.
        int i = (int) (y / getHeight() * mSections.size());
        return Math.max(0, Math.min(mSections.size() - 1, i));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mSections.isEmpty())
            return;
        float cell = (float) getHeight() / mSections.size();
        // The text size is 80% of the slice height or of the view width, whichever is smaller, so
        // letters fit a narrow bar as well as a short one.
        mPaint.setTextSize(Math.min(cell * 0.8f, getWidth() * 0.8f));
        for (int i = 0; i < mSections.size(); i++) {
            String s = mSections.get(i).letter == null ? "" : mSections.get(i).letter;
            mPaint.setColor(i == mCurrent ? Color.BLUE : Color.DKGRAY);
            // The baseline sits 80% of the way down the slice: with 10 px slices, letter 0 is
            // drawn at y 8 and letter 1 at y 18.
            canvas.drawText(s, (getWidth() - mPaint.measureText(s)) / 2, cell * (i + 1) - cell * 0.2f, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // The gesture ends without calling the listener; the next touch reports again, even on the
        // same section, because mCurrent is now -1.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mCurrent = -1;
            if (mFloatView != null)
                mFloatView.setVisibility(View.INVISIBLE);
            invalidate();
            return true;
        }
        int i = sectionAt(event.getY());
        // Moves within the same slice neither repeat the callback nor redraw.
        if (i != -1 && i != mCurrent) {
            mCurrent = i;
            if (mListener != null) {
                EasySection section = mSections.get(i);
                // Image sections go to the image callback; any other section goes to the letter
                // callback.
                if (section instanceof EasyImageSection)
                    mListener.onTouchImageSection(i, (EasyImageSection) section);
                else
                    mListener.onTouchLetterSection(i, section);
            }
            invalidate();
        }
        // Returning true for every event keeps the move and up events of the gesture coming to
        // this view.
        return true;
    }
}
