package cn.rennevex.activity;

import static cn.rennevex.activity.CameraActivityTest.Find;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TabHost;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.TabTitleControl;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.util.Util;
import cn.rennevex.view.FileManageView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

/**
 * Screens opened from where the app opens them, signed in as zhangsan: the chat tab, a colleague's
 * avatar full size, the chat's file picker. (The 组织 tab's search and the chat itself:
 * CameraActivityTest; the 应用 tab: OfficeJobsTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class StartScreensTest {
    @After
    public void close() {
        AppDriver.CloseAll();
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @Test
    public void screensOpenFromTheirStarters() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = (Main) FilesSignIn.ToMain(server);
            TabHost tabs = main.findViewById(android.R.id.tabhost);
            for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++)
                tabs.setCurrentTab(i);
            assertNotNull(Find(main.getMessageNavigation(), MessageListView.class));
            assertNotNull(Find(main.getOrganizationNavigation(), TabTitleControl.class));

            // the detail's avatar opens full size
            ContactDetailActivity detail = CameraActivityTest.OpenDetail(main, "李四");
            detail.findViewById(R.id.rv_contact_detail).performClick();
            Activity browse = AppDriver.Next(detail);
            assertTrue(browse instanceof BrowseImageActivity);
            assertNotNull(browse.findViewById(R.id.photoView));
            browse.finish();

            // the chat's 文件 opens the file picker, with its tabs
            MessageView chat = CameraActivityTest.OpenChat(main, "李四");
            CameraActivityTest.TapFunction(chat, "文件");
            FileManageView files = Find(main.getMessageNavigation(), FileManageView.class);
            assertNotNull(files);
            assertNotNull(Find(files, TabTitleControl.class));
            main.getMessageNavigation().Pop();
        }
    }
}
