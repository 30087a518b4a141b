/*
 * Queues a runnable through Util.runOnUiThread that fires updateLoginStatus, then refreshes the
 * network warning of any live MessageListView.
 */
package cn.rennevex.event;

import cn.rennevex.util.Util;
import cn.rennevex.view.MessageListView;

public class UpdateLoginStatusDelegate {
	public static void updateLoginStatus()
	{
		Util.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				UiEventManager.updateLoginStatus.Fire(EventArgs.Empty);
				if(MessageListView.getInstance() != null)
					MessageListView.getInstance().updateNetWarnStatus();
			}
		});
	}
}
