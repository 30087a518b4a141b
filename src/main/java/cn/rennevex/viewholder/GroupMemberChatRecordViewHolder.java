/*
 * Fills a row for one group member's message with the sender name, a formatted send time, a
 * content summary and the sender's head image. The summary starts as the message's display text,
 * and the switch on media type then replaces it: pictures get a fixed picture label and news
 * messages get their first article's title.
 */
package cn.rennevex.viewholder;

import android.view.ViewGroup;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;

import im.NewsInfo;

public class GroupMemberChatRecordViewHolder extends BaseViewHolder<ImMessage> {

	private final TextView mNameView;
	private final TextView mTimeView;
	private final TextView mContentView;
	private final RoundedImageView mHeadView;

	public GroupMemberChatRecordViewHolder(ViewGroup parent) {
		super(parent, R.layout.item_group_member_chat_record);
		
		mNameView = $(R.id.textView_search_chat_name);
		mTimeView = $(R.id.textView_search_chat_time);
		mContentView = $(R.id.textView_search_chat_msg);
		mHeadView = $(R.id.avatar_iv);
	}

	@Override
	public void setData(ImMessage data, int position) {
		mNameView.setText(data.SenderName);
		mTimeView.setText(Util.ShowDate(data.SendTime));
		mContentView.setText(data.DisplayText());
		// Resource 0 removes any background left on this recycled view by an earlier bind.
		mContentView.setBackgroundResource(0);
		switch (data.DisplayMediaType()) {
		case Text:
		case File:
			mContentView.setText(data.DisplayText());
			break;
		case Picture:
			mContentView.setText("[图片]");
			break;
		case News:
			NewsInfo newsInfo = ImManage.DeSerializeObject(NewsInfo.class, data.FileName);
			// If the news payload does not deserialize or has no articles, the display text set
			// above stays.
			if (newsInfo != null && newsInfo.Articles.size() > 0) {
				mContentView.setText(newsInfo.Articles.get(0).Title);
			}
			break;
		// Other media types keep the display text.
		default:
			break;
		}
		ImageUtility.DisplayHeadImage(mHeadView, data.Sender, 96);
	}
}
