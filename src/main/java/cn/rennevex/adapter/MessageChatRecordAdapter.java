/*
 * Recycler adapter that shows ImMessage records. Each row is a full-width, wrap-content
 * MessageCellView held in a MessageChatRecordViewHolder, which also receives the MessageView given
 * at construction.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.rennevex.im.ImMessage;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageCellView;
import cn.rennevex.view.MessageView;
import cn.rennevex.viewholder.MessageChatRecordViewHolder;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class MessageChatRecordAdapter extends RecyclerArrayAdapter<ImMessage> {
    private MessageView m_MessageView;
    public MessageChatRecordAdapter(Context context, MessageView messageView) {
        super(context);
        m_MessageView = messageView;
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        // The cell is created in code rather than inflated into the parent, so it has no layout
        // params until these are set.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        MessageCellView messageCellView = new MessageCellView(Util.getContext());
        messageCellView.setLayoutParams(layoutParams);
        return new MessageChatRecordViewHolder(messageCellView, m_MessageView);
    }
}
