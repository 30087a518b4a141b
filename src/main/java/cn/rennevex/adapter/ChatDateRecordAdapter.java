/*
 * Binds a list of ChatMonthRecordInfo items to ChatDateRecordViewHolder rows. Each holder receives
 * the adapter's calendar click listener when it is created. That means the listener must be set
 * before the list creates its rows. Holders built earlier keep the reference they were given at
 * creation.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.rennevex.model.ChatMonthRecordInfo;
import cn.rennevex.viewholder.ChatDateRecordViewHolder;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class ChatDateRecordAdapter extends RecyclerArrayAdapter<ChatMonthRecordInfo> {

    public ChatDateRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        ChatDateRecordViewHolder viewHolder = new ChatDateRecordViewHolder(parent);
        // The listener is copied into the holder only at creation time, so a later
        // setOnCalendarClickListener call does not reach holders that already exist.
        viewHolder.setOnCalendarClickListener(mOnCalendarClickListener);
        return viewHolder;
    }

    private ChatDateRecordViewHolder.OnCalendarClickListener mOnCalendarClickListener;

    public void setOnCalendarClickListener(ChatDateRecordViewHolder.OnCalendarClickListener onCalendarClickListener){
        this.mOnCalendarClickListener = onCalendarClickListener;
    }
}
