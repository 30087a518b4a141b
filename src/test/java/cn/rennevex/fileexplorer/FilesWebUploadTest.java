package cn.rennevex.fileexplorer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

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
    public void aWebAppsFileIsFetchedForEditingAndUploadedWhenSaved() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try (StandInServer server = AppDriver.StartServer()) {
            server.files.Keep("notes.docx", "草稿".getBytes("UTF-8"));
            android.app.Activity main = FilesSignIn.ToMain(server);
            String base = "http://" + java.net.InetAddress.getByName(StandInServer.QUERY_HOST).getHostAddress() + ":" + server.getHttpPort();

            // the web app: [0]fileId,[1]downloadUrl,[2]uploadServerUrl,[3]fileSize,[4]progress,[5]done,[6]fields,[7]edited
            WebFileDownloaderTask fetch = new WebFileDownloaderTask();
            fetch.execute("f1", base + "/files/web/notes.docx", base + "/files/upload", "6", "onProgress", "onDone", "{\"doc\":\"7\"}", "0");
            File local = new File(Util.GetEcmOnlineFilePath("f1.docx"));
            assertTrue(AppDriver.WaitFor(() -> fetch.getStatus() == android.os.AsyncTask.Status.FINISHED, 15000));
            assertTrue(local.isFile());
            // kept under its type, so the editor is asked to open it
            android.content.Intent edit = FilesSignIn.Started(main, null);
            assertEquals(local.getPath(), edit.getStringExtra("SavePath"));

            // edited and saved: the editor's save hands the file back
            byte[] edited = "定稿".getBytes("UTF-8");
            Files.write(local.toPath(), edited);
            WpsUtil.saveFile(local.getPath());
            assertTrue(AppDriver.WaitFor(() -> !local.exists(), 15000));
            try (InputStream in = new URL(base + "/files/web/notes.docx").openStream()) {
                assertArrayEquals(edited, in.readAllBytes());
            }
        }
    }
}
