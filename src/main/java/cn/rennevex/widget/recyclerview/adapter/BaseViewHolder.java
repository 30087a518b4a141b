package cn.rennevex.widget.recyclerview.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A row of a RecyclerArrayAdapter: the adapter hands it its item through setData.
 */
public abstract class BaseViewHolder<M> extends RecyclerView.ViewHolder {
    RecyclerArrayAdapter<M> owner;

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public BaseViewHolder(ViewGroup parent, int layoutRes) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    /** Binds data, the item at position. */
    public void setData(M data, int position) {
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T $(int id) {
        return (T) itemView.findViewById(id);
    }

    /** The adapter that bound this row last, or null before the first bind. */
    protected RecyclerView.Adapter<?> getOwnerAdapter() {
        return owner;
    }
}
