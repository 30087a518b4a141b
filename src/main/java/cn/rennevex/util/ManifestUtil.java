/*
 * Checks and requests Android runtime permissions and reacts to their results. The check methods
 * request one permission under a fixed code, and only when it is not yet granted.
 * requestPermissions also stores a callback and its code in static fields.
 * onRequestPermissionsResult takes that callback only if the result's code matches the stored one,
 * and it always clears both fields. Then, for known codes, it runs the callback on a grant or
 * shows a message naming the app on a denial. A record-audio denial on MIUI shows a dialog
 * instead, with a static flag keeping it to one at a time.
 */
package cn.rennevex.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import cn.rennevex.R;

public class ManifestUtil {

    /**
     * These request codes select the branch in onRequestPermissionsResult; a code missing from
     * that switch gets no callback and no message.
     */
    public static  final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 101;
    public static  final int CALL_PHONE_CODE = 102;
    public static  final int CAMERA_CODE = 103;
    public static  final int SEND_SMS_CODE = 104;
    public static  final int RECORD_AUDIO_CODE = 105;
    public static  final int READ_CONTACTS_CODE = 106;
    public static  final int WRITE_CONTACTS_CODE = 107;

    /**
     * True while the MIUI record-audio dialog is showing, so a second denial does not stack
     * another dialog; cleared when that dialog finishes.
     */
    private static boolean showPermissionDenailDialog;

    /**
     * Only one callback is kept. Each requestPermissions call replaces it, and it is dropped once
     * a result arrives, so it runs only for the result of its own request.
     */
    private static IPermissionResponse gCallPermission;

    /**
     * The request code paired with gCallPermission; reset to 0 after every result.
     */
    private static int gRequestCode;

    public static void checkReadContactsPermission() {

        // Permission state is read from the shared context, but the request is raised on the
        // currently active activity.
        if (ContextCompat.checkSelfPermission(Util.getContext(),
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    new String[]{Manifest.permission.READ_CONTACTS},
                    READ_CONTACTS_CODE);

        }
    }

    public static void checkRecordAudioPermission() {
        if (ContextCompat.checkSelfPermission(Util.getContext(),
                Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    new String[]{Manifest.permission.RECORD_AUDIO},
                    RECORD_AUDIO_CODE);

        }
    }

    public static void checkCamraPermission() {
        if (ContextCompat.checkSelfPermission(Util.getContext(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_CODE);

        }
    }

    public static void checkCallPhonePermission() {
        if (ContextCompat.checkSelfPermission(Util.getContext(),
                Manifest.permission.CALL_PHONE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    new String[]{Manifest.permission.CALL_PHONE},
                    CALL_PHONE_CODE);

        }
    }

    /**
     * True only when the permission is already granted; nothing is requested.
     */
    public static boolean checkSelfPermission(String permission) {

        return ContextCompat.checkSelfPermission(Util.getContext(),
                permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The callback runs only if the result arrives under a code handled in
     * onRequestPermissionsResult's switch and the permission is granted; with any other code it is
     * dropped.
     */
    public static void requestPermissions(String permission, int requestCode, IPermissionResponse callPermission) {
        ActivityCompat.requestPermissions(Util.getActiveActivity(),
                new String[]{permission},
                requestCode);
        gCallPermission = callPermission;
        gRequestCode = requestCode;
    }

    public static final int NECESSARY_PERMISSIONS_CODE = 100;

    /**
     * If any listed permission is missing, the whole list is requested at once under code 100.
     * onRequestPermissionsResult handles code 100 in its default branch, which does nothing. Lacks
     * are checked against activity, but the request goes to the active activity.
     */
    public static void checkNecessaryPermissions(Activity activity,
                                    String ...necessaryPermissions) {
        if (lacksPermissions(activity, necessaryPermissions)) {
            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    necessaryPermissions,
                    NECESSARY_PERMISSIONS_CODE);
        }
    }

    private static boolean lacksPermissions(Activity activity,
                                            String ...necessaryPermissions) {
        // Stops at the first missing permission. An empty list returns false, so nothing is
        // requested.
        for (String permission : necessaryPermissions) {
            if (lacksPermission(activity, permission)) {
                return true;
            }
        }
        return false;
    }
    private static boolean lacksPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
    }


    /**
     * Choosing the settings button opens this app's system settings page; cancelling does nothing.
     */
    public static void showMissingPermissionDialog(final Activity activity,
                                                   String apps, String contentStr) {
        // 提示对话框
        Util.Alert(
                contentStr,
                apps,
                activity.getResources().getString(R.string.setting_permission),
                activity.getResources().getString(R.string.cancel_dialog),
                new Util.FinishDelegate() {
                    @Override
                    public void OnFinish(
                            Util.FinishResult result) {
                        if (result == Util.FinishResult.YES) {
                            startAppSettings(activity);
                        }
                    }
                });
    }

    private static void startAppSettings(final Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package:" URI selects this app's details page in system settings.
        intent.setData(Uri.parse("package:" + activity.getPackageName()));
        activity.startActivity(intent);
    }

    public static void checkWriteExternalStoragePermission() {

        if (ContextCompat.checkSelfPermission(Util.getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(Util.getActiveActivity(),
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
        }
    }

    public interface IPermissionResponse {
        void grantSuccess();
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        String apps = Util.getContext().getString(R.string.app_name);
        // The callback is read before the fields are cleared. For example, after
        // requestPermissions(..., CAMERA_CODE, cb), a result for CALL_PHONE_CODE yields a null
        // callback and also discards cb, so a later camera result will not call it.
        IPermissionResponse callback = requestCode == gRequestCode ? ManifestUtil.gCallPermission : null;
        ManifestUtil.gCallPermission = null;
        gRequestCode = 0;
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                // Only the first grant result is examined; an empty array, which a cancelled
                // request produces, is treated as a denial.
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    String message =
                            String.format("您拒绝了“%s”访问文件，文件操作相关功能无法正常使用。", apps);

                    Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;

            case CALL_PHONE_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    String message =
                            String.format("您拒绝了“%s”电话操作，相关功能无法正常使用。", apps);

                    Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;

            case SEND_SMS_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    String message =
                            String.format("您拒绝了“%s”发送短信操作，相关功能无法正常使用。", apps);

                    Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            case CAMERA_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    String message =
                            String.format("您拒绝了“%s”照相机操作，相关功能无法正常使用。", apps);

                    Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            case RECORD_AUDIO_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {

                    // On MIUI the denial gets a dialog explaining where to re-enable recording,
                    // instead of a toast.
                    if(MIUIUtils.isMIUI()){
                        if(showPermissionDenailDialog){
                            // A dialog is already showing, so this denial is ignored.
                            return;
                        }
                        String message = String.format("麦克风没有声音，可能是“%s”的录音权限被禁。在设置-授权管理-应用授权管理-%s-录音-设为允许。", apps, apps);

                        Util.Alert(
                                message,
                                apps,
                                "确定",
                                new Util.FinishDelegate() {
                                    @Override
                                    public void OnFinish(
                                            Util.FinishResult result) {
                                        showPermissionDenailDialog = false;
                                    }
                                });
                        // Set after the dialog is created; the dialog's OnFinish clears the flag
                        // again.
                        showPermissionDenailDialog = true;
                    }else {
                        String message =
                                String.format("您拒绝了“%s”的录音操作，相关功能无法正常使用。", apps);

                        Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                }
                break;
            case READ_CONTACTS_CODE:
                if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (callback != null) {
                        callback.grantSuccess();
                    }
                } else {
                    String message =
                            String.format("您拒绝了“%s”访问通讯录操作，相关功能无法正常使用。", apps);

                    Toast.makeText(Util.getContext(), message, Toast.LENGTH_SHORT).show();
                }
                break;
            // Includes NECESSARY_PERMISSIONS_CODE and any custom code; the callback was already
            // dropped above.
            default:
                break;
        }
    }

    public static void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // The negative button has no listener, so choosing it only dismisses the dialog;
        // okListener runs for the positive button.
        new AlertDialog.Builder(Util.getContext())
                .setMessage(message)
                .setNegativeButton("忽略", null)
                .setPositiveButton("确定", okListener)
                .create()
                .show();
    }


}
