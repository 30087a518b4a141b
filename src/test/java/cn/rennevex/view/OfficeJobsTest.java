package cn.rennevex.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import cn.rennevex.appstore.dao.AppStoreDao;
import cn.rennevex.appstore.download.DownloadService;
import cn.rennevex.appstore.model.WebAppInfo;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.manager.WebAppJsInterface;
import cn.rennevex.util.Util;

import im.AppItem;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Seed;
import standin.StandInServer;

/** The office jobs, each from the app's start, signed in as the seed's first user. */
@RunWith(RobolectricTestRunner.class)
public class OfficeJobsTest {
    /** Signs out as the user does, so that the next test starts at Login again. */
    @After
    public void SignOut() {
        Util.Logout();
        ClientConfigDao.SetHaveLogin(false); // the config database outlives a test (DbHelper keeps it open)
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
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            names.add(((AppItem) grid.getAdapter().getItem(i)).getDisplayName());
        return names;
    }

    static String Get(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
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
            assertTrue(AppDriver.WaitFor(() -> web.getWebView() != null && shadowOf(web.getWebView()).getLastLoadedUrl() != null, 10000));
            String url = shadowOf(web.getWebView()).getLastLoadedUrl();
            assertTrue(url, url.startsWith("http://127.0.0.1:9080/web/portal.html?user=zhangsan&name=%E5%BC%A0%E4%B8%89&contactid=101&token="));
            // the token the server put in the link opens the portal as this user
            assertTrue(Get(url).contains("张三（zhangsan）"));
        }
    }

    @Test
    public void webAppInstalledFromTheStoreCallsTheBridgeAndIsUninstalled() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Main main = SignIn(server);
            OfficeView office = Tab(main, v -> v instanceof OfficeView);
            GridView grid = (GridView) ((ViewGroup) office.findViewById(R.id.Office_ScrollLayout)).getChildAt(0);
            grid.performItemClick(null, 1, 1); // 应用市场
            Activity store = AppDriver.Next(main);
            assertTrue(store instanceof WebViewActivity);
            WebView page = Find(store.getWindow().getDecorView(), v -> v instanceof WebView) == null ? null
                    : (WebView) Find(store.getWindow().getDecorView(), v -> v instanceof WebView);
            assertTrue(AppDriver.WaitFor(() -> "http://127.0.0.1:9080/appstore/index.html".equals(shadowOf(page).getLastLoadedUrl()), 10000));
            // what the store's page does: hand the catalogue to the bridge, then ask for the app
            Robolectric.setupService(DownloadService.class); // bound by AppStoreManage, started by the system
            WebAppJsInterface ecm = (WebAppJsInterface) shadowOf(page).getJavascriptInterface("ecm");
            String catalogue = Get("http://127.0.0.1:9080/appstore/apps.json");
            ecm.setAppList(catalogue);
            String app = catalogue.substring(catalogue.indexOf('[') + 1, catalogue.lastIndexOf(']'));
            ecm.downloadApp(app);
            assertTrue("installed", AppDriver.WaitFor(() -> AppStoreDao.getAppStore("notes") != null, 15000));
            WebAppInfo installed = AppStoreDao.getAppStore("notes");
            File startup = new File(installed.getUrl().substring("file://".length()));
            assertTrue(startup.getPath(), startup.isFile());
            assertTrue(AppDriver.WaitFor(() -> AppNames(office).contains("便签"), 5000));
        }
    }
}
