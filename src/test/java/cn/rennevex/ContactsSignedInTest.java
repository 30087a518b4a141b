package cn.rennevex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.activity.ContactDetailActivity;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.Util;
import cn.rennevex.vp.SoftPhone;
import cn.rennevex.control.NavigationController;
import cn.rennevex.view.DeptView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.DevicesView;
import cn.rennevex.view.OrganizationView;
import cn.rennevex.view.MainOrganizationView;

import im.TagType;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.ContactHandlers;
import standin.StandInServer;

/** The contact jobs that go through the stand-in server, from the app's start, signed in as zhangsan (101). */
@RunWith(RobolectricTestRunner.class)
public class ContactsSignedInTest {
    /** The stand-in server; its ports (HTTP, mail, friend circle) are fixed, so wait while another test run on this machine holds one. */
    static StandInServer Server() throws Exception {
        for (int i = 0; ; i++) {
            try {
                return AppDriver.StartServer();
            } catch (java.io.IOException e) {
                if (i == 300)
                    throw e;
                Thread.sleep(500);
            }
        }
    }

    /** The app's state outlives a test in this process: start signed out, as after a logout. */
    @Before
    public void SignedOut() throws Exception {
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
        // an update an earlier test's session left half done holds the next one back (10 s, and
        // then only on the next Start): the org data would not come
        java.lang.reflect.Field status = UpdateManager.class.getDeclaredField("m_Status");
        status.setAccessible(true);
        status.set(UpdateManager.Instance(), UpdateManager.Status.Init);
    }

    @After
    public void Close() throws Exception {
        SoftPhone.Instance().Logout(); // a registered soft phone would take the next test's calls
        AppDriver.CloseAll();
        SignedOut();
    }

    Activity SignIn(StandInServer server) throws Exception {
        Activity login = AppDriver.SignIn(server, server.seed.users.get(0));
        // Main builds its pages from the update log's App_Config rows, so it opens once they are in
        assertTrue("org data", AppDriver.WaitFor(() -> !OrganizationDao.getOrganizationsByParentId(8000, false, false).isEmpty(), 15000));
        assertTrue("main", AppDriver.WaitFor(() -> shadowOf(login).peekNextStartedActivity() != null
                || shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 15000));
        return AppDriver.Next(login);
    }

    static <T> T Find(View root, Class<T> type) {
        return type.cast(AppDriver.Find(root, type::isInstance));
    }

    static List<String> Rows(ListView list) {
        List<String> rows = new ArrayList<>();
        Adapter a = list.getAdapter();
        for (int i = 0; a != null && i < a.getCount(); i++) {
            Object o = a.getItem(i);
            rows.add(o instanceof Contact ? ((Contact) o).getName() : ((Organization) o).getName());
        }
        return rows;
    }

    /** Taps the list's row on its name, as the user does: the nearest view around the name that takes a tap. */
    static void Tap(ListView list, String name) {
        int i = Rows(list).indexOf(name);
        assertTrue(name, i >= 0);
        ClickText(list.getAdapter().getView(i, null, list), name);
    }

    /** Main's 通讯录 tab shown, with its pages laid out. */
    static MainOrganizationView ShowContacts(Main main) throws Exception {
        NavigationController nc = main.getOrganizationNavigation();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount() && !nc.isShown(); i++)
            tabs.setCurrentTab(i);
        MainOrganizationView tab = Find(nc, MainOrganizationView.class);
        View pager = tab.findViewById(R.id.tabPager);
        assertTrue("pages laid out", AppDriver.WaitFor(() -> Find(pager, DeptView.class) != null && pager.getWidth() > 0, 5000));
        return tab;
    }


    /** The view on top of the navigation's stack. */
    static View Top(NavigationController nc) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<NavigationController.ViewItem> views = nc.getSubViews();
        return views.get(views.size() - 1).View;
    }

    /** Taps the text's row, as the user does: the nearest view that takes a tap. */
    static void ClickText(View root, String text) {
        View v = FindText(root, text);
        assertNotNull(text, v);
        while (!v.hasOnClickListeners())
            v = (View) v.getParent();
        v.performClick();
    }

    static View FindText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = FindText(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps a row of the people picker (OrganizationChoiceView) on its name: a department opens, a person is (un)ticked. */
    public static void TapChoice(View root, String name) {
        ListView list = root.findViewById(R.id.ListView_Organization);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.TextView_name_choice);
            if (text != null && name.equals(text.getText().toString())) {
                ClickText(row, name);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /** The favourite groups (收藏组) with their people, as FavoriteGroupView lists them. */
    static List<String> Groups(View favorites) {
        android.widget.ExpandableListAdapter a = ((android.widget.ExpandableListView) favorites.findViewById(R.id.groupFavoriteList)).getExpandableListAdapter();
        List<String> rows = new ArrayList<>();
        for (int g = 0; g < a.getGroupCount(); g++) {
            StringBuilder row = new StringBuilder(((cn.rennevex.model.FavoriteGroup) a.getGroup(g)).getName());
            for (int c = 0; c < a.getChildrenCount(g); c++) {
                Object o = a.getChild(g, c);
                row.append(c == 0 ? ": " : ",").append(o instanceof Contact ? ((Contact) o).getName() : ((Organization) o).getName());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    /** 工作 → 我的收藏, its 收藏 page shown: the favourites' manage view. */
    static View MyFavorites(Main main) throws Exception {
        NavigationController office = main.getOfficeNavigation();
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        assertTrue("office apps", AppDriver.WaitFor(() -> {
            for (int i = 0; i < tabs.getTabWidget().getTabCount() && !office.isAttachedToWindow(); i++)
                tabs.setCurrentTab(i); // 工作
            android.widget.GridView g = Find(office, android.widget.GridView.class);
            return g != null && g.getAdapter() != null && g.getAdapter().getCount() > 0;
        }, 15000));
        android.widget.GridView grid = Find(office, android.widget.GridView.class);
        int app = -1;
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            if ("我的收藏".equals(((im.AppItem) grid.getAdapter().getItem(i)).getDisplayName()))
                app = i;
        grid.performItemClick(null, app, app);
        View manage = Top(office);
        manage.findViewById(R.id.button_favorite).performClick();
        return manage;
    }

    /**
     * 工作 → 我的收藏 → 收藏: a favourite group made with two people picked from the organisation,
     * one of them taken out again and the group renamed from its detail's 编辑, then deleted.
     */
    @Test
    public void favouriteGroupMadeEditedAndDeleted() throws Exception {
        try (StandInServer server = Server()) {
            Main main = (Main) SignIn(server);
            NavigationController office = main.getOfficeNavigation();
            View manage = MyFavorites(main);
            View favorites = Find(manage.findViewById(R.id.frameLayout_favorite), cn.rennevex.view.FavoriteGroupView.class);
            assertEquals(List.of("默认收藏组"), Groups(favorites));

            ClickText(manage, "新建收藏组");
            View form = Top(office);
            Find(form, android.widget.EditText.class).setText("项目组");
            ClickText(form, "添加人员");
            TapChoice(Top(office), "研发部");
            View dept = Top(office);
            TapChoice(dept, "李四");
            TapChoice(dept, "周八");
            dept.findViewById(R.id.button_mm_title_right).performClick();
            assertTrue(Top(office) == form);
            assertNotNull("2 picked", FindText(form, "继续添加  已选择2人"));
            ClickText(form, "保存");
            assertTrue(Top(office) == manage);
            assertEquals(List.of("默认收藏组", "项目组: 李四,周八"), Groups(favorites));

            // its detail (the group's picture): 编辑 takes 李四 out and renames it
            android.widget.ExpandableListView groups = favorites.findViewById(R.id.groupFavoriteList);
            groups.getExpandableListAdapter().getGroupView(1, false, null, groups).findViewById(R.id.imageView_avaya).performClick();
            View detail = Top(office);
            assertNotNull("member", FindText(detail, "李四"));
            assertNotNull("member", FindText(detail, "周八"));
            ClickText(detail, "编辑");
            form = Top(office);
            android.widget.EditText name = Find(form, android.widget.EditText.class);
            name.setText("核心组");
            ClickText(form, "继续添加  已选择2人");
            TapChoice(Top(office), "研发部");
            TapChoice(Top(office), "李四");
            Top(office).findViewById(R.id.button_mm_title_right).performClick();
            ClickText(form, "保存");
            assertTrue(Top(office) == detail);
            assertEquals(List.of("默认收藏组", "核心组: 周八"), Groups(favorites));
            assertTrue("member left", FindText(detail, "李四") == null && FindText(detail, "周八") != null);

            // 删除, confirmed
            ClickText(detail, "删除");
            ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            AppDriver.WaitFor(() -> false, 100);
            assertEquals(List.of("默认收藏组"), Groups(favorites));
        }
    }

    /**
     * 通讯录 → 研发部 → 详情 → 收藏: saved as the form opens, into its preselected first group
     * (默认收藏组), where 我的收藏 lists it.
     */
    @Test
    public void departmentSavedToTheFirstFavouriteGroup() throws Exception {
        try (StandInServer server = Server()) {
            Main main = (Main) SignIn(server);
            Tap(Find(Find(ShowContacts(main).findViewById(R.id.tabPager), DeptView.class), ListView.class), "研发部");
            NavigationController nc = main.getOrganizationNavigation();
            Top(nc).findViewById(R.id.button_mm_title_right).performClick(); // 详情
            View detail = Top(nc);
            ClickText(detail, "收藏");
            ClickText(Top(nc), "保存");
            assertTrue(Top(nc) == detail);
            View manage = MyFavorites(main);
            assertEquals(List.of("默认收藏组: 研发部"), Groups(Find(manage.findViewById(R.id.frameLayout_favorite), cn.rennevex.view.FavoriteGroupView.class)));
        }
    }

    /**
     * The contact jobs on one sign-in: the Organization tab (across the screen, once), a department, a
     * person's detail with call, a mail and a chat, following them, a search by name and pinyin
     * initials, and the Customer tab's customers.
     */
    @Test
    public void contactJobsAfterSignIn() throws Exception {
        try (StandInServer server = Server()) {
            Activity main = SignIn(server);
            // the Organization tab lists the seed's departments, once, across the screen; one opens with its people
            MainOrganizationView tab = ShowContacts((Main) main);
            View pager = tab.findViewById(R.id.tabPager);
            ListView list = Find(Find(pager, DeptView.class), ListView.class);
            assertEquals(List.of("总经理办公室", "研发部", "市场部"), Rows(list));
            assertEquals(pager.getWidth(), list.getWidth());
            assertEquals(View.GONE, tab.findViewById(R.id.layout_Search).getVisibility());
            Tap(list, "研发部");
            OrganizationView dept = Find(((Main) main).getOrganizationNavigation(), OrganizationView.class);
            assertNotNull("department opened", dept);
            ListView people = Find(dept, ListView.class);
            assertEquals(List.of("软件组", "李四", "周八"), Rows(people));

            // a person's detail: call and mail
            // (opening a detail also starts a log download; a detail opened while that holds the
            // database finds no contact and shows nothing, so the user taps again)
            Activity detail = null;
            for (int i = 0; i < 10 && (detail == null || !"李四".equals(((TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString())); i++) {
                if (detail != null)
                    detail.finish();
                AppDriver.WaitFor(() -> UpdateManager.Instance().GetStatus() == UpdateManager.Status.Init, 5000);
                Tap(people, "李四");
                detail = AppDriver.Next(main);
                assertTrue(detail instanceof ContactDetailActivity);
            }
            assertEquals("李四", ((TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString());
            ((ViewGroup) detail.findViewById(R.id.ll_contact_phone)).getChildAt(0).performClick();
            Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals("tel:13800000102", call.getDataString());
            ((ViewGroup) detail.findViewById(R.id.ll_contact_email)).getChildAt(0).performClick();
            Intent mail = shadowOf(detail).getNextStartedActivity();
            // the seed's mail app gives the built-in client an account: its compose opens to 李四
            assertEquals(com.melletix.k9.activity.MessageCompose.class.getName(), mail.getComponent().getClassName());
            List<com.melletix.k9.mail.Address> to = mail.getParcelableArrayListExtra(com.melletix.k9.activity.MessageCompose.EXTRA_TO);
            assertEquals("lisi@example.cn", to.get(0).getAddress());

            // follow (关注) the person: kept by the server, back through the personal data log; unfollow
            detail.findViewById(R.id.ild_collect).performClick();
            assertTrue("followed", AppDriver.WaitFor(() -> FavoriteDao.getFavorite("102", TagType.Contact) != null, 10000));
            detail.findViewById(R.id.ild_collect).performClick();
            assertTrue("unfollowed", AppDriver.WaitFor(() -> FavoriteDao.getFavorite("102", TagType.Contact) == null, 10000));
            assertTrue(ContactHandlers.Of(server.im).favorites.get(101).isEmpty());

            // 发消息: the chat tab opens a conversation with 李四
            detail.findViewById(R.id.ild_send_message).performClick();
            List<NavigationController.ViewItem> chats = MessageListView.GetMessageNavigation().getSubViews();
            NavigationController.ViewItem chat = chats.get(chats.size() - 1);
            assertTrue(chat.View instanceof MessageView);
            assertEquals("李四", chat.Title);
            assertEquals(List.of(101L, 102L), ((MessageView) chat.View).getParticipants());
            assertTrue(detail.isFinishing());
            android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
            assertTrue("the chat tab shown", ((Main) main).getPageViews().get(tabs.getCurrentTab()).getController() == MessageListView.GetMessageNavigation());

            // the search box finds people by name and by the initials of their names' pinyin, in place of the tabs
            android.widget.EditText search = Find(Find(tab, cn.rennevex.control.SearchControlView.class), android.widget.EditText.class);
            ListView found = Find(Find(tab.findViewById(R.id.layout_Search), DeptView.class), ListView.class);
            search.setText("王五");
            assertEquals(List.of("王五"), Rows(found));
            assertEquals(View.GONE, tab.findViewById(R.id.customer_tab_pager).getVisibility());
            search.setText("zs");
            assertEquals(List.of("张三"), Rows(found));
            search.setText("");

            // the Customer tab: the seed's customers under their region
            ((androidx.viewpager.widget.ViewPager) pager).setCurrentItem(3);
            DeptView customers = (DeptView) AppDriver.OrganizationPage(tab, "mDeptView");
            Tap(Find(customers, ListView.class), "华东客户");
            assertEquals(List.of("陈建国", "刘芳"), Rows(Find(Top(((Main) main).getOrganizationNavigation()), ListView.class)));
        }
    }

    /** A sign-in request as another of zhangsan's devices (a PC) sends it, on its own connection. */
    static java.net.Socket SignInElsewhere(StandInServer server, String uid) throws Exception {
        java.net.Socket pc = new java.net.Socket(java.net.InetAddress.getLoopbackAddress(), server.im.getPort());
        im.LoginImRequest login = new im.LoginImRequest();
        login.user = server.seed.users.get(0).account;
        login.password = server.seed.users.get(0).password;
        login.uid = uid;
        login.deviceType = String.valueOf(im.DeviceType.PC.getValue());
        im.RequestMessageHeader header = new im.RequestMessageHeader();
        header.setType(im.MessageType.LoginIm);
        header.setId(1);
        pc.getOutputStream().write(standin.ImServer.Frame(cn.rennevex.im.ImSession.REQUEST_FLAG, header, login));
        return pc;
    }

    /** Picks the item of a device's menu (a long press on its row). */
    static void DeviceMenu(ListView rows, String uid, String item) {
        for (int i = 0; i < rows.getAdapter().getCount(); i++)
            if (((im.DeviceInfo) rows.getAdapter().getItem(i)).uid.equals(uid))
                rows.getAdapter().getView(i, null, rows).performLongClick();
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview);
        int at = -1;
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (item.equals(menu.getAdapter().getItem(i)))
                at = i;
        menu.performItemClick(null, at, at);
    }

    /**
     * 通讯录 → 常用联系人 → 我的设备: the own devices fetched when shown, another one that signs in
     * pushed to the list, and that one locked and logged off from its menu.
     */
    @Test
    public void ownDevicesListedAndOneLockedAndLoggedOff() throws Exception {
        try (StandInServer server = Server()) {
            Main main = (Main) SignIn(server);
            MainOrganizationView tab = ShowContacts(main);
            ((androidx.viewpager.widget.ViewPager) tab.findViewById(R.id.tabPager)).setCurrentItem(1);
            DevicesView devices = Find(AppDriver.OrganizationPage(tab, "mCommonGroupView"), DevicesView.class);
            TextView online = devices.findViewById(R.id.textView_common_item_title_right);
            ListView rows = devices.findViewById(R.id.listView_contact_groups);
            assertTrue("this device", AppDriver.WaitFor(() -> "1/1".equals(online.getText().toString()), 10000));
            assertEquals(ClientConfigDao.GetUniqueId(), ((im.DeviceInfo) rows.getAdapter().getItem(0)).uid);

            try (java.net.Socket pc = SignInElsewhere(server, "pc-1")) {
                assertTrue("the PC", AppDriver.WaitFor(() -> "2/2".equals(online.getText().toString()), 10000));
                ContactHandlers.Device device = ContactHandlers.Of(server.im).devices.get("zhangsan").get("pc-1");
                DeviceMenu(rows, "pc-1", "锁定");
                assertTrue("locked", AppDriver.WaitFor(() -> device.locked, 10000));
                DeviceMenu(rows, "pc-1", "注销");
                assertTrue("logged off", AppDriver.WaitFor(() -> "1/2".equals(online.getText().toString()), 10000));
                assertEquals(2, rows.getAdapter().getCount());
            }
        }
    }

    /**
     * 我的: the own avatar picked from the gallery, clipped and seen by the server; and a person
     * the server renamed shows renamed after 立即同步 (the update log's next version).
     */
    @Test
    public void avatarAndRenameSyncedFromTheSettings() throws Exception {
        try (StandInServer server = Server()) {
            Main main = (Main) SignIn(server);
            View me = main.getSettingNavigation().getSubViews().get(0).View;
            me.findViewById(R.id.include_setting_contact_head).performClick();
            Activity personal = AppDriver.Next(main);
            personal.findViewById(R.id.rl_user_setting).performClick();
            ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview);
            assertTrue("both items shown", AppDriver.WaitFor(() -> menu.getChildCount() == 2, 2000));
            assertEquals("拍摄照片", ((TextView) menu.getChildAt(1)).getText().toString());
            menu.performItemClick(null, 0, 0); // 相册选择
            Intent pick = shadowOf(personal).getNextStartedActivity();
            File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
            android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888)
                    .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, new java.io.FileOutputStream(photo));
            shadowOf(personal).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
            assertTrue("clip shown", AppDriver.WaitFor(() -> cn.rennevex.view.ClipImageControl.m_ClipImageView.getWidth() > 0, 5000));
            personal.findViewById(R.id.btn_no_all).performClick(); // the clip confirmed
            ContactHandlers state = ContactHandlers.Of(server.im);
            assertTrue("avatar", AppDriver.WaitFor(() -> state.avatars.containsKey(101), 10000));
            assertArrayEquals(Files.readAllBytes(new File(Util.getCurrentEnterprisePath("avatar.jpg")).toPath()), state.avatars.get(101));
            personal.finish();

            // the administrator renames 李四; the user syncs now from 设置 → 同步设置
            state.Rename(102, "李思远");
            me.findViewById(R.id.include_setting_setting).performClick();
            Activity settings = AppDriver.Next(main);
            settings.findViewById(R.id.ll_synchronized_setting).performClick();
            Activity sync = AppDriver.Next(settings);
            sync.findViewById(R.id.tv_immediately).performClick();
            assertTrue("synced", AppDriver.WaitFor(() -> "李思远".equals(cn.rennevex.dao.ContactDao.getContact(102).getName()), 10000));
            MainOrganizationView tab = ShowContacts(main);
            Tap(Find(Find(tab.findViewById(R.id.tabPager), DeptView.class), ListView.class), "研发部");
            ListView people = Find(Find(main.getOrganizationNavigation(), OrganizationView.class), ListView.class);
            assertEquals(List.of("软件组", "李思远", "周八"), Rows(people));
        }
    }

    /** 电话: a number typed on the keypad is called, hung up, and listed in the call history. */
    @Test
    public void aDialledNumberIsInCallHistory() throws Exception {
        try (StandInServer server = Server()) {
            Main main = (Main) SignIn(server);
            assertTrue("soft phone registered", AppDriver.WaitFor(() -> SoftPhone.Instance().IsRegistered(), 10000));
            NavigationController phone = main.getMeetingNavigation();
            View calls = phone.getSubViews().get(0).View;
            AppDriver.WaitFor(() -> false, 600); // the keypad button ignores taps in its first 500 ms
            calls.findViewById(R.id.imgBtn_meeting_dial).performClick();
            View keypad = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            for (int id : new int[]{R.id.button_num1, R.id.button_num0, R.id.button_num8, R.id.button_num6})
                keypad.findViewById(id).performClick();
            keypad.findViewById(R.id.button_dial_call).performClick();
            assertEquals(1, SoftPhone.Instance().GetCurrentCalls().size());
            View call = phone.getSubViews().get(phone.getSubViews().size() - 1).View;
            call.findViewById(R.id.imageButton_meeting_user_call).performClick(); // hang up
            assertTrue(AppDriver.WaitFor(() -> SoftPhone.Instance().GetCurrentCalls().isEmpty(), 5000));
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2)); // the call screen closes
            assertEquals(1, phone.getSubViews().size());
            calls.findViewById(R.id.imgBtn_meeting_del_search).performClick(); // the typed number cleared: the history shows
            ListView history = calls.findViewById(R.id.listView_meeting);
            assertEquals(1, history.getAdapter().getCount());
            View row = history.getAdapter().getView(0, null, history);
            assertEquals("1086", ((TextView) row.findViewById(R.id.textView_meeting_title)).getText().toString());
        }
    }
}
