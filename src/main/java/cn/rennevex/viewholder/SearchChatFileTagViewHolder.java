/*
 * Shows the year-month tag that heads a group of searched chat files in one text view; null data
 * or a null tag returns early and leaves a recycled row's earlier text.
 */
package cn.rennevex.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.model.SearchChatFileInfo;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;

public class SearchChatFileTagViewHolder extends BaseViewHolder<SearchChatFileInfo> {

	private final TextView mTvMonth;

	public SearchChatFileTagViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_search_chat_file_month);
		mTvMonth = $(R.id.tv_date_month);
	}

	@Override
	public void setData(SearchChatFileInfo data, int position) {
		if (data == null || data.getYearMonthTag() == null) return;

		mTvMonth.setText(data.getYearMonthTag());
	}
}
