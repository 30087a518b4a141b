/*
 * Drives an expandable list in which each group row is a GroupListData with a title and
 * description, and each child row is one of its GroupInfo entries. The adapter keeps the selection
 * itself in selectedGroupInfo, which callers change through addToSelected and removeFromSelected.
 * getChildView only reads that list to set each checkbox, so the caller must refresh the list
 * after changing the selection. Children whose group id is "0000" get a different name color and a
 * hidden checkbox. Group and child ids are plain positions, and hasStableIds returns false.
 */
package com.welsanex.friendcircle.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.GroupInfo;
import com.welsanex.friendcircle.bean.GroupListData;

import java.util.ArrayList;
import java.util.List;

public class GroupExAdapter extends BaseExpandableListAdapter {
	private List<GroupListData> data;
	/**
	 * Membership is tested with equals through ArrayList.contains and remove. Adding the same
	 * GroupInfo twice keeps two entries, and one removeFromSelected call then drops only one of
	 * them, so the child still shows as checked.
	 */
	private ArrayList<GroupInfo> selectedGroupInfo = new ArrayList<>();
	private LayoutInflater inflater;
	
	public List<GroupListData> getData() {
		return data;
	}
	public void setData(List<GroupListData> data) {
		this.data = data;
	}



	public GroupExAdapter(Context context, List<GroupListData> data){
		this.inflater = LayoutInflater.from(context);
		this.data = data;
	}
	
	/**
	 * Returns the live list rather than a copy, so the caller sees the selection and can change it
	 * directly.
	 */
	public ArrayList<GroupInfo> getSelectedGroupInfo() {
		return selectedGroupInfo;
	}
	
	public void addToSelected(GroupInfo groupInfo) {
		this.selectedGroupInfo.add(groupInfo);
	}	

	public void removeFromSelected(GroupInfo groupInfo) {
		this.selectedGroupInfo.remove(groupInfo);
	}
	@Override
	public int getGroupCount() {
		return this.data.size();
	}


	@Override
	public int getChildrenCount(int groupPosition) {
		GroupListData groupData = this.data.get(groupPosition);
		// A null child list counts as zero children, so this group shows no child rows.
		if (groupData.getGroupInfos() != null) {
			return groupData.getGroupInfos().size();
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return this.data.get(groupPosition);
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return this.data.get(groupPosition).getGroupInfos().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids repeat across groups because only childPosition is returned; e.g. the first
		// child of every group has id 0.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ParentViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_parent_layout, parent,false);
			holder = new ParentViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ParentViewHolder) convertView.getTag();
		}
		GroupListData data = this.data.get(groupPosition);
		holder.title.setText(data.getTitle());
		holder.describe.setText(data.getDescribe());
		// Both branches set the indicator because a recycled group view would otherwise keep the
		// check icon of the group it showed last.
		if(isExpanded){
			holder.indicatorRight.setImageResource(R.drawable.check);
		}else{
			holder.indicatorRight.setImageBitmap(null);
		}
		return convertView;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.group_child_layout,parent,false);
			holder = new ChildViewHolder(convertView);
			convertView.setTag(holder);
		}else{
			holder = (ChildViewHolder) convertView.getTag();
		}
		GroupInfo groupInfo = this.data.get(groupPosition).getGroupInfos().get(childPosition);
		// Calls equals on the id, so getGroupId must not return null for any child.
		if (groupInfo.getGroupId().equals("0000")) {
			holder.groupName.setTextColor(Color.parseColor("#29a1d3"));
			// INVISIBLE rather than GONE keeps the checkbox's space, so the row layout does not
			// shift.
			holder.groupCheckBox.setVisibility(View.INVISIBLE);
		} else {
			holder.groupName.setTextColor(Color.parseColor("#222222"));
			holder.groupCheckBox.setVisibility(View.VISIBLE);
		}
		
		holder.groupName.setText(groupInfo.getGroupName());
		// The checked state is recomputed from selectedGroupInfo on every bind, so a recycled
		// checkbox never carries another child's state.
		if (selectedGroupInfo.contains(groupInfo)) {
			holder.groupCheckBox.setChecked(true);  //组选中
		} else {
			holder.groupCheckBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	static class ParentViewHolder{
		ImageView indicatorRight;
		TextView title;
		TextView describe;

		ParentViewHolder(View view){
			indicatorRight = (ImageView) view.findViewById(R.id.indicatorRight);
			title = (TextView) view.findViewById(R.id.title);
			describe = (TextView) view.findViewById(R.id.describe);
		}
		
	}
	
	
	static class ChildViewHolder{
		CheckBox groupCheckBox;
		TextView groupName;

		ChildViewHolder(View view){
			groupCheckBox = (CheckBox) view.findViewById(R.id.groupCheckBox);
			groupName = (TextView) view.findViewById(R.id.groupNameLabel);
		}
		
	}

}
