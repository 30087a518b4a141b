/*
 * Draws a horizontal strip of one colour beneath RecyclerView rows. getItemOffsets reserves
 * mHeight pixels under each row that qualifies, and onDraw paints a rectangle into that gap. Both
 * ask hasDivider, so reserved space and drawn lines agree on which rows get a divider. A change
 * made through setDrawLastItem shows on the next layout and draw.
 */
package cn.rennevex.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A line of the given colour and height under each row, inset paddingLeft and paddingRight; under
 * the last row only if setDrawLastItem(true).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mHeight;
    private final int mPaddingLeft;
    private final int mPaddingRight;
    private boolean mDrawLastItem = true;

    public DividerDecoration(int color, int height, int paddingLeft, int paddingRight) {
        mPaint.setColor(color);
        mHeight = height;
        mPaddingLeft = paddingLeft;
        mPaddingRight = paddingRight;
    }

    public void setDrawLastItem(boolean drawLastItem) {
        mDrawLastItem = drawLastItem;
    }

    /**
     * Rows with NO_POSITION get nothing. With mDrawLastItem false and 5 items, positions 0 to 3
     * qualify and 4 does not. A null adapter makes count 0, so then only mDrawLastItem lets a row
     * qualify.
     */
    private boolean hasDivider(RecyclerView parent, View child) {
        int position = parent.getChildAdapterPosition(child);
        int count = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
        return position != RecyclerView.NO_POSITION && (mDrawLastItem || position < count - 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, hasDivider(parent, view) ? mHeight : 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // The horizontal span respects the list's own padding plus the extra insets; e.g. width
        // 1080, no padding, insets 16 and 16 give left 16, right 1064.
        int left = parent.getPaddingLeft() + mPaddingLeft;
        int right = parent.getWidth() - parent.getPaddingRight() - mPaddingRight;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(parent, child))
                continue;
            // The strip starts at the child's bottom edge and fills exactly the mHeight gap that
            // getItemOffsets reserved there.
            int top = child.getBottom();
            c.drawRect(left, top, right, top + mHeight, mPaint);
        }
    }
}
