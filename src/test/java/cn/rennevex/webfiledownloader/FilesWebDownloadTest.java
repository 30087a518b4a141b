package cn.rennevex.webfiledownloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.activity.WebDownloadManageActivity;
import cn.rennevex.dao.WebFileDao;

import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilesWebDownloadTest {
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    @Test
    public void aWebLinkDownloadFinishesInTheDownloadManager() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the system binds the library's download service (declared in the manifest) when asked
        Application app = RuntimeEnvironment.getApplication();
        for (Class<? extends FileDownloadService> c : java.util.Arrays.asList(FileDownloadService.SharedMainProcessService.class, FileDownloadService.SeparateProcessService.class)) {
            FileDownloadService service = AppDriver.Service(c); // the one the library also starts
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, c), service.onBind(new Intent(app, c)));
        }
        try (StandInServer server = AppDriver.StartServer()) {
            byte[] bytes = "季度报告".getBytes("UTF-8");
            server.files.Keep("report.txt", bytes);
            Activity main = FilesSignIn.ToMain(server);
            String url = "http://" + StandInServerAddress(server) + "/files/web/report.txt";

            // a web app of the office (the seed's 应用市场); a link of its page to a file goes to the web view's download listener
            FilesSignIn.TapApp(main, "应用市场");
            Activity page = AppDriver.Next(main);
            android.webkit.WebView web = (android.webkit.WebView) FilesSignIn.Find(page.getWindow().getDecorView(), v -> v instanceof android.webkit.WebView);
            // a picture of the page that fails keeps the page; the page itself failing shows the error page
            String error = "file:///android_asset/error.html";
            shadowOf(web).getWebViewClient().onReceivedError(web, Request(url, false), null);
            assertNotEquals(error, shadowOf(web).getLastLoadedUrl());
            shadowOf(web).getWebViewClient().onReceivedError(web, Request(url, true), new android.webkit.WebResourceError() {
                public int getErrorCode() { return android.webkit.WebViewClient.ERROR_HOST_LOOKUP; }
                public CharSequence getDescription() { return "net::ERR_NAME_NOT_RESOLVED"; }
            });
            assertEquals(error, shadowOf(web).getLastLoadedUrl());
            // no script over plain http in a secure page; a confirm backed out of, and an alert with the screen away, answer the page
            assertEquals(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
            android.webkit.JsResult confirm = new android.webkit.JsResult(null), alert = new android.webkit.JsResult(null);
            shadowOf(web).getWebChromeClient().onJsConfirm(web, url, "删除？", confirm);
            org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog().cancel();
            shadowOf(android.os.Looper.getMainLooper()).idle();
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(page);
            shadowOf(web).getWebChromeClient().onJsAlert(web, url, "已保存", alert);
            androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(page);
            assertTrue(((org.robolectric.shadows.ShadowJsResult) org.robolectric.shadow.api.Shadow.extract(confirm)).wasCancelled());
            assertTrue(((org.robolectric.shadows.ShadowJsResult) org.robolectric.shadow.api.Shadow.extract(alert)).wasCancelled());
            shadowOf(web).getDownloadListener().onDownloadStart(url, "", "attachment; filename=report.txt", "text/plain", bytes.length);
            FilesSignIn.Alert("已加入下载任务", 5000).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();  // 前往查看
            AppDriver.WaitFor(() -> false, 200);
            Activity manage = AppDriver.Next(page);
            assertTrue(manage instanceof WebDownloadManageActivity);
            assertEquals(1, TasksManager.getImpl().getTaskCounts());
            // the library hands its callbacks to the main thread in timed batches: let its clock run
            for (int i = 0; i < 300 && WebFileDao.getWebFiles().get(0).getState() != 2; i++) {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(50);
            }
            assertTrue(WebFileDao.getWebFiles().get(0).getState() == 2);
            assertArrayEquals(bytes, Files.readAllBytes(new File(TasksManager.getImpl().get(0).getPath()).toPath()));
            // a link with a bare % and no name given is queued all the same
            shadowOf(web).getDownloadListener().onDownloadStart(url.replace("report", "50%"), "", "", "text/plain", 1);
            assertEquals(2, TasksManager.getImpl().getTaskCounts());
            // a header without a name, or no header, names it from the address too
            shadowOf(web).getDownloadListener().onDownloadStart(url.replace("report", "plan"), "", "attachment", "text/plain", 1);
            shadowOf(web).getDownloadListener().onDownloadStart(url.replace("report", "memo"), "", null, "text/plain", 1);
            assertEquals("plan.txt", TasksManager.getImpl().get(2).getFileName());
            assertEquals("memo.txt", TasksManager.getImpl().get(3).getFileName());
            // the office's 下载 opens the same manager
            manage.finish();
            page.finish();
            FilesSignIn.TapApp(main, "下载");
            assertTrue(FilesSignIn.Started(main, WebDownloadManageActivity.class.getName()) != null);
        }
    }

    /** A request of the page for url: the page itself (mainFrame) or a part of it. */
    static android.webkit.WebResourceRequest Request(String url, boolean mainFrame) {
        return new android.webkit.WebResourceRequest() {
            public android.net.Uri getUrl() { return android.net.Uri.parse(url); }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
        };
    }

    static String StandInServerAddress(StandInServer server) throws Exception {
        return java.net.InetAddress.getByName(StandInServer.QUERY_HOST).getHostAddress() + ":" + server.getHttpPort();
    }
}
