/*
 * Binds a message into an itemView that must be a MessageCellView, reading the current and
 * preceding items from the owning RecyclerArrayAdapter. The cell is told whether this message was
 * sent in the same minute as the one before it; position 0 always counts as the same minute.
 */
package cn.rennevex.viewholder;

import android.view.View;

import cn.rennevex.im.ImMessage;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageCellView;
import cn.rennevex.view.MessageView;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

public class MessageChatRecordViewHolder extends BaseViewHolder<ImMessage> {
	private MessageView m_MessageView;
	private OnDataReadyListener mOnDataReadyListener;

	public MessageChatRecordViewHolder(View view, MessageView messageView) {
		super(view);
		m_MessageView = messageView;
	}

	@Override
	public void setData(ImMessage data, int position) {
		// Throws ClassCastException if the view given to the constructor is not a MessageCellView.
		MessageCellView cellView = (MessageCellView) itemView;

		RecyclerArrayAdapter recyclerAdapter = (RecyclerArrayAdapter) getOwnerAdapter();
		ImMessage currMessage = (ImMessage) recyclerAdapter.getItem(position);
		ImMessage lastMessage = null;
		
		// Stays true at position 0, where there is no earlier message to compare with.
		boolean sameMinute = true;
		if (position > 0) {
			lastMessage = (ImMessage) recyclerAdapter.getItem(position-1);
			sameMinute = Util.InSameMinute(currMessage.SendTime, lastMessage.SendTime);
		}
		cellView.Init(currMessage, sameMinute, m_MessageView);
	}

	public void setOnDataReadyListener(OnDataReadyListener onDataReadyListener) {
		this.mOnDataReadyListener = onDataReadyListener;
	}

	public interface OnDataReadyListener {
		void setData(View view, ImMessage data, int position);
	}
}
