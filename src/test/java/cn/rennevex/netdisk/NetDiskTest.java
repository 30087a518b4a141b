package cn.rennevex.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.AppDriver;
import cn.rennevex.Login;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.fragment.AllFileFragment;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Seed;
import standin.StandInServer;

/** The net disk's jobs, each from sign-in through the app's own screens and sessions. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {
    @Before
    public void signedOut() {
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @After
    public void close() {
        DiskUtil.Logout();
        AppDriver.CloseAll();
    }

    private static void SignIn(StandInServer server, int user) throws Exception {
        AppDriver.GrantPermissions();
        Login login = (Login) AppDriver.Next(AppDriver.Launch());
        Seed.User u = server.seed.users.get(user);
        AppDriver.TypeLogin(login, server.seed.enterprise.number, u.account, u.password);
        assertTrue("logged on", AppDriver.WaitFor(() -> ImManage.Instance().isLogon(), 15000));
    }

    /** Opens the net disk as OfficeView does: the screen, and the disk session's login. */
    private static MainActivity OpenDisk() throws Exception {
        MainActivity disk = (MainActivity) AppDriver.Start(new Intent(Util.getContext(), MainActivity.class));
        if (!DiskSessionManage.Instance().isLogon()) {
            DiskUtil.Logon();
        }
        assertTrue("disk logged on", AppDriver.WaitFor(() -> DiskSessionManage.Instance().isLogon(), 15000));
        return disk;
    }

    private static RecyclerView List(MainActivity disk) {
        AllFileFragment page = (AllFileFragment) disk.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** The menu's 新建文件夹, the name typed into its dialog and 确定; the dialog is returned. */
    private static AlertDialog NewDir(MainActivity disk, String name) throws Exception {
        shadowOf(disk).clickMenuItem(16);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void openingTheDiskListsTheRootWithAFolderMadeThere() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            SignIn(server, 0);
            MainActivity disk = OpenDisk();
            assertEquals(server.seed.users.get(0).account, disk.getRoot());
            RecyclerView list = List(disk);
            assertEquals(0, list.getAdapter().getItemCount());
            NewDir(disk, "项目");
            assertTrue(AppDriver.WaitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
            assertEquals("项目", ((Dir) ((DirAdapter) list.getAdapter()).getItem(0)).name);
        }
    }

    @Test
    public void anEmptyFolderNameIsRefused() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            SignIn(server, 0);
            MainActivity disk = OpenDisk();
            NewDir(disk, "  ");
            AppDriver.WaitFor(() -> false, 1000);
            assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
            assertEquals(0, List(disk).getAdapter().getItemCount());
        }
    }
}
