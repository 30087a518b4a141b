/*
 * Shows the favorites of one favorite group as a list, and lets a long press delete or reorder an
 * entry. Refresh loads the group's favorites and sorts their collected IDs by type. It then
 * fetches the matching contacts and organizations and builds a fresh adapter; at the root group
 * the favorite groups themselves are listed too. Every menu action, and every FavoriteChanged
 * event received while the view is pushed, ends in Refresh. The title bar gets a button that opens
 * the group's details.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.adapter.OrganisationAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Favorite;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CollaborationView extends NavigationView implements IEventListener<EventArgs>{
	
	/**
	 * Group id that marks the root; only there are favorite groups added to the list alongside the
	 * favorites.
	 */
	private static final int ROOT_FAVORITE_GROUP = 0;
	
	public CollaborationView(NavigationController controller, int groupId, boolean withNavigationBar) {
		super(Util.getContext(), withNavigationBar);
		this.m_Controller = controller;
		this.groupId = groupId;
		// Both the details button and EventReceived check this for null before using it.
		m_FavoriteGroup = FavoriteGroupDao.GetFavoriteGroupById(groupId);
		Init();
	}
	
	/**
	 * Replaced on every Refresh; the long-press handler reads positions against it, so it must be
	 * the adapter the list currently shows.
	 */
	OrganisationAdapter m_FavoriteAdapter;
	NavigationController m_Controller;
	ListView m_Favorites;
	private int groupId;
	FavoriteGroup m_FavoriteGroup;
	
	void Init() {
		this.addView(Inflate(R.layout.main_favorite));
		// Refresh has to run before the listener is attached, because Refresh is what assigns
		// m_Favorites from the inflated layout.
		Refresh();
		
		m_Favorites.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The item's type decides which model class it is cast to and whether the menu
				// acts on a favorite group or on a favorite; any other type leaves collectedId at
				// 0.
				OrganisationAdapter.ObjectType type = m_FavoriteAdapter.getTypeByPosition(position);
				int collectedId = 0;
				boolean isFavoriteGroup = false;
				switch (type) {
				case Contact:
					collectedId = ((Contact) m_FavoriteAdapter.getItem(position)).getId();
					break;
				case Department:
				case Group:
					collectedId = ((Organization) m_FavoriteAdapter.getItem(position)).getId();
					break;
				case FavoriteGroup:
					collectedId = ((FavoriteGroup) m_FavoriteAdapter.getItem(position)).getId();
					isFavoriteGroup = true;
					break;
				default:
					break;
				}
				final Dialog dialog = new Dialog(Util.getContext(),R.style.dialog_no_title);
				View dialogView = LayoutInflater.from(Util.getContext()).inflate(R.layout.dialog_message_cellview, null);
				ListView listView = (ListView) dialogView.findViewById(R.id.lv_message_celview);
				dialog.setCanceledOnTouchOutside(true);
				dialog.setContentView(dialogView);
				List<String> items = new ArrayList<String>();
				items.add("删除名片");
				items.add("移到最前");
				items.add("向上移动");
				items.add("向下移动");
				items.add("移到最后");
				listView.setAdapter(new DialogAdapter(CollaborationView.this.getContext(), items));
				// Copied into finals so the inner click listener can capture them.
				final int finalCollectedId = collectedId;
				final boolean finalIsFavoriteGroup = isFavoriteGroup;
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						switch (position) {
						case 0://删除名片
							// Favorite group 1 is refused with an alert rather than deleted; other
							// groups are deleted through FavoriteGroupDao, and plain favorites are
							// removed from this view's group.
							if(finalIsFavoriteGroup){
								if(finalCollectedId==1){
									Util.Alert("默认名片不允许删除", "");
								}else FavoriteGroupDao.delete(finalCollectedId);
							}else FavoriteDao.DeleteById(finalCollectedId, groupId);
							break;
						case 1://移到最前
							if (finalIsFavoriteGroup){
								// For both DAOs the move code is the menu position minus one, so
								// menu entries 1 to 4 pass codes 0 to 3.
								FavoriteGroupDao.Move(finalCollectedId, 0, FavoriteGroup.INERT_GROUP_TYPE);
							}else{
								FavoriteDao.Move(finalCollectedId, groupId,0);
							}
							break;
						case 2://向上移动
							if (finalIsFavoriteGroup){
								FavoriteGroupDao.Move(finalCollectedId, 1, FavoriteGroup.INERT_GROUP_TYPE);
							}else{
								FavoriteDao.Move(finalCollectedId, groupId,1);
							}
							break;
						case 3:// 向下移动
							if (finalIsFavoriteGroup){
								FavoriteGroupDao.Move(finalCollectedId, 2, FavoriteGroup.INERT_GROUP_TYPE);
							}else{
								FavoriteDao.Move(finalCollectedId, groupId,2);
							}
							break;
						case 4:// 移到最后
							if (finalIsFavoriteGroup){
								FavoriteGroupDao.Move(finalCollectedId, 3, FavoriteGroup.INERT_GROUP_TYPE);
							}else{
								FavoriteDao.Move(finalCollectedId, groupId,3);
							}
							break;
						}
						// Reloads the list after any choice, including the refused delete, and
						// only then closes the menu.
						Refresh();
						dialog.dismiss();
					}
				});
				dialog.show();
				// Returning false leaves the long press unconsumed by this listener.
				return false;
			}
		});
	}
	
	@Override
	public void Refresh() {
		// Looked up on every call; the first call, from Init, is what sets the field.
		m_Favorites = (ListView) findViewById(R.id.ListView_favorite);
		ArrayList<FavoriteGroup> groups = new ArrayList<FavoriteGroup>();
		// Outside the root, groups stays empty, so only favorites appear.
		if(groupId==ROOT_FAVORITE_GROUP){
			groups = FavoriteGroupDao.GetFavGroupList(FavoriteGroup.INERT_GROUP_TYPE);
		}
		ArrayList<Favorite> favorits = FavoriteDao.GetFavoritesByGroupId(groupId);
		ArrayList<Integer> departIds = new ArrayList<Integer>();
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		ArrayList<Integer> contactIds = new ArrayList<Integer>();
		// Collected IDs are split into one list per kind so that each DAO is queried once; a type
		// outside the three cases is dropped.
		for (Favorite f : favorits) {
			// favorite types: "1" contact, "2" department, "3" group
			switch (f.getType()) {
			case "1":
				contactIds.add(f.getCollectedID());
				break;
			case "2":
				departIds.add(f.getCollectedID());
				break;
			case "3":
				groupIds.add(f.getCollectedID());
				break;
			}
		}
		ArrayList<Organization> departments = OrganizationDao.GetOrganizationsByIds(departIds);
		ArrayList<Organization> allGroups = OrganizationDao.GetOrganizationsByIds(groupIds);
		ArrayList<Contact> contacts = ContactDao.GetContactsByIds(contactIds);
		m_FavoriteAdapter = new OrganisationAdapter(departments, allGroups, contacts, groups, null, m_Controller,Util.getCurrentContactType(), false);
		m_Favorites.setAdapter(m_FavoriteAdapter);
	}
	
	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);
		// Listening follows the view's place on the navigation stack: OnPush registers and OnPop
		// unregisters, so events stop once the view is popped.
		StartListen();
	}
	
	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		StopListen();
	}
	
	public void StartListen() {
		UiEventManager.FavoriteChanged.Add(this);
	}
	
	public void StopListen() {
		UiEventManager.FavoriteChanged.Remove(this);
	}

	@Override
	public void UpdateTitle(String title) {
		super.UpdateTitle(title);
		
		// The right-hand title button is reused as a details button, and its click does nothing
		// when the group could not be loaded.
		Button b = (Button) findViewById(R.id.button_mm_title_right);
		b.setText("详情");
		b.setVisibility(View.VISIBLE);
		b.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(m_FavoriteGroup != null)
					FavoriteGroupDetail.ShowFavoriteGroupDetail(m_FavoriteGroup, m_Controller, false);
			}
		});
	}

	@Override
	public void EventReceived(Object sender, EventArgs args) {
		// Only a FavoriteChanged event reloads the list, but the title is redrawn for any event
		// when the group is known.
		if(sender == UiEventManager.FavoriteChanged)
		{
			Refresh();
		}
		if(m_FavoriteGroup != null)
			UpdateTitle(m_FavoriteGroup.getName());
	}
}
