package cn.rennevex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.bumptech.glide.Glide;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.liulishuo.filedownloader.FileDownloader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tencent.bugly.crashreport.CrashReport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import pub.devrel.easypermissions.EasyPermissions;

/** The served libraries start on the JVM under Robolectric, as the app starts them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ServedLibrariesTest {
    @Test
    public void servedLibrariesStart() {
        Application app = RuntimeEnvironment.getApplication();
        Fresco.initialize(app);
        assertTrue(Fresco.hasBeenInitialized());
        CrashReport.initCrashReport(app, "YOUR_BUGLY_APP_ID", true);
        FileDownloader.setupOnApplicationOnCreate(app);
        assertNotNull(FileDownloader.getImpl());
        assertFalse(EasyPermissions.hasPermissions(app, android.Manifest.permission.CAMERA));
        assertNotNull(Glide.with(app));
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(app));
        assertTrue(ImageLoader.getInstance().isInited());
    }
}
