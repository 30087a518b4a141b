package cn.rennevex.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.R;
import cn.rennevex.activity.AboutAndWPSActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * Runs after each test, whether it passed or failed.
     */
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    @Test
    public void aboutShowsTheVersionAndTheCheckDownloadsTheNewerPackage() throws Exception {
        // The download is read back from external storage further down, so storage has to appear
        // mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // the version the build gives the package (the manifest names none yet)
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Robolectric's mutable PackageInfo lets the test set the versionName that tv_version is
        // checked against below.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.0";
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            Activity about = FilesSignIn.Setting(main, R.id.include_setting_about);
            assertTrue(about instanceof AboutAndWPSActivity);
            assertFalse(about.findViewById(R.id.rg_wps_mis).isShown()); // WPS集成's part
            assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

            about.findViewById(R.id.ll_version_update).performClick();
            AlertDialog ask = FilesSignIn.Alert("发现新版本 2.0，是否更新？", 10000);
            ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // A one-element array, because a lambda can only capture effectively final locals but
            // still has to record the intent it finds.
            Intent[] install = new Intent[1];
            // getNextStartedActivity consumes each intent it returns, so any intent that is not
            // VIEW is dropped while the loop waits, for at most 15000.
            assertTrue(AppDriver.WaitFor(() -> {
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (next != null && Intent.ACTION_VIEW.equals(next.getAction()))
                    install[0] = next;
                return install[0] != null;
            }, 15000));
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The package is looked for at download/ecm-2.0.apk under external storage.
            File apk = new File(Environment.getExternalStorageDirectory(), "download/ecm-2.0.apk");
            try (ZipFile zip = new ZipFile(apk)) {
                // The downloaded package must be a valid zip whose version.txt holds exactly the
                // bytes of "2.0".
                assertArrayEquals("2.0".getBytes(), zip.getInputStream(zip.getEntry("version.txt")).readAllBytes());
            }
        }
    }
}
