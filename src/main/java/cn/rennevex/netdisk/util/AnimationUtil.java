package cn.rennevex.netdisk.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/** The slide animations of bottom menus and tips. */
public class AnimationUtil {
    private static final long DURATION = 200;

    private static void slide(View view, float fromX, float toX, float fromY, float toY) {
        TranslateAnimation a = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
                Animation.RELATIVE_TO_SELF, fromY, Animation.RELATIVE_TO_SELF, toY);
        a.setDuration(DURATION);
        view.startAnimation(a);
    }

    /** The menu rises from below its place. */
    public static void upBottomMenuView(View view) {
        slide(view, 0, 0, 1, 0);
    }

    /** The menu sinks out of sight below its place. */
    public static void downBottomMenuView(View view) {
        slide(view, 0, 0, 0, 1);
    }

    /** The view comes in from the right. */
    public static void rightToLeftView(View view) {
        slide(view, 1, 0, 0, 0);
    }
}
