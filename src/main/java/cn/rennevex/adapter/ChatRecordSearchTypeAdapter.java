/*
 * Binds ChatRecordSearchType items to rows. Every view type gets the same
 * ChatRecordSearchTypeViewHolder, and the base RecyclerArrayAdapter handles the data and binding.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.rennevex.model.ChatRecordSearchType;
import cn.rennevex.viewholder.ChatRecordSearchTypeViewHolder;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ChatRecordSearchTypeAdapter extends RecyclerArrayAdapter<ChatRecordSearchType> {


    public ChatRecordSearchTypeAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is ignored, so every row uses the same holder layout.
        return new ChatRecordSearchTypeViewHolder(parent);
    }
}
