/*
 * Adapts two parallel lists to an expandable list view: groups.get(i) is paired with
 * children.get(i). Counts and items come straight from these lists, while every row view is built
 * by the callback, which receives only positions and must look the items up itself. Ids are
 * positions, so hasStableIds reports false.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import java.util.List;

/**
 * Expandable list over groups and, at the same index, each group's children; the rows come from
 * the callback.
 */
public class CommonExpandableListAdapter<G, C> extends BaseExpandableListAdapter {
    /**
     * Callers build views from the positions alone, using the same lists they handed to the
     * adapter.
     */
    public interface IGetView<G, C> {
        View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent);

        View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent);
    }

    /**
     * Protected and not final, so subclasses can swap the lists; the view redraws only after
     * notifyDataSetChanged.
     */
    protected List<G> groups;
    /**
     * Must hold one list for every group index. getChildrenCount and getChild throw
     * IndexOutOfBoundsException for a group without one.
     */
    protected List<List<C>> children;
    protected final IGetView<G, C> getView;

    public CommonExpandableListAdapter(List<G> groups, List<List<C>> children, IGetView<G, C> getView) {
        this.groups = groups;
        this.children = children;
        this.getView = getView;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids start at 0 in each group, so they are unique only within their group.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getView.getGroupView(groupPosition, isExpanded, convertView, parent);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return getView.getChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are selectable, so child click listeners on the list receive their clicks.
        return true;
    }
}
