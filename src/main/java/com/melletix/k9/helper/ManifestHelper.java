/*
 * Wraps Android runtime permission checks and requests, and routes each result to a toast on
 * denial or to a callback on grant. Request codes identify which permission a result belongs to.
 * The switch in onRequestPermissionsResult handles only the six codes it lists, and it shows a
 * permission-specific toast naming the app when the first result is not granted. A caller stores
 * one callback in a static slot through requestPermissions, and the hosting Activity must forward
 * its own onRequestPermissionsResult here for that callback to run. Since the slot holds a single
 * callback, a second request made before the first result arrives replaces the earlier callback.
 */
package com.melletix.k9.helper;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melletix.k9.R;

public class ManifestHelper {

    /**
     * These codes are passed to ActivityCompat.requestPermissions and matched in
     * onRequestPermissionsResult, so they must stay distinct for each result to map to the right
     * message.
     */
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    public static final int CALL_PHONE_CODE = 102;
    public static final int CAMERA_CODE = 103;
    public static final int SEND_SMS_CODE = 104;
    public static final int RECORD_AUDIO_CODE = 105;
    public static final int READ_CONTACTS_CODE = 106;
    public static final int WRITE_CONTACTS_CODE = 107;

    /**
     * A single callback slot shared by all request codes. Each requestPermissions call replaces
     * it, and the result handler reads it and clears it.
     */
    private static IPermissionResponse gCallPermission;

    /**
     * 检查读取联系人权限
     */
    public static void checkReadContactsPermission(Activity context) {
        // The check uses the application context, and the request is made only when the permission
        // is not yet granted, so a granted permission triggers neither a dialog nor a later
        // result.
        if (ContextCompat.checkSelfPermission(context.getApplicationContext(),
                Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            // No callback is registered here, so any previously stored callback is dropped.
            gCallPermission = null;
            ActivityCompat.requestPermissions(context, new String[]{Manifest.permission.READ_CONTACTS}, READ_CONTACTS_CODE);
        }
    }

    /**
     * 检查权限方法
     */
    public static boolean checkSelfPermission(Context context, String permission) {
        // Returns true only for PERMISSION_GRANTED, so callers can use it to skip
        // requestPermissions when access is already held.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 请求权限方法
     */
    public static void requestPermissions(Activity context, String permission, int requestCode, IPermissionResponse permissionResponse) {
        // The request completes later, so the callback is stored here and read once the result is
        // forwarded. It is stored even when permissionResponse is null, which clears any earlier
        // callback.
        ActivityCompat.requestPermissions(context, new String[]{permission}, requestCode);
        gCallPermission = permissionResponse;
    }

    /**
     * 权限回调
     * @param requestCode 请求码
     * @param permissions 权限
     * @param grantResults 结果
     */
    public static void onRequestPermissionsResult(Context context, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Reading and clearing the slot before the switch means the callback fires at most once,
        // and it is discarded on denial or for a request code not matched below.
        IPermissionResponse callback = ManifestHelper.gCallPermission;
        ManifestHelper.gCallPermission = null;
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                // Only the first entry is checked because each request made here asks for a single
                // permission; an empty array counts as denied.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // A null callback, as left by checkReadContactsPermission, means a grant is
                    // accepted without further action.
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    // On denial the code shows a short toast and never calls the callback, so
                    // callers receive no signal for a refusal.
                    Toast.makeText(context, String.format("您拒绝了“%s”访问文件，文件操作相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

            case CALL_PHONE_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    Toast.makeText(context, String.format("您拒绝了“%s”电话操作，相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

            case CAMERA_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    Toast.makeText(context, String.format("您拒绝了“%s”照相机操作，相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

            case SEND_SMS_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    Toast.makeText(context, String.format("您拒绝了“%s”发送短信操作，相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

            case RECORD_AUDIO_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    Toast.makeText(context, String.format("您拒绝了“%s”语音操作，相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

            // This case is reached both from checkReadContactsPermission, which sets no callback,
            // and from requestPermissions called with READ_CONTACTS_CODE.
            case READ_CONTACTS_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    Toast.makeText(context, String.format("您拒绝了“%s”访问通讯录操作，相关功能无法正常使用。", context.getString(R.string.app_name)), Toast.LENGTH_SHORT).show();
                }
                break;

        }
    }

    public static void showMessageOKCancel(Context context, String message, DialogInterface.OnClickListener okListener) {
        // The negative button has a null listener, so it only dismisses the dialog, and okListener
        // runs only when the positive button is pressed.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setNegativeButton("忽略", null)
                .setPositiveButton("确定", okListener)
                .create()
                .show();
    }

    /**
     * 权限通过回调
     */
    public interface IPermissionResponse {
        /**
         * Called only after a grant; denial has no matching method and is reported by a toast
         * instead.
         */
        void grantSuccess();
    }

}
