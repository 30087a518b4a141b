/*
 * Feeds an expandable list in which each group is a favorite group and its children are that
 * group's departments, then its chat groups, then its contacts. These come from three parallel
 * lists of lists, each indexed by group position. getTypeByPosition and GetObjectPosition split a
 * flat child position into a kind and an index within that kind's list, and getChild, getChildType
 * and getChildView all depend on this. A section title is shown above the first item of each kind.
 * Tapping a department or group pushes an OrganizationView on the shared NavigationController, and
 * tapping a contact opens its detail view.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Util;
import cn.rennevex.view.FavoriteGroupDetail;
import cn.rennevex.view.OrganizationView;

import java.util.ArrayList;

public class FavoriteAdapter extends BaseExpandableListAdapter {
	/**
	 * Child row kinds. getValue is what getChildType reports, so every value must stay within 0 to
	 * getChildTypeCount() - 1, which is 0 to 3 here.
	 */
	public enum ObjectType{
		Department(0),Group(1),Contact(2),FavoriteGroup(3);
		private final int value;
		private ObjectType(int value) {
			this.value = value;
		}
		public int getValue(){
			return this.value;
		}
	}
	private LayoutInflater m_Inflater;
	/**
	 * For each of these three fields, the outer index is the group position, matching
	 * m_FavoriteGroupList, and each inner list holds that group's items of one kind.
	 */
	private ArrayList<ArrayList<Contact>> m_ContactList;
	private ArrayList<ArrayList<Organization>> m_DepartmentList ;
	private ArrayList<ArrayList<Organization>> m_GroupList;
	private ArrayList<FavoriteGroup> m_FavoriteGroupList;
	private NavigationController m_Controller;
	/**
	 * The lists are kept by reference. Each nested list must have an entry for every index of
	 * favoriteGroupList, because getChildrenCount and the position helpers read all three for any
	 * group.
	 */
	public FavoriteAdapter(ArrayList<ArrayList<Organization>> departmentList, ArrayList<ArrayList<Organization>> groupList, ArrayList<ArrayList<Contact>> ContactList, ArrayList<FavoriteGroup> favoriteGroupList, NavigationController controller) {
		m_Controller = controller;
		m_FavoriteGroupList = favoriteGroupList;
		m_DepartmentList = departmentList;
		m_GroupList = groupList;
		m_ContactList = ContactList;
		m_Inflater = LayoutInflater.from(Util.getContext());
	}
	/**
	 * Children are ordered departments first, then groups, then contacts. For example, with 2
	 * departments and 3 groups, positions 0-1 are Department, 2-4 are Group, and 5 onward are
	 * Contact.
	 */
	public ObjectType getTypeByPosition(int groupPosition, int childPosition){
		if(childPosition >= (m_DepartmentList.get(groupPosition).size() + m_GroupList.get(groupPosition).size())){
			return ObjectType.Contact;
		}
		else if(childPosition >= m_DepartmentList.get(groupPosition).size()){
			return ObjectType.Group;
		}
		else {
			return ObjectType.Department;
		}
	}
	@Override
	public int getChildType(int groupPosition, int childPosition) {
		return getTypeByPosition(groupPosition, childPosition).getValue();
	}
	@Override
	public int getChildTypeCount() {
		return 4;
	}
	/**
	 * Turns the flat child position into an index within its own kind's list by subtracting the
	 * sizes of the kinds before it. With 2 departments and 3 groups, position 3 gives group index
	 * 1 and position 6 gives contact index 1.
	 */
	private int GetObjectPosition(int groupPosition, int childPosition){
		if(childPosition >= (m_DepartmentList.get(groupPosition).size() + m_GroupList.get(groupPosition).size())){
			return childPosition - (m_DepartmentList.get(groupPosition).size() + m_GroupList.get(groupPosition).size());
		}
		else if(childPosition >= m_DepartmentList.get(groupPosition).size()){
			return childPosition - m_DepartmentList.get(groupPosition).size();
		}
		else {
			return childPosition;
		}
	}
	@Override
	public int getGroupCount() {
		return m_FavoriteGroupList.size();
	}
	@Override
	public int getChildrenCount(int groupPosition) {
		return m_DepartmentList.get(groupPosition).size() + m_GroupList.get(groupPosition).size() + m_ContactList.get(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return m_FavoriteGroupList.get(groupPosition);
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		ObjectType type = getTypeByPosition(groupPosition, childPosition);
		switch (type) {
		case Department:
			return m_DepartmentList.get(groupPosition).get(GetObjectPosition(groupPosition, childPosition));
		case Group:
			return m_GroupList.get(groupPosition).get(GetObjectPosition(groupPosition, childPosition));
		case Contact:
			return m_ContactList.get(groupPosition).get(GetObjectPosition(groupPosition, childPosition));
		default:return null;
		}
	}
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the flat position, so they are unique only within one group.
		return childPosition;
	}
	@Override
	public boolean hasStableIds() {
		return true;
	}
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		convertView = getFavoriteGroupView(groupPosition, isExpanded, convertView);
		TextView textView = (TextView)convertView.findViewById(R.id.textview_grouptitle);
		// Only the first favorite group, or the only one, shows the section title above its row.
		CellPosition position = GetPositionBackground(groupPosition, getGroupCount());
		if(position == CellPosition.First || position == CellPosition.Single){
			textView.setVisibility(View.VISIBLE);
			textView.setText("收藏组");
		}
		return convertView;
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ObjectType type = getTypeByPosition(groupPosition, childPosition);
		switch (type) {
		case Department:
			convertView = getOrganizationView(groupPosition, childPosition, convertView, false);
			break;
		case Group:
			convertView = getOrganizationView(groupPosition, childPosition, convertView, true);
			break;
		case Contact:
			convertView = GetContactView(groupPosition, childPosition, convertView);
			break;
		default:break;
		}
		// The position within its own kind, not the flat position, decides whether this row opens
		// its section. With 2 departments, child 2 maps to group index 0 and so gets the group
		// title.
		int objectChildPosition = GetObjectPosition(groupPosition, childPosition);
		int childObjectCount = 0;
		switch (type) {
		case Department:
			childObjectCount = m_DepartmentList.get(groupPosition).size();
			break;
		case Group:
			childObjectCount = m_GroupList.get(groupPosition).size();
			break;
		case Contact:
			childObjectCount = m_ContactList.get(groupPosition).size();
			break;
		case FavoriteGroup:
			childObjectCount = m_FavoriteGroupList.size();
			break;
		default:break;
		}
		LinearLayout linearLayout = (LinearLayout)convertView.findViewById(R.id.list_container);
		CellPosition position = GetPositionBackground(objectChildPosition, childObjectCount);
		SetBackground(linearLayout);
		// The row builders hide this title on every bind, so a recycled view never keeps an old
		// title, and only rows classed First or Single make it visible again.
		TextView textView = (TextView)convertView.findViewById(R.id.textview_grouptitle);
		if(position == CellPosition.First || position == CellPosition.Single){
			textView.setVisibility(View.VISIBLE);
			switch (type) {
			case Department:
				textView.setText("部门");
				break;
			case Group:
				textView.setText("群组");
				break;
			case Contact:
				textView.setText("人员");
				break;
			case FavoriteGroup:
				textView.setText("收藏组");
				break;
			default:break;
			}
		}
		// Stores the group position on the row, keyed by the R.drawable.item_arrow_right id.
		convertView.setTag(R.drawable.item_arrow_right, groupPosition);
		return convertView;
	}
	/**
	 * Inflates a new group row on each call. The avatar image opens the group's detail through the
	 * controller. The arrow points down when the group is expanded and right when it is collapsed.
	 * The count block is hidden when the group holds no departments and no users.
	 */
	private View getFavoriteGroupView(int groupPosition, boolean isExpanded, View convertView){
		final FavoriteGroup favGroup = (FavoriteGroup)getGroup(groupPosition);  
		View favoriteGroupView = m_Inflater.inflate(R.layout.listviewitem_group_favorite, null);
		((TextView)favoriteGroupView.findViewById(R.id.TextView_name)).setText(favGroup.getName());  
		((ImageView)favoriteGroupView.findViewById(R.id.imageView_avaya)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteGroupDetail.ShowFavoriteGroupDetail(favGroup, m_Controller, false);
			}
		}); 
		ImageView arrow = (ImageView)favoriteGroupView.findViewById(R.id.item_group_arrow);
		arrow.setImageResource(R.drawable.item_arrow_down);
		if (!isExpanded) {
			arrow.setImageResource(R.drawable.item_arrow_right);
		}
		
		View itemDetail = favoriteGroupView.findViewById(R.id.item_favorite_group_detail);
		
		TextView total = (TextView) favoriteGroupView.findViewById(R.id.item_favorite_total);
		TextView dept = (TextView) favoriteGroupView.findViewById(R.id.item_favorite_dept_count);
		TextView user = (TextView) favoriteGroupView.findViewById(R.id.item_favorite_user_count);
		
		// The counts are cleared first, so a zero total leaves them empty along with the hidden
		// detail block.
		total.setText("");
		dept.setText("");
		user.setText("");
		
		// For example, 2 departments and 5 users give a total of 7.
		int totalCount = favGroup.getDeptCount() + favGroup.getUserCount();
		if (totalCount <= 0)
		{
			itemDetail.setVisibility(View.GONE);
		}
		else
		{
			total.setText(String.format("总：%d", totalCount));
			dept.setText(String.format("部门：%d", favGroup.getDeptCount()));
			user.setText(String.format("人员：%d", favGroup.getUserCount()));
		}
		return favoriteGroupView;
	}
	
	/**
	 * Reuses convertView when one is given. Departments and groups share the organization layout,
	 * and contacts have a different child type, so a recycled view here already has this layout.
	 */
	private View getOrganizationView(int groupPosition, int favoriteChildPosition, View convertView, boolean isGroup){
		final Organization ou = (Organization) getChild(groupPosition, favoriteChildPosition);
		View v;
		if(convertView == null){
			v = m_Inflater.inflate(R.layout.listviewitem_organization, null);
		}
		else {
			v = convertView;
		}
		TextView tvGroupTitle = (TextView)v.findViewById(R.id.textview_grouptitle);
		tvGroupTitle.setVisibility(View.GONE);
		TextView textview_description = (TextView) v.findViewById(R.id.textView_description);
    	// The description lists only the non-zero counts, joined by single spaces. For example, 0
    	// departments, 2 groups and 5 people produce only the group and people parts.
    	StringBuilder sb = new StringBuilder();
    	if (ou.getDepartmentCount() > 0)
    		sb.append("部门 "+ ou.getDepartmentCount());
    	if (ou.getGroupCount() > 0)
    	{
    		if (sb.length() > 0)
    			sb.append(" ");
    		sb.append("群组 "+ ou.getGroupCount());
    	}
    	if (ou.getPersonCount() > 0)
    	{
    		if (sb.length() > 0)
    			sb.append(" ");
    		sb.append("人员 "+ ou.getPersonCount());
    	}
    	textview_description.setText(sb.toString());
    	
		LinearLayout ll=(LinearLayout) v.findViewById(R.id.list_container);
		// Listeners are set again on every bind, so a recycled row opens the organization that is
		// now bound to it.
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OrganizationView organizationView = new OrganizationView(ou.getId(),m_Controller);
				m_Controller.Push(organizationView, ou.getName());
			}
		});
		// Returning false leaves the long press unconsumed.
		ll.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		TextView name=(TextView)v.findViewById(R.id.TextView_name);
		name.setText(ou.getName());        
		return v;
	}
	private View GetContactView(int groupPosition, int favoriteChildPosition, View convertView){
		final Contact contact = (Contact) getChild(groupPosition, favoriteChildPosition);
		View v;
		if(convertView == null){
			v = m_Inflater.inflate(R.layout.listviewitem_contact, null);
		}
		else {
			v = convertView;
		}
		TextView tvGroupTitle = (TextView)v.findViewById(R.id.textview_grouptitle);
		tvGroupTitle.setVisibility(View.GONE);
		ImageView imageView=(ImageView)v.findViewById(R.id.imageView_avaya);
		// A sex value of "1" picks the women placeholder, and any other value picks the man
		// placeholder. DisplayHeadImage is then called with the contact id, size 64 and the image
		// version.
		if(contact.getSex().equals("1")){
			imageView.setImageResource(R.drawable.imagebutton_women);
		}
		else {
			imageView.setImageResource(R.drawable.imagebutton_man);
		}
		ImageUtility.DisplayHeadImage(imageView, contact.getId(), 64, contact.getImageVersion(), null); 
		
		TextView textView_contact_signature=(TextView)(v.findViewById(R.id.textView_contact_signature));
		textView_contact_signature.setVisibility(View.VISIBLE);
		textView_contact_signature.setText(contact.getOrganizationName());
		
		TextView name=(TextView)v.findViewById(R.id.TextView_name);
		name.setText(contact.getName());
		
		LinearLayout ll=(LinearLayout) v.findViewById(R.id.list_container);
		ll.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(contact!=null){
					IntentUtil.startContactDetailView(contact.getAccount());
				}
			}
		});
		ll.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return false;
			}
		});
		return v;
	}
	/**
	 * A total count of 1 is checked before the index, so a lone item is Single rather than First.
	 * With 5 items, index 0 is First, 4 is Last and the rest are Normal.
	 */
	private CellPosition GetPositionBackground(int index, int totalCount){
		if(totalCount == 1){
			return CellPosition.Single;
		}
		if(index == 0){
			return CellPosition.First;
		}
		if(index == (totalCount - 1)){
			return CellPosition.Last;
		}
		return CellPosition.Normal;
	}
	private void SetBackground(LinearLayout linearLayout){
		linearLayout.setBackgroundResource(R.drawable.layout_listitem);
		
	}
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
