package cn.rennevex.fileexplorer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FilesSdCardTest {
    /**
     * Closes every screen after each test so the next one starts from sign-in.
     */
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    /** Taps the row of the named file or folder. */
    static void tap(SdCardFileView view, String name) {
        // Finds the adapter item whose fileName matches, builds its row view and clicks it. It
        // throws AssertionError when no row has that name.
        ListView list = view.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (name.equals(((FileInfo) adapter.getItem(i)).fileName)) {
                adapter.getView(i, null, list).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void browseIntoAFolderAndOpenAFileWithTheAppForIt() throws Exception {
        // Storage must be reported as mounted before the external directory is used.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File file = new File(Environment.getExternalStorageDirectory(), "docs/plan.pdf");
        // mkdirs returns true only when it creates the folders, so this also checks that they did
        // not exist before.
        assertTrue(file.getParentFile().mkdirs());
        Files.write(file.toPath(), "%PDF-1.4".getBytes());
        try (StandInServer server = AppDriver.StartServer()) {
            android.app.Activity files = FilesSignIn.Files(FilesSignIn.ToMain(server), 2);
            SdCardFileView view = (SdCardFileView) FilesSignIn.Find(files.getWindow().getDecorView(), v -> v instanceof SdCardFileView);
            tap(view, "docs");
            tap(view, "plan.pdf");
            Intent open = null;
            // Drains every started intent and keeps the last one with ACTION_VIEW.
            for (Intent i; (i = FilesSignIn.Started(files, null)) != null; )
                if (Intent.ACTION_VIEW.equals(i.getAction()))
                    open = i;
            assertNotNull(open);
            // handed on through the app's provider, as a file:// address would be refused on its way out
            assertEquals("content", open.getData().getScheme());
            // Reading the content URI back proves it resolves to the same bytes that were written.
            try (java.io.InputStream in = files.getContentResolver().openInputStream(open.getData())) {
                org.junit.Assert.assertArrayEquals("%PDF-1.4".getBytes(), in.readAllBytes());
            }
            assertEquals("application/pdf", open.getType());
        }
    }
}
