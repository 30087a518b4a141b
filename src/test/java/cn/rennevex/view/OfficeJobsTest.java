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
import cn.rennevex.Login;
import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.appstore.AppStoreManage;
import cn.rennevex.appstore.download.DownloadService;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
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

import standin.Seed;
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
        // an update a previous test's session left half done would hold this one back for 10 s
        java.lang.reflect.Field status = UpdateManager.class.getDeclaredField("m_Status");
        status.setAccessible(true);
        status.set(UpdateManager.Instance(), UpdateManager.Status.Init);
    }

    @After
    public void Close() {
        AppDriver.CloseAll();
    }

    static Main SignIn(StandInServer server) throws Exception {
        AppDriver.GrantPermissions();
        Activity login = AppDriver.Next(AppDriver.Launch());
        Seed.User user = server.seed.users.get(0);
        AppDriver.TypeLogin((Login) login, server.seed.enterprise.number, user.account, user.password);
        assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
        Main main = (Main) AppDriver.Next(login);
        assertTrue("tabs built from the update log", AppDriver.WaitFor(() -> Tab(main, v -> v instanceof OfficeView) != null, 15000));
        return main;
    }

    /** Selects each tab in turn until one shows a view that matches; that view. */
    @SuppressWarnings("unchecked")
    static <T extends View> T Tab(Main main, Predicate<View> match) {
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
        if (match.test(root))
            return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = Find(((ViewGroup) root).getChildAt(i), match);
                if (found != null)
                    return found;
            }
        return null;
    }

    static List<String> AppNames(OfficeView office) {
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
        HttpURLConnection c = (HttpURLConnection) new URL(url.replace("http://127.0.0.1:9080", HTTP)).openConnection();
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void appListTabShowsTheSeededApps() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            OfficeView office = Tab(SignIn(server), v -> v instanceof OfficeView);
            assertEquals(List.of("通知公告", "应用市场", "我的收藏"), AppNames(office));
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
        }
    }

    /** The office tab's grid of apps (its first page). */
    static GridView Grid(OfficeView office) {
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
}
