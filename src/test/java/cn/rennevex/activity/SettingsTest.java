/*
 * Signed-in tests of the portal settings reached from the Setting tab. They cover the RTX switches
 * persisting across reopening, the sync choice being stored and a manual sync reaching 100%, the
 * password form's checks and a change stored both locally and on the server, and QR scanning. open
 * and portal chain screens by clicking a row and taking the activity it started. scan makes a real
 * QR image with ZXing and hands it to the scanner as a picked picture. Each test closes all
 * activities afterward.
 */
package cn.rennevex.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.rennevex.AppDriver;
import cn.rennevex.FilesSignIn;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @org.junit.After
    public void close() {
        AppDriver.CloseAll();
    }

    /**
     * Returns whatever activity from started after the click; that is null if the row started
     * nothing.
     */
    static Activity open(Activity from, int row) throws Exception {
        from.findViewById(row).performClick();
        return AppDriver.Next(from);
    }

    /** The Setting tab's 设置 row: the portal settings. */
    static Activity portal(Activity main) throws Exception {
        return FilesSignIn.Setting(main, R.id.include_setting_setting);
    }

    @Test
    public void rtxSettingIsKeptAndShownInThePortalSettings() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            // the RTX row shows once the enterprise's channels name RTX; nothing in the app receives
            // them from the server, so they are stored here as that configuration would
            ClientConfigDao.setChannels("RTX:OfflineMessageOnly#0&ReceiveGroupMessage#0;");
            Activity portal = portal(main);
            assertEquals(View.VISIBLE, portal.findViewById(R.id.ll_rtx_setting).getVisibility());
            Activity rtx = open(portal, R.id.ll_rtx_setting);
            ((CompoundButton) rtx.findViewById(R.id.sb_off_line)).setChecked(true);
            rtx.finish();

            // A fresh RTX screen is opened from the same portal, so it can only show the offline
            // switch on by reading the stored setting.
            Activity again = open(portal, R.id.ll_rtx_setting);
            assertTrue(((CompoundButton) again.findViewById(R.id.sb_off_line)).isChecked());
            assertFalse(((CompoundButton) again.findViewById(R.id.sb_off_group)).isChecked());
        }
    }

    @Test
    public void syncSettingIsKeptAndSyncNowRuns() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            Activity sync = open(portal(main), R.id.ll_synchronized_setting);
            ((RadioButton) sync.findViewById(R.id.rb_syn_mis1)).setChecked(true);
            // Checking the radio button must have stored UpdateType 0 straight away.
            assertEquals(0, (int) ClientConfigDao.UpdateType.get());
            TextView progress = sync.findViewById(R.id.tv_pb);
            sync.findViewById(R.id.tv_immediately).performClick();
            // The sync runs in the background; the test waits until the progress text reads
            // exactly "100%".
            assertTrue(AppDriver.WaitFor(() -> "100%".equals(progress.getText().toString()), 15000));
        }
    }

    @Test
    public void passwordChangeRefusesAWrongOldOneThenSetsTheNewOne() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            Activity safety = open(portal(main), R.id.ll_safety_setting);
            // the options, then in their place the password form
            assertFalse(safety.findViewById(R.id.et_old_pwd).isShown());
            safety.findViewById(R.id.ll_safety_update_pwd).performClick();
            assertTrue(safety.findViewById(R.id.et_old_pwd).isShown());
            assertFalse(safety.findViewById(R.id.rg_safety_mis).isShown());
            EditText old = safety.findViewById(R.id.et_old_pwd), pwd = safety.findViewById(R.id.et_new_pwd), again = safety.findViewById(R.id.et_new_pwds);
            old.setText("wrong");
            pwd.setText("newpass123");
            again.setText("newpass123");
            safety.findViewById(R.id.btn_safety_save).performClick();
            // The old password is checked first: the new ones here match, yet the error is about
            // the old one.
            assertEquals("原密码不正确", ((TextView) safety.findViewById(R.id.tv_change_password_error)).getText().toString());
            // each check says what it found
            old.setText(server.seed.users.get(0).password);
            pwd.setText("newpass123");
            again.setText("newpass124");
            safety.findViewById(R.id.btn_safety_save).performClick();
            assertEquals("两次输入的新密码不一致", ((TextView) safety.findViewById(R.id.tv_change_password_error)).getText().toString());
            // The entries now match but "short" has 5 characters against the 10 of "newpass123",
            // so the length check is what fails.
            pwd.setText("short");
            again.setText("short");
            safety.findViewById(R.id.btn_safety_save).performClick();
            assertEquals("密码长度应为8到16位", ((TextView) safety.findViewById(R.id.tv_change_password_error)).getText().toString());

            pwd.setText("newpass123");
            again.setText("newpass123");
            safety.findViewById(R.id.btn_safety_save).performClick();
            // Waits for the success alert before checking the stored values.
            FilesSignIn.Alert("密码修改成功。", 10000);
            assertEquals("newpass123", ClientConfigDao.UserPassword.get());
            // The seeded user's password also changed, so the change reached the server and not
            // just the local config.
            assertEquals("newpass123", server.seed.users.get(0).password);
        }
    }

    /** 我的 → 扫一扫, and a picture of a QR code of the text picked for the scanner; the screen it opens. */
    static android.content.Intent scan(Activity main, String text) throws Exception {
        // Finds the Setting tab's view in Main and opens the scanner from its scan row.
        cn.rennevex.view.SettingView setting = FilesSignIn.Tab(main, v -> v instanceof cn.rennevex.view.SettingView);
        setting.findViewById(R.id.include_setting_scan_QR_code).performClick();
        Activity capture = AppDriver.Start(FilesSignIn.Started(main, com.dtr.zbar.scan.CaptureActivity.class.getName()));
        // UTF-8 is set as the character set so non-ASCII text survives encoding and decoding.
        com.google.zxing.common.BitMatrix code = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 200, 200,
                java.util.Map.of(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(200, 200, java.awt.image.BufferedImage.TYPE_INT_RGB);
        // Each module that BitMatrix marks as set becomes a black pixel (0) and every other pixel
        // becomes white, filling all 200 × 200 pixels.
        for (int x = 0; x < 200; x++)
            for (int y = 0; y < 200; y++)
                image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
        java.io.File png = java.io.File.createTempFile("code", ".png");
        javax.imageio.ImageIO.write(image, "png", png);
        // The scanner's own started intent is answered with RESULT_OK and the PNG's file URI, as
        // if that picture had been picked. The scanner must then decode it and finish.
        org.robolectric.Shadows.shadowOf(capture).receiveResult(org.robolectric.Shadows.shadowOf(capture).getNextStartedActivity(),
                Activity.RESULT_OK, new android.content.Intent().setData(android.net.Uri.fromFile(png)));
        assertTrue(capture.isFinishing());
        // Returns the intent Main started after the scan finished.
        return FilesSignIn.Started(main, null);
    }

    @Test
    public void aScannedLinkOpensAndAScannedTextShows() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            Activity main = FilesSignIn.ToMain(server);
            android.content.Intent link = scan(main, "http://example.cn/news.html");
            // A scanned http link must open WebViewActivity with the same text in its "url" extra.
            assertEquals(WebViewActivity.class.getName(), link.getComponent().getClassName());
            assertEquals("http://example.cn/news.html", link.getStringExtra("url"));
            android.content.Intent text = scan(main, "会议室 302");
            // Plain text is not opened as a link; its screen is started here and must show the
            // text unchanged.
            assertEquals("会议室 302", ((TextView) AppDriver.Start(text).findViewById(R.id.text_content)).getText().toString());
        }
    }
}
