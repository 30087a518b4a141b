package cn.rennevex.mail;

import android.app.NotificationManager;
import android.content.Context;

import cn.rennevex.util.Util;

/**
 * The count of new mails shown on the mail app and in its notification. Opening the mail app
 * clears both.
 */
public class MailNotification {
    /** Notification id of the new-mail notification. */
    public static final int NOTIFICATION_ID = 0x4d41494c;

    private static int g_UnReadCount;

    public static synchronized void cleanUnReadCount() {
        g_UnReadCount = 0;
        NotificationManager nm = (NotificationManager) Util.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.cancel(NOTIFICATION_ID);
        }
    }
}
