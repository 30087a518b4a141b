/*
 * Builds and pushes a form table for saving an object into a favorite group: a position segment, a
 * single-choice list of the groups of the given type, and a save button. Saving inserts the
 * favorite and fires FavoriteChanged, so listening views such as the favorite group list refresh,
 * then closes the current screen.
 */
package cn.rennevex.view;

import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.Section;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.util.Util;

import java.util.List;

public class FavoriteManage {

	public static void ShowAddToFavorite(final int objectId, final String objectType, final NavigationController controller, int groupType){


		CellInfo group = new CellInfo();
		group.setType(CellType.Group);
		group.setTitle("添加收藏");
		final CellInfo positionCell;
		final Section category;
		Section txtSec = group.AddSection();
		txtSec.Header = "位置";
		txtSec.DisplayHeader = true;
		positionCell = txtSec.AddCell();
		positionCell.setType(CellType.WithSegment);
		positionCell.setTitle("位置");
		positionCell.getOptions().add("最前");
		positionCell.getOptions().add("最后");
		// Value 1 preselects the second option; save passes true to insertFavorite exactly when
		// the value is still 1.
		positionCell.setIntValue(1);

		Section selSec = group.AddSection();
		selSec.Header = "分类";
		selSec.DisplayHeader = true;

		// Captured by the save handler, whose SelectedIndex lookup relies on the cells being added
		// in this list's order.
		final List<FavoriteGroup> favGroups = FavoriteGroupDao.GetGroups(groupType);
		boolean isFirst = true;
		for (FavoriteGroup f : favGroups) {
			CellInfo willSelect = selSec.AddCell();
			// The first group starts selected, so saving without a choice targets index 0.
			if(isFirst){
				isFirst = false;
				willSelect.setBoolValue(true);
				selSec.SelectedIndex = 0;
			}
			willSelect.setType(CellType.WithList);
			willSelect.setTitle(f.getName());
			willSelect.setIntValue(f.getId());
		}
		category = selSec;
		Section saveSec = group.AddSection();
		CellInfo saveCell = saveSec.AddCell();
		saveCell.setType(CellType.Button);
		saveCell.setTitle("保存");
		saveCell.setOnClick(new ButtonClickDelegate() {
			public void ButtonClicked(CellInfo sender) {
				// With no groups there is nothing to select, so save does nothing instead of
				// indexing an empty list.
				if (favGroups.isEmpty()) {
					return;
				}
				FavoriteGroup g = favGroups.get(category.SelectedIndex);
				FavoriteDao.insertFavorite(objectType, objectId, g.getId(), positionCell.getIntValue() == 1);
				UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
				Util.Alert("保存成功", "");
				// A running NavigationActivity is finished in preference to popping the
				// controller; if neither exists the form stays open.
				if(NavigationActivity.Instance()!= null){
					NavigationActivity.Instance().finish();
				}else if(controller != null){
					controller.Pop();
				}
			}
		});

		EditTable.CreateSubTable(group, controller);
	}
}
