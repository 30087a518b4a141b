/*
 * Opens activities: a contact detail screen started from the shared context, or any activity class
 * with optional string extras.
 */
package cn.rennevex.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import cn.rennevex.activity.ContactDetailActivity;
import cn.rennevex.update.DownloadLogTask;

public class IntentUtil {


    public static void startContactDetailView(String contactDetail) {

        // This runs before the empty check, so it still executes when no screen is opened.
        DownloadLogTask.Instance().ExecuteNow();

        if (TextUtils.isEmpty(contactDetail)) {
            return;
        }
        Intent intent = new Intent(Util.getContext(),
                ContactDetailActivity.class);
        // The receiving activity reads the detail string under the key "contact_detail_s".
        intent.putExtra("contact_detail_s", contactDetail);
        Util.getContext().startActivity(intent);
    }

    /**
     * 显示其他的Intent
     *
     * @param from        来自哪个Activity
     * @param to          跳转到哪个Activity
     * @param keys        跳转所带的参数名
     * @param values      跳转所带的参数值
     */
    public static void showIntent(Activity from, Class<?> to,
                                  String[]keys,String[] values) {
        Intent intent = new Intent(from, to);
        // keys must be non-null and at least as long as values whenever values is non-empty. A
        // pair is skipped when either its key or its value is empty.
        if (values !=null && values.length > 0) {
            for (int i =0; i<values.length; i++) {
                if (!TextUtils.isEmpty(keys[i]) && !TextUtils.isEmpty(values[i])) {
                    intent.putExtra(keys[i], values[i]);
                }
            }
        }
        from.startActivity(intent);
    }

    public static void showIntent(Activity from, Class<?> to){
        showIntent(from, to, null, null);
    }

    public static void showIntent(Class<?> to){
        // Starts from whatever activity Util reports as active.
        showIntent(Util.getActiveActivity(), to, null, null);
    }
}
