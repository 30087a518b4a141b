/*
 * Shows the favorite groups of the insert group type as an expandable list, where each group row
 * expands into the departments, organization groups and contacts saved in it. Refresh rebuilds the
 * whole adapter: it loads every favorite group, then resolves each group's favorites into three
 * parallel lists whose index matches the group's position. The view subscribes to the
 * FavoriteChanged event in its constructor and unsubscribes when popped, so a fired change re-runs
 * Refresh while the view is on the navigation stack. A long press opens a menu that deletes,
 * reorders or renames the pressed group or entry, then reloads the list.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;

import cn.rennevex.R;
import cn.rennevex.adapter.FavoriteAdapter;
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

public class FavoriteGroupView extends NavigationView implements IEventListener<EventArgs> {
	private View m_NoFavoriteGroupView;
	private ExpandableListView m_FavoriteListView;
	private PopupWindow m_popupMenus;

	private static final int ROOT_FAVORITE_GROUP = 1;

	/**
	 * Group id passed in by the caller; Refresh reads it to fetch that group's own favorites.
	 */
	private int m_GroupId;
	/**
	 * Replaced by a new instance on every Refresh; the long-press and rename handlers read
	 * whichever adapter is current when they run.
	 */
	private FavoriteAdapter m_FavoriteAdapter;
	private NavigationController m_Controller;

	public FavoriteGroupView(int groupid, NavigationController controller) {
		super(Util.getContext());
		m_GroupId = groupid;
		this.m_Controller = controller;
		// Paired with StopListen in OnPop; a view that is never popped stays subscribed to
		// FavoriteChanged.
		StartListen();
		init();
	}

	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);
	}

	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		// Removes this view from the event so a popped view no longer refreshes on changes.
		StopListen();
	}


	public void StartListen() {
		UiEventManager.FavoriteChanged.Add(this);
	}


	public void StopListen() {
		UiEventManager.FavoriteChanged.Remove(this);
	}

	private void init() {
		View viewMain = Inflate(R.layout.main_favorite_group);
		addView(viewMain);

		m_NoFavoriteGroupView = findViewById(R.id.layout_no_favorite_group);

		Button buttonAdd = (Button)findViewById(R.id.add_favorite_group);

		buttonAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteGroupManage.ShowAddGroup(m_Controller, "新建收藏组", FavoriteGroup.INERT_GROUP_TYPE);
			}
		});
		m_FavoriteListView = (ExpandableListView) findViewById(R.id.groupFavoriteList);

		// Must run after m_FavoriteListView is looked up, since Refresh sets the adapter on it.
		Refresh();

		initFavoriteListViewListener();

	}

	@Override
	public void Refresh() {

		// These groups are the top-level rows; their order here is the row order and the index
		// shared by the three child lists built below.
		ArrayList<FavoriteGroup> groupList = FavoriteGroupDao.GetFavGroupList(FavoriteGroup.INERT_GROUP_TYPE);
		ArrayList<Favorite> favList = FavoriteDao.GetFavoritesByGroupId(m_GroupId);

		ArrayList<Integer> DepartmentList = new ArrayList<Integer>();
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		ArrayList<Integer> contactList = new ArrayList<Integer>();
		for (Favorite fav: favList) {
			switch (fav.getType()) {
				case "1":
					contactList.add(fav.getCollectedID());
					break;
				case "2":
					DepartmentList.add(fav.getCollectedID());
					break;
				case "3":
					groupIds.add(fav.getCollectedID());
					break;
			}
		}

		ArrayList<ArrayList<Organization>> adapterDepList = new ArrayList<ArrayList<Organization>>();
		ArrayList<ArrayList<Organization>> adapterGroupList = new ArrayList<ArrayList<Organization>>();
		ArrayList<ArrayList<Contact>> adapterUserList = new ArrayList<ArrayList<Contact>>();
		// Each call appends exactly one list to each of the three outputs, so the i-th entry of
		// each belongs to groupList.get(i).
		for (FavoriteGroup g: groupList) {
			getChildFavorites(g, adapterDepList, adapterGroupList, adapterUserList);
		}

		m_FavoriteAdapter = new FavoriteAdapter(adapterDepList, adapterGroupList, adapterUserList, groupList, m_Controller);
		m_FavoriteListView.setAdapter(m_FavoriteAdapter);

	}


	/**
	 * Resolves one favorite group's entries into organizations and contacts, appends them to the
	 * three shared lists, and stores department and user counts on the group object for the
	 * adapter.
	 */
	private void getChildFavorites(FavoriteGroup favGroup,  ArrayList<ArrayList<Organization>> allDeps, ArrayList<ArrayList<Organization>> allGroups, ArrayList<ArrayList<Contact>> allGroupUsers) {
		ArrayList<Favorite> subFavList = FavoriteDao.GetFavoritesByGroupId(favGroup.getId());

		ArrayList<Integer> DepartmentList = new ArrayList<Integer>();
		ArrayList<Integer> groupIds = new ArrayList<Integer>();
		ArrayList<Integer> contactList = new ArrayList<Integer>();
		// Type codes: "1" contact, "2" department, "3" organization group; the switch ignores any
		// other type string.
		for (Favorite fav: subFavList) {
			switch (fav.getType()) {
				case "1":
					contactList.add(fav.getCollectedID());
					break;
				case "2":
					DepartmentList.add(fav.getCollectedID());
					break;
				case "3":
					groupIds.add(fav.getCollectedID());
					break;
			}
		}

		// Departments and groups both resolve through OrganizationDao; only the split into two id
		// lists keeps them apart for the adapter.
		ArrayList<Organization> depList = OrganizationDao.GetOrganizationsByIds(DepartmentList);
		ArrayList<Organization> groupList =  OrganizationDao.GetOrganizationsByIds(groupIds);
		ArrayList<Contact> users = ContactDao.GetContactsByIds(contactList);

		allDeps.add(depList);
		allGroups.add(groupList);
		allGroupUsers.add(users);
		// Counts are taken from the resolved lists, not from the favorite rows, so they follow
		// what the DAOs return; group-type organizations are counted in neither.
		favGroup.setDeptCount(depList.size());
		favGroup.setUserCount(users.size());
	}


	private void initFavoriteListViewListener() {



		// 监听长按 进行删除和移动
		m_FavoriteListView.setOnItemLongClickListener(new ExpandableListView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent,
										   View view, int position, final long id) {

				// The flat position covers group and child rows alike; converting it to a packed
				// position yields the group index even when a child row was pressed.
				long packedPosition = ((ExpandableListView)parent).getExpandableListPosition(position);
				int posiGroup = ExpandableListView.getPackedPositionGroup(packedPosition);

				FavoriteGroup groupData = (FavoriteGroup) m_FavoriteAdapter.getGroup(posiGroup);
				// One-element arrays let the branches below assign values that the inner dialog
				// listener, which can only capture final locals, still reads.
				final int[] collectObj = new int[1];
				final boolean[] isFavGroupObject = new boolean[1];
				// The row kind is read from the id argument, while the group and child indexes
				// come from packedPosition.
				int type = ExpandableListView.getPackedPositionType(id);
				if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP){
					isFavGroupObject[0] = true;
					// For a group row the target is the group's own id; a null group yields 0.
					collectObj[0] = (groupData != null ? groupData.getId() : 0);
				}else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
					int pos = ExpandableListView.getPackedPositionChild(packedPosition);
					// Child rows are told apart by adapter type because departments, groups and
					// contacts share one child index range under a group.
					FavoriteAdapter.ObjectType Ctype = m_FavoriteAdapter.getTypeByPosition(posiGroup, pos);
					switch (Ctype) {
						case Department:
						case Group:
							Organization org = (Organization) m_FavoriteAdapter.getChild(posiGroup, pos);
							collectObj[0] = (org != null ? org.getId() : 0);
							break;
						case Contact:
							Contact user = (Contact) m_FavoriteAdapter.getChild(posiGroup, pos);
							collectObj[0] = (user != null ? user.getId() : 0);
							break;
						default:
					}
				}

				// Deleting and reordering an entry are scoped by the id of the group that holds
				// it.
				final int favGroupId = groupData != null ? groupData.getId() : 0;

				final String favoriteGroupName = groupData != null ? groupData.getName() : null;
				final AlertDialog.Builder dialog = new AlertDialog.Builder(Util
						.getContext());
				dialog.setTitle("收藏菜单");
				String[] menuItems = null;

				if(isFavGroupObject[0]){
					// Only group rows get the rename item, so which equals 5 only when
					// isFavGroupObject is set.
					menuItems = new String[] { "删除该收藏","移到最前","上移","下移","移到最后","重命名" };
				}else{

					menuItems = new String[] { "删除该收藏","移到最前","上移","下移","移到最后"};
				}

				dialog.setItems(menuItems, new DialogInterface.OnClickListener() {
					@SuppressWarnings("deprecation")
					@Override
					public void onClick(DialogInterface dialog1, int which) {


						boolean isClose = false;
						// Index 0 deletes; indexes 1 to 4 pass Move codes 0 to 3 in label order,
						// e.g. the third label (which 2) passes 1.
						switch (which) {
							case 0:
								if (isFavGroupObject[0]) {

									// Group ids 1 and 2 are the built-in groups and get an alert
									// instead of a delete; Refresh still runs afterwards.
									if (favGroupId==1 ) {
										Util.Alert("默认收藏组不允许移除","");
									}else if(favGroupId ==2){
										Util.Alert("默认客户组不允许移除","");
									}else{
										// collectObj[0] equals favGroupId here, since both come
										// from groupData.
										FavoriteGroupDao.delete(collectObj[0]);
									}

								} else {
									FavoriteDao.DeleteById(collectObj[0],favGroupId);
								}
								break;

							case 1:
								if (isFavGroupObject[0]) {
									FavoriteGroupDao.Move(collectObj[0], 0, FavoriteGroup.INERT_GROUP_TYPE);
								} else {
									FavoriteDao.Move(collectObj[0],favGroupId, 0);
								}
								break;
							case 2:
								if (isFavGroupObject[0]) {
									FavoriteGroupDao.Move(collectObj[0], 1, FavoriteGroup.INERT_GROUP_TYPE);
								} else {
									FavoriteDao.Move(collectObj[0],favGroupId, 1);
								}
								break;
							case 3:
								if (isFavGroupObject[0]) {

									FavoriteGroupDao.Move(collectObj[0], 2, FavoriteGroup.INERT_GROUP_TYPE);
								} else {
									FavoriteDao.Move(collectObj[0],favGroupId, 2);
								}
								break;
							case 4:
								if (isFavGroupObject[0]) {
									FavoriteGroupDao.Move(collectObj[0], 3, FavoriteGroup.INERT_GROUP_TYPE);
								} else {
									FavoriteDao.Move(collectObj[0],favGroupId, 3);
								}
								break;
							case 5:
								final AlertDialog.Builder dialog = new AlertDialog.Builder(Util.getContext());
								dialog.setTitle("群组名称");

								final EditText editText = new EditText(Util.getContext());
								dialog.setView(editText);
								editText.setText(favoriteGroupName);

								dialog.setPositiveButton("确定",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog,
																int which) {
												String name = editText.getText().toString();
												FavoriteGroupDao.UpdateFavoriteGroupName(favGroupId, name);
												// The name is also set on the in-memory group so
												// notifyDataSetChanged shows it without a full
												// Refresh.
												groupData.setName(name);
												m_FavoriteAdapter.notifyDataSetChanged();
											}
										});
								dialog.setNegativeButton("取消", null);
								dialog.create().show();
								// Marks the rename path: the list is left as it is now, and the
								// new name appears only once the nested dialog is confirmed.
								isClose = true;
								break;
						}
						if(isClose) {
							dialog.create().dismiss();
						}else{
							// Every other choice, including a refused delete, rebuilds the adapter
							// from the database.
							Refresh();
						}
					}
				});
				dialog.create().show();
				return true;
			}
		});



	}


	@Override
	public void UpdateTitle(String title) {
		// The right title button is relabelled and wired to the same add-group dialog as the add
		// button in the layout.
		Button btn = (Button)findViewById(R.id.button_mm_title_right);
		btn.setText("详情");
		btn.setVisibility(View.VISIBLE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FavoriteGroupManage.ShowAddGroup(m_Controller, "新建收藏组", FavoriteGroup.INERT_GROUP_TYPE);
			}
		});
		super.UpdateTitle(title);
	}


	/**
	 * Builds a focusable popup, 100 by 28 dp, whose add item opens the add-group dialog.
	 */
	private void CreatePopupMenus() {
		View view = Inflate(R.layout.menu_favorite);

		m_popupMenus = new PopupWindow(view, Util
				.getDipPx(100), Util.getDipPx(28), true);

		m_popupMenus.setAnimationStyle(R.style.AnimationMenuTitle);

		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Any touch on the popup content dismisses it and clears the field; returning
				// false lets the touch continue to child views such as the add item.
				if (m_popupMenus != null && m_popupMenus.isShowing()) {
					m_popupMenus.dismiss();
					m_popupMenus = null;
				}
				return false;
			}
		});

		view.findViewById(R.id.menu_favorite_add).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						FavoriteGroupManage.ShowAddGroup(m_Controller, "新建收藏组", FavoriteGroup.INERT_GROUP_TYPE);
						m_popupMenus.dismiss();
					}
				});

	}

	@Override
	public void EventReceived(Object sender, EventArgs e) {
		// Only the FavoriteChanged source triggers a rebuild; other senders are ignored.
		if(sender == UiEventManager.FavoriteChanged){
			Refresh();
		}
	}

}
