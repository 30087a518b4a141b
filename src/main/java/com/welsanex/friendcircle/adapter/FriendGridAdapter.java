/*
 * Backs a grid of friends followed by two fixed entries, an "add" item and a "remove" item, which
 * setData appends to the list it is given. getView draws each entry by its flag: the two fixed
 * entries show drawable icons and regular friends show an avatar loaded through CommonUtil. A
 * delete badge appears on regular friends only while delete mode is on, and tapping it removes
 * that friend and refreshes the grid. getData strips the two fixed entries from the same list
 * before returning it, while getRawData returns the list with them still in it.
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
import com.welsanex.friendcircle.bean.DummyFriend;
import com.welsanex.friendcircle.global.CommonUtil;

import java.util.List;

public class FriendGridAdapter extends BaseAdapter {
	/**
	 * These static entries are shared; flags 1 and 2 tell getView to draw an icon instead of an
	 * avatar.
	 */
	public static final DummyFriend itemAdd = new DummyFriend(1, "Add", "");
	public static final DummyFriend itemRemove = new DummyFriend(2, "Remove", "");

	Context context;
	LayoutInflater inflater;
	private List<DummyFriend> data;
	public List<DummyFriend> getData() {
		// List.remove drops the first equal entry from the adapter's own list, so after this call
		// the grid no longer shows the add and remove items until setData runs again.
		data.remove(itemAdd);
		data.remove(itemRemove);
		return data;
	}
	public List<DummyFriend> getRawData() {
		return data;
	}
	public void setData(List<DummyFriend> data) {
		// Appends to the caller's own list, so the two fixed entries come last; e.g. three friends
		// give a count of five.
		data.add(itemAdd);
		data.add(itemRemove);
		this.data = data;
	}

	private boolean isEnableDel;
	public boolean isEnableDel() {
		return isEnableDel;
	}
	public void setIsEnableDel(boolean isEnableDel) {
		this.isEnableDel = isEnableDel;
	}
	/**
	 * Only getView reads this flag, so visible badges change only after notifyDataSetChanged.
	 */
	public void toggleIsEnableDel() {
		this.isEnableDel = !this.isEnableDel;
	}
	public FriendGridAdapter(Context context, List<DummyFriend> data) {
		this.context = context;
		setData(data);
		this.inflater = LayoutInflater.from(context);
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
			convertView = inflater.inflate(R.layout.friend_grid_item,parent,false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		final DummyFriend friend = data.get(position);
		// flag 0: regular friend, 1: "add" item, 2: "remove" item
		if (isEnableDel && (friend.getFlag() == 0)) {
			holder.delete.setVisibility(View.VISIBLE);
		}else {
			holder.delete.setVisibility(View.GONE);
		}
		if (friend.getFlag() == 1) {
			holder.avatar.setImageURI(Uri.parse("res://com.welsanex.friendcircle/" + R.drawable.button_romminfo_add));
		} else if(friend.getFlag() == 2){
			holder.avatar.setImageURI(Uri.parse("res://com.welsanex.friendcircle/" + R.drawable.button_romminfo_remove));
		} else {
			CommonUtil.setAvatarView(holder.avatar, friend.getAccount(), CommonUtil.RESOLUTION_96);
		}

		holder.name.setText(friend.getName());
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Removes the captured friend object rather than a position, so the listener,
				// which is replaced on each bind of a recycled view, always targets the friend
				// currently shown.
				FriendGridAdapter.this.data.remove(friend);
				FriendGridAdapter.this.notifyDataSetChanged();
			}
		});
		return convertView;
	}
	
	
	
	static class ViewHolder{
		SimpleDraweeView avatar;
		ImageView delete;
		TextView name;

		ViewHolder(View view){
			avatar = (SimpleDraweeView) view.findViewById(R.id.avatar);
			delete = (ImageView) view.findViewById(R.id.delete);
			name = (TextView) view.findViewById(R.id.name);
		}
		
	}

}
