package cn.rennevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TabHost;

import cn.rennevex.AppDriver;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.appstore.download.DownloadService;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.manager.WebAppJsInterface;
import cn.rennevex.update.UpdateManager;
import cn.rennevex.util.Util;

import im.AppItem;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

import standin.StandInServer;

/** The office jobs, each from the app's start, signed in as the seed's first user. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = OfficeJobsTest.RecordingWebView.class)
public class OfficeJobsTest {
    /** The app's state outlives a test in this process: each starts signed out, as after a logout. */
    @Before
    public void SignedOut() throws Exception {
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @After
    public void Close() throws Exception {
        AppDriver.CloseAll();
        SignedOut(); // and leaves no favourites' log position to the next class's server
    }

    static Main SignIn(StandInServer server) throws Exception {
        Main main = (Main) AppDriver.Next(AppDriver.SignIn(server, server.seed.users.get(0)));
        assertTrue("tabs built from the update log", AppDriver.WaitFor(() -> Tab(main, v -> v instanceof OfficeView) != null, 15000));
        return main;
    }

    /** Selects each tab in turn until one shows a view that matches; that view. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T Tab(Main main, Predicate<View> match) {
        TabHost tabs = main.findViewById(android.R.id.tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            View found = Find(tabs.getTabContentView(), match);
            if (found != null)
                return (T) found;
        }
        return null;
    }

    static View Find(View root, Predicate<View> match) {
        return AppDriver.Find(root, match);
    }

    public static List<String> AppNames(OfficeView office) {
        GridView grid = (GridView) ((ViewGroup) office.findViewById(R.id.Office_ScrollLayout)).getChildAt(0);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid != null && i < grid.getAdapter().getCount(); i++) // none while it redraws
            names.add(((AppItem) grid.getAdapter().getItem(i)).getDisplayName());
        return names;
    }

    /** Robolectric's WebView, keeping each address a web view was asked to load. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView {
        final List<String> loads = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            loads.add(url);
            super.loadUrl(url);
        }
    }

    /** The pages (not the javascript: calls) the web view was asked to load. */
    static List<String> Loaded(WebView web) {
        List<String> pages = new ArrayList<>();
        for (String url : ((RecordingWebView) Shadow.extract(web)).loads)
            if (!url.startsWith("javascript:"))
                pages.add(url);
        return pages;
    }

    static List<String> Scripts(WebView web) {
        List<String> scripts = new ArrayList<>(((RecordingWebView) Shadow.extract(web)).loads);
        scripts.removeAll(Loaded(web));
        return scripts;
    }

    /** The stand-in's HTTP side by its name (the hosts file of the run maps it). */
    static final String HTTP = "http://" + StandInServer.QUERY_HOST + ":" + StandInServer.QUERY_PORT;

    /** An address the app made for the stand-in's HTTP side (on 127.0.0.1), fetched from where it listens. */
    static String Get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("http://127.0.0.1:" + StandInServer.QUERY_PORT, HTTP)).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void appListTabShowsTheSeededApps() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            OfficeView office = Tab(SignIn(server), v -> v instanceof OfficeView);
            assertEquals(List.of("通知公告", "应用市场", "我的收藏", "网盘", "会议通知", "日程", "常用应用", "项目组", "组织架构", "邮件", "文件", "下载"), AppNames(office));
        }
    }

    @Test
    public void webTabOpensItsUrlWithTheVariablesFilled() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            WebBrowserView web = Tab(main, v -> v instanceof WebBrowserView);
            String url = "http://127.0.0.1:9080/web/portal.html?user=zhangsan&name=%E5%BC%A0%E4%B8%89&contactid=101";
            AppDriver.WaitFor(() -> web.getWebView() != null && Loaded(web.getWebView()).contains(url), 10000);
            assertEquals(List.of(url), Loaded(web.getWebView()));
            assertTrue(Get(url).contains("张三（zhangsan）"));
            // a download the page starts with no Content-Disposition is named from its address
            shadowOf(web.getWebView()).getDownloadListener().onDownloadStart(url, "", null, "text/html", 1);
            cn.rennevex.webfiledownloader.TasksManager tasks = cn.rennevex.webfiledownloader.TasksManager.getImpl();
            assertEquals("portal.html", tasks.get(tasks.getTaskCounts() - 1).getFileName());
        }
    }

    @Test
    public void appStoreOpensItsPageAndTakesTheCatalogue() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            OfficeView office = Tab(main, v -> v instanceof OfficeView);
            GridView grid = (GridView) ((ViewGroup) office.findViewById(R.id.Office_ScrollLayout)).getChildAt(0);
            grid.performItemClick(null, 1, 1); // 应用市场
            Activity store = AppDriver.Next(main);
            assertTrue(store instanceof WebViewActivity);
            WebView page = (WebView) Find(store.getWindow().getDecorView(), v -> v instanceof WebView);
            AppDriver.WaitFor(() -> !Loaded(page).isEmpty(), 10000);
            assertEquals(List.of("http://127.0.0.1:9080/appstore/index.html"), Loaded(page));
            // the download service that AppStoreManage binds, as the system creates it
            DownloadService service = Robolectric.setupService(DownloadService.class);
            shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                    new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
            // what the store's page does first: hand the catalogue to the bridge, which answers it
            WebAppJsInterface ecm = (WebAppJsInterface) shadowOf(page).getJavascriptInterface("ecm");
            ecm.setAppList(Get("http://127.0.0.1:9080/appstore/apps.json"));
            assertTrue(AppDriver.WaitFor(() -> Scripts(page).stream().anyMatch(js -> js.startsWith("javascript:sendAppListComplete(")), 5000));

            // a link that its config marks as an app's address (IsApp, IsUri) goes to the app that takes it, not the web view
            AppItem link = new AppItem();
            link.setType(im.AppType.App);
            link.setDisplayName("会议室");
            link.setAppParm(standin.ThriftJson.Encode(new com.google.gson.Gson().fromJson("{'thrift': 'im.Flow', 'value': {'steps': [{'actions': [{'actionId': 'Url', 'device': 'Common', 'parameters': [{'name': 'Url', 'values': [{'name': 'Url', 'content': 'room://open', 'extras': [{'name': 'IsApp', 'content': 'true'}, {'name': 'IsUri', 'content': 'true'}]}]}]}]}]}}", java.util.Map.class)));
            office.AppItemSelected(link);
            android.content.Intent[] opened = new android.content.Intent[1];
            assertTrue(AppDriver.WaitFor(() -> (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 5000));
            assertEquals(android.content.Intent.ACTION_VIEW, opened[0].getAction());
            assertTrue(opened[0].getDataString(), opened[0].getDataString().startsWith("room://open"));
        }
    }

    /** The office tab's grid of apps (its first page). */
    public static GridView Grid(OfficeView office) {
        return (GridView) ((ViewGroup) office.findViewById(R.id.Office_ScrollLayout)).getChildAt(0);
    }

    /** Opens the app store from the AppList tab; its page, with the download service bound as the system does. */
    static WebView OpenStore(Main main) throws Exception {
        DownloadService service = Robolectric.setupService(DownloadService.class);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        java.lang.reflect.Field store = AppStoreManage.class.getDeclaredField("g_Install");
        store.setAccessible(true);
        store.set(null, null); // the store binds its service when the app first makes it
        Grid(Tab(main, v -> v instanceof OfficeView)).performItemClick(null, 1, 1); // 应用市场
        Activity page = AppDriver.Next(main);
        return (WebView) Find(page.getWindow().getDecorView(), v -> v instanceof WebView);
    }

    @Test
    public void webAppFromTheStoreInstallsOpensAsksTheBridgeAndUninstalls() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            WebView page = OpenStore(main);
            OfficeView office = Tab(main, v -> v instanceof OfficeView);
            // the store's page hands the bridge its catalogue, then the user taps each app to install it
            WebAppJsInterface ecm = (WebAppJsInterface) shadowOf(page).getJavascriptInterface("ecm");
            String catalogue = Get("http://127.0.0.1:9080/appstore/apps.json");
            ecm.setAppList(catalogue);
            // the store unpacks the Cordova JS beside the web apps
            assertTrue(new java.io.File(Util.GetAppStoreSmallRoutine(), "cordova.js").isFile());
            for (com.google.gson.JsonElement app : com.google.gson.JsonParser.parseString(catalogue).getAsJsonObject().getAsJsonArray("data")) {
                ecm.downloadApp(app.toString()); // notes comes as a .rar, todo as a .zip
                String name = app.getAsJsonObject().get("appName").getAsString();
                assertTrue(name + " installed", AppDriver.WaitFor(() -> AppNames(Tab(main, v -> v instanceof OfficeView)).contains(name), 15000));
            }
            assertTrue(Scripts(page).contains("javascript:setAppStatus(\"notes\",4)"));
            java.io.File notes = new java.io.File(Util.GetAppStoreSmallRoutine(), "notes/index.html");
            assertTrue(new String(java.nio.file.Files.readAllBytes(notes.toPath()), StandardCharsets.UTF_8).contains("ecm.getUserInfo()"));
            assertTrue(new java.io.File(Util.GetAppStoreSmallRoutine(), "todo/index.html").isFile());

            // open it from the AppList tab: its page, from the unpacked files, asks the bridge who the user is
            office = Tab(main, v -> v instanceof OfficeView);
            Grid(office).performItemClick(null, AppNames(office).indexOf("便签"), 0);
            Activity app = AppDriver.Next(main);
            WebView web = (WebView) Find(app.getWindow().getDecorView(), v -> v instanceof WebView);
            AppDriver.WaitFor(() -> !Loaded(web).isEmpty(), 5000);
            assertEquals(List.of("file://" + Util.GetAppStoreSmallRoutine() + "/notes/index.html"), Loaded(web));
            ((WebAppJsInterface) shadowOf(web).getJavascriptInterface("ecm")).getUserInfo();
            assertTrue(AppDriver.WaitFor(() -> Scripts(web).stream().anyMatch(js -> js.startsWith("javascript:setUserInfo(") && js.contains("张三")), 5000));

            // uninstall: a long press on it, and yes
            office = Tab(main, v -> v instanceof OfficeView);
            GridView grid = Grid(office);
            int at = AppNames(office).indexOf("便签");
            grid.getOnItemLongClickListener().onItemLongClick(grid, null, at, at);
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppDriver.WaitFor(() -> !AppNames(Tab(main, v -> v instanceof OfficeView)).contains("便签"), 5000));
            assertTrue(!notes.getParentFile().exists());
        }
    }

    /** The view of this type under root (a screen's or a tab's navigation), waiting for it. */
    static <T extends View> T Await(View root, Class<T> type) throws Exception {
        AppDriver.WaitFor(() -> Find(root, type::isInstance) != null, 5000);
        return type.cast(Find(root, type::isInstance));
    }

    @Test
    public void serviceNumberFollowedItsMenuAnsweredAndUnfollowed() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            View contacts = main.getOrganizationNavigation();
            AppDriver.OrganizationPage(Await(contacts, MainOrganizationView.class), "mCommonGroupView").findViewById(R.id.layout_container_ServiceNumber).performClick();
            // 服务号 lists none followed; its + searches the ones not followed
            Await(contacts, ServiceNumberListView.class).findViewById(R.id.imageButton_title_right).performClick();
            android.widget.ListView found = (android.widget.ListView) Await(contacts, SearchServiceNumberListView.class).findViewById(R.id.listView_search_chat);
            assertTrue(AppDriver.WaitFor(() -> found.getAdapter().getCount() == 1, 5000));
            found.performItemClick(null, 0, 0); // 服务台
            Await(contacts, ServiceNumberInfoView.class).findViewById(R.id.btn_Attention).performClick();
            assertTrue("followed", AppDriver.WaitFor(() -> standin.OfficeHandlers.subscriptions.getOrDefault("zhangsan", java.util.Set.of()).contains("helpdesk")
                    && cn.rennevex.view.component.ServiceNumberManage.IsSubscribeServiceNumber(900), 10000));

            // its conversation opens with the number's menu; 报修 sends an event, the number answers
            String conversation = cn.rennevex.view.component.ServiceNumberManage.getServiceConversation("helpdesk").Id;
            assertTrue(AppDriver.WaitFor(() -> MessageView.FindViewByConversationId(conversation) != null, 5000));
            // without the selection chrome (更多/取消, 分享, 删除), which only a message's long press brings
            for (int id : new int[] {R.id.button_mm_title_right, R.id.button_mm_title_cancel, R.id.button_footer_share, R.id.button_footer_delete})
                assertTrue(!MessageView.FindViewByConversationId(conversation).findViewById(id).isShown());
            ViewGroup menu = MessageView.FindViewByConversationId(conversation).findViewById(R.id.layout_custommenu);
            View repair = Find(menu, v -> v instanceof android.widget.TextView && "报修".contentEquals(((android.widget.TextView) v).getText()));
            ((View) repair.getParent()).performClick();
            assertTrue("answered", AppDriver.WaitFor(() -> cn.rennevex.dao.ImMessageDao.QueryMessageWithConversationId(conversation).stream()
                    .anyMatch(m -> "报修已受理，维修人员会尽快与您联系。".equals(m.Text)), 10000));

            // unfollow from the list of followed numbers: a long press, 取消关注
            ServiceNumberListView list = ServiceNumberListView.Instance();
            android.widget.ListView rows = (android.widget.ListView) list.findViewById(R.id.listView_Message);
            assertTrue(AppDriver.WaitFor(() -> rows.getAdapter().getCount() == 1, 5000));
            rows.getOnItemLongClickListener().onItemLongClick(rows, null, 0, 0);
            ((android.widget.ListView) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.lv_message_celview)).performItemClick(null, 0, 0);
            assertTrue("unfollowed", AppDriver.WaitFor(() -> !standin.OfficeHandlers.subscriptions.get("zhangsan").contains("helpdesk")
                    && !cn.rennevex.view.component.ServiceNumberManage.IsSubscribeServiceNumber(900), 10000));
        }
    }

    @Test
    public void announcementOpensItsDetail() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            OfficeView office = Tab(main, v -> v instanceof OfficeView);
            OpenAnnouncement(office, "年会通知");
            NotifyDetailView detail = Await(office.getController(), NotifyDetailView.class);
            assertEquals("年会通知", ((android.widget.TextView) detail.findViewById(R.id.tvNotifyTitle)).getText().toString());
            assertEquals("年会于本周五下午三点在大会议室举行。", ((android.widget.TextView) detail.findViewById(R.id.tvNotifyContext)).getText().toString());
            assertEquals("服务台", ((android.widget.TextView) detail.findViewById(R.id.tvMan)).getText().toString());
        }
    }

    /** 应用's 组织架构 tile: the organisation with its tool rows, hidden while a search is typed; 群组 opens the groups. */
    @Test
    public void organisationTileShowsItsToolRowsAndOpensTheGroups() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            OfficeView office = Tab(SignIn(server), v -> v instanceof OfficeView);
            Grid(office).performItemClick(null, AppNames(office).indexOf("组织架构"), 0);
            OrganizationView org = Await(office.getController(), OrganizationView.class);
            android.widget.ListView list = org.findViewById(R.id.ListView_Organization);
            View tools = list.getAdapter().getView(0, null, list);
            List<String> rows = new ArrayList<>();
            for (int id : new int[] {R.id.layout_contact_group, R.id.layout_contact_discussion, R.id.layout_contact_favorite, R.id.layout_contact_dept})
                rows.add(((android.widget.TextView) ((ViewGroup) tools.findViewById(id)).getChildAt(0)).getText().toString());
            assertEquals(List.of("群组", "讨论组", "收藏组", "我的部门"), rows);
            android.widget.EditText search = (android.widget.EditText) Find(org, v -> v instanceof android.widget.EditText);
            search.setText("李");
            assertEquals(View.GONE, tools.findViewById(R.id.layout_contact_function_block).getVisibility());
            search.setText("");
            tools.findViewById(R.id.layout_contact_group).performClick();
            assertNotNull(Await(office.getController(), ContactGroupView.class));
        }
    }

    /** 通知公告 from the AppList tab, and the row of the title tapped. */
    static void OpenAnnouncement(OfficeView office, String title) throws Exception {
        Grid(office).performItemClick(null, 0, 0); // 通知公告
        cn.rennevex.control.EditTable list = Await(office.getController(), cn.rennevex.control.EditTable.class);
        View row = Find(list, v -> v instanceof android.widget.TextView && title.contentEquals(((android.widget.TextView) v).getText()));
        assertNotNull(title, row);
        while (!row.hasOnClickListeners())
            row = (View) row.getParent();
        row.performClick();
    }

    /** An announcement the server issues after sign-in comes with the update log (立即同步) and opens. */
    @Test
    public void announcementReceivedAfterSignInOpens() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            java.util.Map<String, Object> row = new java.util.LinkedHashMap<>();
            row.put("ID", 2);
            row.put("Title", "停电通知");
            row.put("Content", "周六上午九点至十二点大楼停电检修。");
            row.put("Create_Time", "2026-12-16 10:00:00");
            row.put("Type", 2);
            row.put("Creater", 900);
            standin.ContactHandlers.Of(server.im).Add("Announcement", row);
            View me = main.getSettingNavigation().getSubViews().get(0).View;
            me.findViewById(R.id.include_setting_setting).performClick();
            Activity settings = AppDriver.Next(main);
            settings.findViewById(R.id.ll_synchronized_setting).performClick();
            Activity sync = AppDriver.Next(settings);
            sync.findViewById(R.id.tv_immediately).performClick();
            assertTrue("received", AppDriver.WaitFor(() -> cn.rennevex.dao.NotifyDao.getNotify(2) != null, 10000));
            sync.finish();
            settings.finish();
            OfficeView office = Tab(main, v -> v instanceof OfficeView);
            OpenAnnouncement(office, "停电通知");
            NotifyDetailView detail = Await(office.getController(), NotifyDetailView.class);
            assertEquals("周六上午九点至十二点大楼停电检修。", ((android.widget.TextView) detail.findViewById(R.id.tvNotifyContext)).getText().toString());
        }
    }

    /** 李四 followed from his detail and unfollowed, as the contacts tab's 收藏 (FavoriteView) lists him and then not. */
    @Test
    public void contactIsFavouritedAndRemoved() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            View contacts = main.getOrganizationNavigation();
            android.widget.ListView kept = (android.widget.ListView) AppDriver.OrganizationPage(Await(contacts, MainOrganizationView.class), "mFavoriteView").findViewById(R.id.listView_personal);
            assertTrue(kept.getAdapter() == null || kept.getAdapter().getCount() == 0);

            // 李四 from 研发部 (the tap also starts a log download; a detail made while it holds the database shows no one: wait for it)
            android.widget.ListView depts = (android.widget.ListView) Find(Await(contacts, DeptView.class), v -> v instanceof android.widget.ListView);
            Tap(depts, "研发部");
            android.widget.ListView people = (android.widget.ListView) Find(Await(contacts, OrganizationView.class), v -> v instanceof android.widget.ListView);
            Activity detail = null;
            for (int i = 0; i < 10 && (detail == null || !"李四".contentEquals(((android.widget.TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText())); i++) {
                if (detail != null)
                    detail.finish();
                Tap(people, "李四");
                AppDriver.WaitFor(() -> false, 1000);
                AppDriver.WaitFor(() -> UpdateManager.Instance().GetStatus() == UpdateManager.Status.Init, 5000);
                detail = AppDriver.Next(main);
            }
            assertEquals("李四", ((android.widget.TextView) detail.findViewById(R.id.tv_contact_detail_name)).getText().toString());
            detail.findViewById(R.id.ild_collect).performClick();
            assertTrue("listed", AppDriver.WaitFor(() -> kept.getAdapter() != null && kept.getAdapter().getCount() == 1
                    && "李四".equals(((cn.rennevex.model.Contact) kept.getAdapter().getItem(0)).getName()), 10000));
            detail.findViewById(R.id.ild_collect).performClick();
            assertTrue("gone", AppDriver.WaitFor(() -> kept.getAdapter().getCount() == 0, 10000));
        }
    }

    /** Taps a list's row by its text, as the user does (the adapter's row view). */
    static void Tap(android.widget.ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (Find(row, v -> v instanceof android.widget.TextView && name.contentEquals(((android.widget.TextView) v).getText())) != null) {
                View container = row.findViewById(R.id.list_container);
                (container != null ? container : row).performClick();
                return;
            }
        }
        throw new AssertionError(name);
    }
}
