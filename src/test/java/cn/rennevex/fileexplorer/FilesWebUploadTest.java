package cn.rennevex.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.webkit.WebView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilesWebUploadTest {
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    @Test
    public void aWebAppsPageIsHandedTheFilePickedForItsUpload() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (StandInServer server = AppDriver.StartServer()) {
            android.app.Activity main = FilesSignIn.ToMain(server);
            // Opens a web app from its tile by label; its page runs in the next activity.
            FilesSignIn.TapApp(main, "应用市场"); // a web app, in the app's web screen
            android.app.Activity web = AppDriver.Next(main);
            WebView page = (WebView) FilesSignIn.Find(web.getWindow().getDecorView(), v -> v instanceof WebView);
            File report = new File(Environment.getExternalStorageDirectory(), "report.txt");
            Files.write(report.toPath(), "周报".getBytes("UTF-8"));

            // the page's file field: the web view asks the screen for a file, which opens the system's picker
            List<Uri[]> handed = new ArrayList<>();
            // handed::add serves as the ValueCallback, collecting each Uri[] answer. Null is
            // passed for the chooser parameters.
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, handed::add, null);
            Intent chooser = shadowOf(web).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser wraps an ACTION_GET_CONTENT intent, which is the picker itself.
            assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
            // Feeding back a result whose data is the report file's URI answers the page's
            // request.
            shadowOf(web).receiveResult(chooser, android.app.Activity.RESULT_OK, new Intent().setData(Uri.fromFile(report)));
            assertEquals(1, handed.size());
            assertArrayEquals(new Uri[] {Uri.fromFile(report)}, handed.get(0));

            // a picker closed without a file still answers the page, with none
            shadowOf(page).getWebChromeClient().onShowFileChooser(page, handed::add, null);
            // A cancelled result with no data still calls back, with null, so the count goes from
            // 1 to 2 and the page is not left waiting.
            shadowOf(web).receiveResult(shadowOf(web).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_CANCELED, null);
            assertEquals(2, handed.size());
            assertEquals(null, handed.get(1));
        }
    }

    @Test
    public void aWebAppsFileIsFetchedForEditingAndUploadedWhenSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (StandInServer server = AppDriver.StartServer()) {
            // The server holds notes.docx with known bytes.
            server.files.Keep("notes.docx", "草稿".getBytes("UTF-8"));
            android.app.Activity main = FilesSignIn.ToMain(server);
            // The base URL is the resolved address of QUERY_HOST plus the server's HTTP port.
            String base = "http://" + java.net.InetAddress.getByName(StandInServer.QUERY_HOST).getHostAddress() + ":" + server.getHttpPort();

            // the web app: [0]fileId,[1]downloadUrl,[2]uploadServerUrl,[3]fileSize,[4]progress,[5]done,[6]fields,[7]edited
            WebFileDownloaderTask fetch = new WebFileDownloaderTask();
            // "6" is the file size in bytes: "草稿" is two characters of three UTF-8 bytes each.
            fetch.execute("f1", base + "/files/web/notes.docx", base + "/files/upload", "6", "onProgress", "onDone", "{\"doc\":\"7\"}", "0");
            // The local name is the fileId "f1" plus the ".docx" extension.
            File local = new File(Util.GetEcmOnlineFilePath("f1.docx"));
            assertTrue(AppDriver.WaitFor(() -> fetch.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000));
            assertTrue(local.isFile());
            // kept under its type, so the editor is asked to open it
            android.content.Intent edit = FilesSignIn.Started(main, null);
            // The editor's intent carries the local path in its SavePath extra.
            assertEquals(local.getPath(), edit.getStringExtra("SavePath"));

            // edited and saved: the editor's save hands the file back
            byte[] edited = "定稿".getBytes("UTF-8");
            Files.write(local.toPath(), edited);
            WpsUtil.saveFile(local.getPath());
            // The upload's end is seen as the local copy being deleted.
            assertTrue(AppDriver.WaitFor(() -> !local.exists(), 15000));
            // Downloading the same URL again returns the edited bytes, which shows the server
            // stored the upload.
            try (InputStream in = new URL(base + "/files/web/notes.docx").openStream()) {
                assertArrayEquals(edited, in.readAllBytes());
            }
        }
    }
}
