/*
 * Lists notification messages, each a MessageDetail that wraps a MessageInfo and carries the
 * sender's display name. getView binds one row: the avatar from the message account through
 * CommonUtil, the name, the content turned into a spannable by ExpressUtil, a formatted time, and
 * at most one image. The text or like icon and the image preview are switched per message, so
 * every recycled row is reset before use.
 */
package com.welsanex.friendcircle.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.R;

import com.facebook.drawee.view.SimpleDraweeView;
import com.welsanex.friendcircle.bean.MessageDetail;
import com.welsanex.friendcircle.bean.MessageInfo;
import com.welsanex.friendcircle.express.ExpressUtil;
import com.welsanex.friendcircle.global.CommonUtil;

import java.util.List;

public class NotifyMessageAdapter extends BaseAdapter{

	/**
	 * Held by reference; callers that change the list must call notifyDataSetChanged for it to
	 * redraw.
	 */
	private List<MessageDetail> data;
	private Context context;
	private LayoutInflater inflater;

	/**
	 * The context is kept for ExpressUtil, which takes it when building the spannable content.
	 */
	public NotifyMessageAdapter(Context context, List<MessageDetail> data) {
		this.data = data;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.notify_message_item,parent,false);
			holder = new ViewHolder(convertView);
			holder.avatar = (SimpleDraweeView) convertView.findViewById(R.id.avatar);
			holder.imageContent = (SimpleDraweeView) convertView.findViewById(R.id.imageContent);
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.textContent = (TextView) convertView.findViewById(R.id.textContent);
			holder.imageLike = (ImageView) convertView.findViewById(R.id.imageLike);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		MessageDetail messageDetail = data.get(position);
		// Each MessageDetail must carry a MessageInfo, since its account, content, time, type and
		// images are read without a null check.
		MessageInfo messageInfo = messageDetail.getMessage();
		
		CommonUtil.setAvatarView(holder.avatar, messageInfo.getAccount(), CommonUtil.RESOLUTION_96);
		holder.name.setText(messageDetail.getUserName());
		holder.textContent.setText(ExpressUtil.getSpannableString(context, messageInfo.getContent()));
		holder.time.setText(CommonUtil.getFormatTime(messageInfo.getTime()));

		// "Link" messages show the like icon instead of the text content.
		holder.textContent.setVisibility(View.VISIBLE);
		holder.imageLike.setVisibility(View.GONE);
		// Putting the constant first means a null type falls through to the text layout instead of
		// throwing.
		if("Link".equals(messageInfo.getType())){
			holder.textContent.setVisibility(View.GONE);
			holder.imageLike.setVisibility(View.VISIBLE);
		}

		// Only the first image is previewed, parsed as a URI; e.g. three images show the first
		// one. A null or empty list hides the preview, so a recycled row drops its old picture.
		List<String> images = messageDetail.getMessage().getImages();
		if (images != null && !images.isEmpty()) {
			String firstImage = images.get(0);
			holder.imageContent.setVisibility(View.VISIBLE);
			holder.imageContent.setImageURI(Uri.parse(firstImage));
		} else {
			holder.imageContent.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Holds the row's views so that a recycled row skips the findViewById lookups; it is stored in
	 * the view's tag.
	 */
	static class ViewHolder{
		SimpleDraweeView avatar, imageContent;
		TextView name, textContent, time;
		ImageView imageLike;

		ViewHolder(View view){
			avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
			imageContent = (SimpleDraweeView) view.findViewById(R.id.imageContent);
			name = (TextView) view.findViewById(R.id.name);
			textContent = (TextView) view.findViewById(R.id.textContent);
			imageLike = (ImageView) view.findViewById(R.id.imageLike);
			time = (TextView) view.findViewById(R.id.time);
		}
		
	}

	
	
	
}
