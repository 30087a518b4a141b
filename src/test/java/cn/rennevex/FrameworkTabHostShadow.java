package cn.rennevex;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost (and its TabSpec) run under Robolectric in place of
 * ShadowTabHost, which keeps a tab list of its own that clearAllTabs leaves as it was and calls the
 * tab listener with a null tag when there is no tab (the framework ignores an index out of range).
 * Main rebuilds its tabs after the update log; with the shadow that crashed in Main's listener.
 */
@Implements(TabHost.class)
public class FrameworkTabHostShadow extends ShadowViewGroup {
    /** The framework's TabSpec, in place of ShadowTabSpec. */
    @Implements(TabHost.TabSpec.class)
    public static class Spec {
    }
}
