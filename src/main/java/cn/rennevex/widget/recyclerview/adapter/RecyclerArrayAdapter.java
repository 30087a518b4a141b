/*
 * Keeps its items in mObjects. Each mutator pairs the list change with the matching RecyclerView
 * notification, so rows and data stay aligned. Row creation is left to the subclass's
 * OnCreateViewHolder. Each bind sets the holder's owner, replaces its click listener and passes
 * the item to setData. Binding the last row calls the load-more listener.
 */
package cn.rennevex.widget.recyclerview.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A RecyclerView adapter over a list of items: subclasses make the rows, the adapter binds each
 * its item, reports clicks by position, and asks for more when the last row is bound after a
 * load-more listener was set.
 */
public abstract class RecyclerArrayAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Change this list only through the methods below; a direct change skips the notification the
     * RecyclerView needs.
     */
    protected final List<T> mObjects = new ArrayList<>();
    private final Context mContext;
    private OnLoadMoreListener mLoadMore;
    private OnItemClickListener mItemClick;

    public RecyclerArrayAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public abstract BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType);

    /** The row type of position; 0 unless a subclass says otherwise. */
    public int getViewType(int position) {
        return 0;
    }

    /** moreView is not shown; listener is asked for more when the last row is bound. */
    public void setMore(View moreView, OnLoadMoreListener listener) {
        // moreView is ignored. The listener fires every time the last row is bound, so scrolling
        // back to the end asks again.
        mLoadMore = listener;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClick = listener;
    }

    public void add(T object) {
        mObjects.add(object);
        // The new item is the last one, so its position is size - 1.
        notifyItemInserted(mObjects.size() - 1);
    }

    public void addAll(Collection<? extends T> collection) {
        if (collection == null || collection.isEmpty())
            return;
        // The start is taken before adding: 5 items plus 3 new ones notify positions 5 to 7.
        int start = mObjects.size();
        mObjects.addAll(collection);
        notifyItemRangeInserted(start, collection.size());
    }

    /** Inserts collection before index. */
    public void insertAll(Collection<? extends T> collection, int index) {
        if (collection == null || collection.isEmpty())
            return;
        // index must be between 0 and the size; otherwise addAll throws IndexOutOfBoundsException
        // before anything is notified.
        mObjects.addAll(index, collection);
        notifyItemRangeInserted(index, collection.size());
    }

    public void removeAll() {
        mObjects.clear();
        // No range is known after a clear, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    public void clear() {
        removeAll();
    }

    public List<T> getAllData() {
        // A copy is returned, so changing it does not change the adapter.
        return new ArrayList<>(mObjects);
    }

    public int getCount() {
        return mObjects.size();
    }

    public T getItem(int position) {
        return mObjects.get(position);
    }

    @Override
    public int getItemCount() {
        return mObjects.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Row creation is handed to the subclass's capitalised method.
        return OnCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(final BaseViewHolder holder, int position) {
        // Set on each bind, so getOwnerAdapter reports this adapter once the row has been bound.
        holder.owner = this;
        // The listener is replaced on each bind; with no click listener it is set to null, which
        // drops any listener from an earlier bind of a recycled row.
        holder.itemView.setOnClickListener(mItemClick == null ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not the bound one, because rows can move
                // after binding; NO_POSITION means the row has left the list.
                int p = holder.getAdapterPosition();
                if (p != RecyclerView.NO_POSITION && mItemClick != null)
                    mItemClick.onItemClick(p);
            }
        });
        holder.setData(mObjects.get(position), position);
        // With 10 items, binding position 9 asks for more.
        if (mLoadMore != null && position == mObjects.size() - 1)
            mLoadMore.onLoadMore();
    }
}
