/*
 * Checks that the app starts its IM service when the system reports that booting has completed.
 */
package cn.rennevex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import cn.rennevex.im.ImService;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootTest {
    /** The system's boot broadcast reaches the receiver the manifest names, which starts the IM service. */
    @Test
    public void bootCompletedStartsTheImService() {
        Application app = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        app.sendBroadcast(boot);
        // The broadcast is only delivered once the main looper runs its queued work.
        shadowOf(Looper.getMainLooper()).idle();

        // If no service was started this is null, and the next line fails the test with a
        // NullPointerException.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ImService.class.getName(), started.getComponent().getClassName());
    }
}
