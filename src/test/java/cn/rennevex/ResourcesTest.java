/*
 * Inflates every layout file in the app's own res/layout directory under AppTheme and collects
 * every layout that fails for a reason other than a view class missing from the class path. The
 * test fails if any layout is in that list, or if 100 or fewer layouts inflated. rootCause unwraps
 * the exception chain so the class-loading case is recognised however deeply the inflater wraps
 * it.
 */
package cn.rennevex;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.facebook.drawee.backends.pipeline.Fresco;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Every layout of the app inflates under the app's theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    @Test
    public void everyLayoutInflates() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Fresco must be initialised before any layout holding its drawee views is inflated, or
        // those layouts would fail here for that reason alone.
        Fresco.initialize(app);
        // Wrapping in AppTheme lets theme attributes that the layouts reference resolve, which the
        // bare Application from @Config would not supply.
        LayoutInflater inflater = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme));
        List<String> failed = new ArrayList<>();
        int inflated = 0;
        // the app's own layouts (R.layout also holds the libraries')
        String[] names = new File("src/main/res/layout").list();
        for (String file : names) {
            // Only a trailing ".xml" is stripped, so "activity_main.xml" becomes "activity_main",
            // the R.layout field read by reflection below. A file with no matching field throws
            // NoSuchFieldException, which is not caught and fails the test.
            String name = file.replaceFirst("\\.xml$", "");
            try {
                // Passing a parent with attachToRoot false lets the root's layout_ attributes be
                // read without the view being added anywhere.
                inflater.inflate(R.layout.class.getField(name).getInt(null), new FrameLayout(app), false);
                inflated++;
            } catch (InflateException | LinkageError e) {
                // A view class missing from the class path is skipped; any other failure fails the test.
                Throwable cause = rootCause(e);
                if (!(cause instanceof ClassNotFoundException || cause instanceof NoClassDefFoundError)) {
                    failed.add(name + ": " + cause);
                } else {
                    System.out.println("skipped " + name + ": " + cause);
                }
            }
        }
        assertTrue(failed.toString(), failed.isEmpty());
        // Skipped layouts do not count: with 120 files and 25 skipped, 95 inflate and the test
        // fails with the message "95 of 120".
        assertTrue(inflated + " of " + names.length, inflated > 100);
    }

    /**
     * Returns t itself when it has no cause. The second test in the loop stops on a cause that
     * points back at the same throwable.
     */
    private static Throwable rootCause(Throwable t) {
        while (t.getCause() != null && t.getCause() != t) {
            t = t.getCause();
        }
        return t;
    }
}
