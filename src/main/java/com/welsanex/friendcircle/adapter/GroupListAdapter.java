/*
 * Adapts a list of GroupInfo for a list view: each row, inflated from fc_group_list_item or
 * reused, shows the group name and its member count followed by 人. setData swaps the list
 * reference without calling notifyDataSetChanged, so the caller must notify afterwards.
 */
package com.welsanex.friendcircle.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.rennevex.R;

import com.welsanex.friendcircle.bean.GroupInfo;

import java.util.List;

/**
 * The friend groups of GroupListActivity: each row shows the group's name and how many members it has.
 */
public class GroupListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Read by every adapter method; it must be non-null, because getCount calls size on it.
     */
    private List<GroupInfo> data;

    public GroupListAdapter(Context context, List<GroupInfo> data) {
        this.inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public List<GroupInfo> getData() {
        return data;
    }

    public void setData(List<GroupInfo> data) {
        this.data = data;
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
        // The position doubles as the id, so ids do not follow a group when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the list view attaches the row itself.
            convertView = inflater.inflate(R.layout.fc_group_list_item, parent, false);
        }
        GroupInfo group = data.get(position);
        ((TextView) convertView.findViewById(R.id.groupNameLabel)).setText(group.getGroupName());
        // A null member list counts as zero, showing 0人; three members show 3人.
        int count = group.getMembers() == null ? 0 : group.getMembers().size();
        ((TextView) convertView.findViewById(R.id.memberCount)).setText(count + "人");
        return convertView;
    }
}
