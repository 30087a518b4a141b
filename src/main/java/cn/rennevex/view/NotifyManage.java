/*
 * Entry point that builds a channel's notice list and shows it on the given navigation controller.
 */
package cn.rennevex.view;

import cn.rennevex.control.NavigationController;

public class NotifyManage {
	public static void ShowUI(String title, String channel, NavigationController controller) {
		NotifyItemView notifyItemView = new NotifyItemView(title, channel, controller);
		notifyItemView.Show();
	}
}
