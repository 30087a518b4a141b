/*
 * Launch screen that makes sure the storage, phone and SMS permissions are granted before moving
 * on. onCreate checks the permissions and then either calls startMain at once or asks for them
 * through EasyPermissions. EasyPermissions routes the system result to onPermissionsGranted or
 * onPermissionsDenied. startMain opens Main when a login is stored and Login otherwise, passes on
 * the launch extras and finishes this activity. After a permanent denial the app settings dialog
 * is shown, and onActivityResult continues or closes once the user comes back.
 */
package cn.rennevex;

import android.Manifest;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.mail.MailManager;
import cn.rennevex.util.Util;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class SplashActivity extends BasicActivity implements EasyPermissions.PermissionCallbacks {

    @Override
    protected boolean NeedCheckPassword() {

        return false;
    }

    /**
     * Refers to this activity from construction until startMain runs, and is cleared there only if
     * it still points to this instance.
     */
    private SplashActivity g_Instance;
    public SplashActivity getInstance()
    {
        return g_Instance;
    }

    /*************************权限请求********************************/
    private final String requestPermissionsMessage = "为了软件的良好运行，需获取IMEI、IMSI、存储等权限";
    private final int requestPermissionCode = 1;
    /**
     * The whole set is checked together in onCreate and again in onActivityResult.
     */
    private String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.SEND_SMS
    };

    public SplashActivity() {
        g_Instance = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
        if (EasyPermissions.hasPermissions(this, permissions)) {
            startMain();
        } else {
            // EasyPermissions shows this rationale text when the system reports that a rationale
            // is due. The outcome comes back through onRequestPermissionsResult below.
            EasyPermissions.requestPermissions(this, "请求必要的权限,拒绝权限可能会无法使用app", 0, permissions);
        }
    }

    public void startMain()
    {
        Intent intent = new Intent(this, Login.class);

        // With a stored login the target becomes Main, mail setup runs unless integrate mode is
        // on, and the notification with id 0 is cancelled.
        if (ClientConfigDao.getHaveLogin()) {
            intent = new Intent(this, Main.class);

            if(!Util.IsIntegrateMode()){
                MailManager.ConfigMailAccount();
            }
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            mNotificationManager.cancel(0);
        }

        // Extras from the launching intent are copied, so anything passed to the splash screen
        // reaches Login or Main.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            intent.putExtras(b);
        }

        startActivity(intent);

        // Finishing removes the splash screen from the back stack, so pressing back in the next
        // screen does not return here.
        finish();

        if (g_Instance == this)
            g_Instance = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the raw result to EasyPermissions, which then calls onPermissionsGranted and/or
        // onPermissionsDenied on this object.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        startMain();
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // After a partial grant startMain has already finished this screen.
        if (isFinishing())
            return;
        // Only a permanent denial leads to the settings dialog. A plain denial leaves the splash
        // screen showing and asks for nothing further.
        if (EasyPermissions.somePermissionPermanentlyDenied(this,perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle("权限已经被您拒绝")
                    .setRationale("如果不打开权限则无法使用该功能,点击确定去打开权限")
                    .setRequestCode(AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE)
                    .build()
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is the result of the settings screen opened from the dialog. Continue if every
        // permission is now granted, otherwise close the splash screen.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE) {
            if (EasyPermissions.hasPermissions(this, permissions)) {
                startMain();
            } else {
                finish();
            }
        }
    }
}
