/*
 * Builds two navigation screens, one to create a favorite group and one to edit it, each with a
 * title row, a name field, an insert-position list built from the groups of the same type, a
 * participant picker button and a save button. Both screens keep the chosen ids in the static
 * favoriteParticipants list: the picker callbacks replace it and the save handlers read it, so
 * only one such screen should be active at a time. Saving checks the name, writes the group
 * through FavoriteGroupDao, stores participants through FavoriteDao, fires FavoriteChanged and
 * pops the screen.
 */
package cn.rennevex.view;

import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.Section;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.Organization;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupManage {

	/**
	 * Shared participant ids: ShowAddGroup resets this to an empty list, ShowEditGroup sets it to
	 * the caller's list, and each picker callback replaces it with the new selection.
	 */
	private static List<Long> favoriteParticipants;
	/**
	 * Set only by ShowEditGroup; its save handler calls it with the edited name.
	 */
	private static ITitleCallBack m_TitleCallBack;

	/**
	 * Pushes the create screen for groupType, starting with no participants selected.
	 */
	public static void ShowAddGroup(final NavigationController controller,String title,final int groupType) {
		favoriteParticipants = new ArrayList<Long>();
		EditTable table = new EditTable(Util.getContext());
		CellInfo cell;

		Section section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Group);
		cell.setTitle(title);

		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.EditText);
		cell.setTitle("名称");
		final CellInfo editCell = cell;

		section = table.AddSection();
		section.Header = "插入位置";
		section.DisplayHeader = true;
		// Kept in a final local so the save handler reads whichever position is selected at click
		// time.
		final Section indexSection = section;
		List<FavoriteGroup> resultGroups = FavoriteGroupDao.GetFavGroupNameListForSpanner(groupType);
		// With no groups the insert position holds only the "last" cell.
		CellInfo lastCell = null;
		for (FavoriteGroup group : resultGroups) {
			cell = section.AddCell();
			lastCell = cell;
			cell.setType(CellType.WithList);
			cell.setTitle(String.format("%s 之前", group.getName()));

			// Each "before X" cell carries X's sort index, which becomes the new group's sort
			// index when that cell is chosen.
			cell.setIntValue(group.getSortIndex());
		}
		cell = section.AddCell();
		cell.setType(CellType.WithList);
		cell.setTitle("最后");
		// lastCell is set when the list is not empty; "last" then takes the final group's sort
		// index plus one, e.g. 7 when the last group has 6.
		if (lastCell != null) {
			cell.setIntValue(lastCell.getIntValue()+1);
		}
		// The "last" cell starts out marked as selected.
		cell.setBoolValue(true);

		// The "last" cell follows one cell per group, so its index equals the group count; three
		// groups put it at index 3.
		section.SelectedIndex = resultGroups.size();

		section = table.AddSection();
		section.Header = "选择人员";
		section.DisplayHeader = true;

		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Button);
		cell.setTitle("添加人员");

		final CellInfo userCell = cell;
		cell.setOnClick(new ButtonClickDelegate() {
			@Override
			public void ButtonClicked(final CellInfo cellInfo) {
				// INERT_GROUP_TYPE opens the inside-organization picker; any other type opens the
				// customer picker.
				if (groupType == FavoriteGroup.INERT_GROUP_TYPE) {
					OrgChoiceView(userCell, controller);
				} else {
					CustomerView(userCell, controller);
				}
			}
		});
		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Button);
		cell.setTitle("保存");

		cell.setOnClick(new ButtonClickDelegate() {
			@Override
			public void ButtonClicked(final CellInfo cellInfo) {
				String strName = editCell.getStringValue();
				if (strName == null || strName.length() == 0) {
					Util.Alert("名称不能为空", "操作提示");
					return;
				}
				int sortIndex = indexSection.GetCellAtIndex(indexSection.SelectedIndex).getIntValue();
				// A positive result is passed to insertFavorite as the group id for each
				// participant, so participants are only written once the group insert reports
				// success.
				int result = FavoriteGroupDao.insertFavoriteGroup(strName, sortIndex, groupType);

				// 保存收藏夹人员数据
				if (favoriteParticipants.size() > 0 && result > 0) {
					for (long userId : favoriteParticipants) {
						// Each long id is narrowed to int for the call.
						FavoriteDao.insertFavorite("1", (int)userId, result, true);
					}
				}
				UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
				controller.Pop();
			}

		});

		controller.Push(table, title);

	}

	/**
	 * Copies the caller's participant list and title callback into the static fields before
	 * building the screen; the screen is pushed only when this type has at least one group.
	 */
	static void ShowEditGroup(final NavigationController controller, String title, final FavoriteGroup favoriteGroup, List<Long> favoriteParticipants,
			final int groupType, ITitleCallBack titleCallBack) {
		FavoriteGroupManage.favoriteParticipants = favoriteParticipants;
		FavoriteGroupManage.m_TitleCallBack = titleCallBack;
		EditTable table = new EditTable(Util.getContext());
		CellInfo cell;

		Section section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Group);
		cell.setTitle(title);

		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.EditText);
		cell.setTitle("名称");
		cell.setStringValue(favoriteGroup.getName());

		final CellInfo editCell = cell;

		section = table.AddSection();
		section.Header = "插入位置";
		section.DisplayHeader = true;
		final Section indexSection = section;
		List<FavoriteGroup> resultGroups = FavoriteGroupDao.GetFavGroupNameListForSpanner(groupType);
		if (resultGroups.size() == 0) {
			return;
		}
		for (int i = 0; i < resultGroups.size(); i++) {

			cell = section.AddCell();
			cell.setType(CellType.WithList);
			cell.setTitle(String.format("%s 之前", resultGroups.get(i).getName()));

			cell.setIntValue(resultGroups.get(i).getSortIndex());
			// The group object is stored on the cell so the save handler can read the chosen
			// target position back from it.
			cell.setObject(resultGroups.get(i));

			// The row for the group being edited shows its plain name and starts selected, so
			// saving without changing the choice targets the group itself.
			if (favoriteGroup.getId() == resultGroups.get(i).getId()) {
				cell.setTitle(resultGroups.get(i).getName());
				cell.setBoolValue(true);
				section.SelectedIndex = i;
			}
		}

		section = table.AddSection();
		section.Header = "选择人员";
		section.DisplayHeader = true;

		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Button);
		// The button shows how many participants were passed in, for example "已选择2人" for two ids.
		cell.setTitle(String.format(" 继续添加  已选择%d人", FavoriteGroupManage.favoriteParticipants.size()));

		final CellInfo userCell = cell;
		cell.setOnClick(new ButtonClickDelegate() {
			@Override
			public void ButtonClicked(final CellInfo cellInfo) {
				if (groupType == FavoriteGroup.INERT_GROUP_TYPE) {
					OrgChoiceView(userCell, controller);
				} else {
					CustomerView(userCell, controller);
				}
			}
		});

		section = table.AddSection();
		cell = section.AddCell();
		cell.setType(CellType.Button);
		cell.setTitle("保存");

		cell.setOnClick(new ButtonClickDelegate() {
			@Override
			public void ButtonClicked(final CellInfo cellInfo) {
				String strName = editCell.getStringValue();
				if (strName == null || strName.length() == 0) {
					Util.Alert("名称不能为空", "操作提示");
					return;
				}

				// The group whose row is selected is handed to UpdateFavoriteGroup along with the
				// edited group.
				FavoriteGroup targetFavoriteGroup = (FavoriteGroup)indexSection.GetCellAtIndex(indexSection.SelectedIndex).getObject();
				String strName2 = editCell.getStringValue();
				if (strName2 == null || strName2.length() == 0) {
					Util.Alert("名称不能为空", "操作提示");
					return;
				}
				favoriteGroup.setName(strName2);
				// The caller's title is updated with the new name before the database update runs.
				FavoriteGroupManage.m_TitleCallBack.Title(strName2);
				int result = FavoriteGroupDao.UpdateFavoriteGroup(favoriteGroup, targetFavoriteGroup);
				// 保存收藏夹人员数据
				if (FavoriteGroupManage.favoriteParticipants.size() > 0 && result > 0) {
					// The whole participant list goes in one call, keyed by the edited group's id.
					FavoriteDao.UpdateFavorite("1", FavoriteGroupManage.favoriteParticipants, favoriteGroup.getId(), true);
				}
				UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
				controller.Pop();
			}

		});

		controller.Push(table, title);
	}

	/**
	 * Opens a multi-select customer picker seeded with the current ids; its callback replaces the
	 * shared list and retitles the button with the new count.
	 */
	private static void CustomerView(final CellInfo userCell, final NavigationController controller) {
		CustomerChoiceView cView = new CustomerChoiceView(true, favoriteParticipants, new CustomerChoiceView.ISelectedCallback() {
			@Override
			public void OnSelected(final String customerName, final List<Long> customerIds) {
				favoriteParticipants = customerIds;
				if (favoriteParticipants.size() > 0) {
					userCell.setTitle(String.format(" 继续添加  已选择%d人", favoriteParticipants.size()));
				} else {
					userCell.setTitle(String.format("选择客户", favoriteParticipants.size()));
				}
				userCell.Refresh();
			}
		});

		// The picker's title shows the current count when participants are already chosen.
		if (favoriteParticipants.size() > 0) {
			controller.Push(cView, String.format("已选%d人", favoriteParticipants.size()));
		} else {
			controller.Push(cView, "选择人员");
		}
	}

	/**
	 * Opens the inside-organization picker seeded with the current ids; its callback replaces the
	 * shared list and retitles the button the same way the customer picker does.
	 */
	private static void OrgChoiceView(final CellInfo userCell, final NavigationController controller) {
		controller.Push(new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, false, favoriteParticipants, new OrganizationChoiceView.ISelectedCallback() {
			@Override
			public void OnSelected(final List<Long> userIds) {
				favoriteParticipants = userIds;
				if (favoriteParticipants.size() > 0) {
					userCell.setTitle(String.format(" 继续添加  已选择%d人", favoriteParticipants.size()));
				} else {
					userCell.setTitle(String.format("添加人员", favoriteParticipants.size()));
				}
				userCell.Refresh();
			}
		}), "选择人员");
	}

	/**
	 * Lets the edit screen's caller receive the new group name when it is saved.
	 */
	public interface ITitleCallBack {
		void Title(String title);
	}
}
