/*
 * Recycler adapter over ImMessage items in which every row, whatever its view type, is created as
 * a GroupMemberChatRecordViewHolder on the given parent.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.rennevex.im.ImMessage;
import cn.rennevex.viewholder.GroupMemberChatRecordViewHolder;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class GroupMemberChatRecordAdapter extends RecyclerArrayAdapter<ImMessage> {
    public GroupMemberChatRecordAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupMemberChatRecordViewHolder(parent);
    }
}
