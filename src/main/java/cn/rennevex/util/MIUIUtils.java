package cn.rennevex.util;

import java.lang.reflect.Method;

/**
 * Xiaomi's MIUI stops background services more eagerly; the app keeps a timer and the push
 * service going there. MIUI is known by its system properties.
 */
public class MIUIUtils {
    private static Boolean g_IsMIUI;

    public static synchronized boolean isMIUI() {
        if (g_IsMIUI == null)
            g_IsMIUI = !prop("ro.miui.ui.version.name").isEmpty() || !prop("ro.miui.ui.version.code").isEmpty();
        return g_IsMIUI;
    }

    private static String prop(String key) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
