package cn.rennevex.widget.sj.keyboard.utils;

import android.app.Activity;
import android.view.WindowManager;

public class EmoticonsKeyboardUtils {
    /** True when the activity's window is full screen (the keyboard then covers the input bar). */
    public static boolean isFullScreen(Activity activity) {
        if (activity == null)
            return false;
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
    }
}
