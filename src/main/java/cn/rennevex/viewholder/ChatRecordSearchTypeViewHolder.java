/*
 * Binds a chat-record search type to a row by writing its name into one text view; null data
 * returns early, so a recycled row keeps the text it showed before.
 */
package cn.rennevex.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.model.ChatRecordSearchType;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;

public class ChatRecordSearchTypeViewHolder extends BaseViewHolder<ChatRecordSearchType> {
	private TextView tvSearchType;

	public ChatRecordSearchTypeViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_search_content_type);
		tvSearchType = $(R.id.tv_search_type);
	}

	@Override
	public void setData(ChatRecordSearchType data, final int position) {
		if (data == null)
			return;
		tvSearchType.setText(data.getName());
	}
}
