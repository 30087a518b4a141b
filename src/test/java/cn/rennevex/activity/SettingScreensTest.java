/*
 * Builds each settings screen through Robolectric's full lifecycle, with no sign-in, and checks
 * that it has a decor view. Any layout or resource that fails to load during setup makes the test
 * throw.
 */
package cn.rennevex.activity;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screens open with their layouts and resources, as from the Setting tab. */
@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {
    @Test
    public void eachSettingsScreenOpens() {
        Class<?>[] screens = { LoginSettingActivity.class, SafetySettingActivity.class, PortalSettingsActivity.class,
                RTXSettingActivity.class, SynchronizedSettingActivity.class, UserSynchronousSettingActivity.class,
                AboutAndWPSActivity.class };
        for (Class<?> c : screens) {
            @SuppressWarnings("unchecked")
            Activity a = Robolectric.buildActivity((Class<? extends Activity>) c).setup().get();
            assertNotNull(c.getSimpleName(), a.getWindow().getDecorView());
        }
    }
}
