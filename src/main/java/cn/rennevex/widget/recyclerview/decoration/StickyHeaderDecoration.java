/*
 * Adds section headers, supplied by an IStickyHeaderAdapter, to a RecyclerView. getItemOffsets
 * leaves a gap above each row that starts a group, and onDrawOver paints headers into those gaps.
 * The first visible child's header is held at the top edge until the next group's header pushes it
 * up. Header views are created, bound, measured and laid out once per header id and cached in
 * mHeaders, so both passes use the same view. A cached header is bound only when first created for
 * its id.
 */
package cn.rennevex.widget.recyclerview.decoration;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.HashMap;

/**
 * Headers over a RecyclerView: a row whose header id differs from the row before it gets room for
 * a header above it, and the header of the top row stays pinned at the top until the next
 * header pushes it up.
 */
public class StickyHeaderDecoration extends RecyclerView.ItemDecoration {
    /**
     * Rows with equal getHeaderId values share one header; onBindHeaderViewHolder receives the
     * position of the row for which that id's header was first needed.
     */
    public interface IStickyHeaderAdapter<T extends RecyclerView.ViewHolder> {
        long getHeaderId(int position);

        T onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(T viewholder, int position);
    }

    private final IStickyHeaderAdapter mAdapter;
    /**
     * Header holders keyed by header id; entries are only ever added.
     */
    private final HashMap<Long, RecyclerView.ViewHolder> mHeaders = new HashMap<>();
    private boolean mIncludeHeader = false;

    public StickyHeaderDecoration(IStickyHeaderAdapter adapter) {
        mAdapter = adapter;
    }

    /** true: position 0 is the list's own header row and gets no sticky header. */
    public void setIncludeHeader(boolean includeHeader) {
        mIncludeHeader = includeHeader;
    }

    /** True when the row at position starts a new header group. */
    boolean startsGroup(int position) {
        // Negative positions, and the list's own header row when mIncludeHeader is set, never
        // start a group.
        if (position < 0 || (mIncludeHeader && position == 0))
            return false;
        // The first real row has no predecessor to compare with, so it always opens a group.
        if (position == 0 || (mIncludeHeader && position == 1))
            return true;
        // E.g. ids 7, 7, 9 at positions 2, 3, 4: position 4 starts a group, position 3 does not.
        return mAdapter.getHeaderId(position) != mAdapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private View header(RecyclerView parent, int position) {
        long id = mAdapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = mHeaders.get(id);
        if (holder == null) {
            holder = mAdapter.onCreateHeaderViewHolder(parent);
            mAdapter.onBindHeaderViewHolder(holder, position);
            View v = holder.itemView;
            // Width is forced to the parent's width, height is whatever the header asks for.
            // Laying out at the origin lets onDrawOver place it by translating the canvas alone.
            int w = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            int h = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            v.measure(w, h);
            v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());
            mHeaders.put(id, holder);
        }
        return holder.itemView;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int top = 0;
        if (position != RecyclerView.NO_POSITION && startsGroup(position))
            top = header(parent, position).getHeight();
        outRect.set(0, top, 0, 0);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The first visible child is drawn even when it sits mid-group, since it carries the
            // sticky header; later children only when they start a group.
            if (position == RecyclerView.NO_POSITION || (mIncludeHeader && position == 0)
                    || (i != 0 && !startsGroup(position)))
                continue;
            View header = header(parent, position);
            // Sits just above its row but never above the top edge; e.g. child top 30 and header
            // 50 give max(0, -20) = 0, pinning it.
            int top = Math.max(0, child.getTop() - header.getHeight());
            if (i == 0 && i + 1 < count) {
                View next = parent.getChildAt(i + 1);
                int nextPosition = parent.getChildAdapterPosition(next);
                if (nextPosition != RecyclerView.NO_POSITION && startsGroup(nextPosition))
                    top = Math.min(top, next.getTop() - header(parent, nextPosition).getHeight() - header.getHeight());
            }
            // save/restore keeps this translation from affecting later headers and other drawing
            // on the canvas.
            c.save();
            c.translate(0, top);
            header.draw(c);
            c.restore();
        }
    }
}
