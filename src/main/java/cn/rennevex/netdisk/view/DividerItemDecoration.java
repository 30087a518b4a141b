/*
 * Reads the theme's listDivider drawable once and reserves room for it after each child through
 * getItemOffsets. onDraw then paints the divider into that room. The orientation decides whether
 * the room lies below each child or to its right.
 */
package cn.rennevex.netdisk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The theme's list divider between the rows of a RecyclerView; orientation 0 draws it under each
 * row of a vertical list, 1 at the right of each column of a horizontal one.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL_LIST = 0;
    public static final int HORIZONTAL_LIST = 1;

    private final Drawable mDivider;
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // The TypedArray is recycled right after its single value is read, as the framework
        // requires.
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        mDivider = a.getDrawable(0);
        a.recycle();
        mOrientation = orientation;
    }

    private int size() {
        if (mDivider == null)
            return 0;
        // A drawable without an intrinsic size reports -1, so the size is raised to at least 1
        // pixel. With no drawable at all the offset is 0 and nothing is drawn.
        int s = mOrientation == HORIZONTAL_LIST ? mDivider.getIntrinsicWidth() : mDivider.getIntrinsicHeight();
        return Math.max(s, 1);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == HORIZONTAL_LIST)
            outRect.set(0, 0, size(), 0);
        else
            outRect.set(0, 0, 0, size());
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        if (mDivider == null)
            return;
        // Only the children attached now are walked. Each divider starts at the child's laid-out
        // bottom (or right) edge and spans the parent's inner width (or height), excluding
        // padding.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (mOrientation == HORIZONTAL_LIST) {
                int left = child.getRight();
                mDivider.setBounds(left, parent.getPaddingTop(), left + size(), parent.getHeight() - parent.getPaddingBottom());
            } else {
                int top = child.getBottom();
                mDivider.setBounds(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size());
            }
            mDivider.draw(c);
        }
    }
}
