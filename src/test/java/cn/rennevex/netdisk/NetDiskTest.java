/*
 * Exercises the net disk from sign-in through its own screens. Each test starts a server, signs a
 * seeded user in, opens 网盘 from the 应用 tab and waits for the disk session to log on. It then makes
 * folders, uploads, downloads, renames, moves, copies, shares, restores and searches through
 * menus, dialogs and list rows as a user would. Helpers find the screens the app starts (Opened,
 * Next), tap views by their text (Tap, Act, Menu), bind rows off-screen (Row) and answer the
 * folder picker (PickDir). Before each test the IM login and login flag are cleared; after it,
 * transfers are cancelled, the disk is logged out and every screen is closed, so each test begins
 * signed out.
 */
package cn.rennevex.netdisk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.AppDriver;
import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.fragment.AllFileFragment;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

/** The net disk's jobs, each from sign-in through the app's own screens and sessions. */
@RunWith(RobolectricTestRunner.class)
public class NetDiskTest {
    /**
     * Clearing the IM login and the stored login flag makes OpenDisk's sign-in go through Login.
     * The shared-with test also calls this partway through, before a second user signs in.
     */
    @Before
    public void signedOut() {
        Util.LogoutIm();
        ClientConfigDao.SetHaveLogin(false);
    }

    @After
    public void close() {
        // Transfers are cancelled before the disk session is logged out and the screens are
        // closed.
        cn.rennevex.netdisk.im.DiskTransferManage.instance().cancelAllFiles();
        DiskUtil.Logout();
        AppDriver.CloseAll();
    }

    /** Signs user in on Login and opens 应用 → 网盘 as the user does: the disk's screen, its session logged on. */
    private static MainActivity OpenDisk(StandInServer server, int user) throws Exception {
        // The user argument is an index into the seeded users; Next returns the screen started
        // after Login, cast to Main.
        cn.rennevex.Main main = (cn.rennevex.Main) AppDriver.Next(AppDriver.SignIn(server, server.seed.users.get(user)));
        android.widget.TabHost tabs = main.findViewById(android.R.id.tabhost);
        View[] office = new View[1];
        // Switches to each tab in turn until one shows an OfficeView, so the tab is found by its
        // content rather than by its index. The search is retried for up to 15 s.
        assertTrue("应用 tab", AppDriver.WaitFor(() -> {
            for (int i = 0; office[0] == null && i < tabs.getTabWidget().getTabCount(); i++) {
                tabs.setCurrentTab(i);
                office[0] = AppDriver.Find(tabs.getTabContentView(), v -> v instanceof cn.rennevex.view.OfficeView);
            }
            return office[0] != null;
        }, 15000));
        // The first child of the Office scroll layout is taken as the grid of app icons, and every
        // item whose display name is 网盘 is clicked.
        android.widget.GridView apps = (android.widget.GridView) ((ViewGroup) office[0].findViewById(R.id.Office_ScrollLayout)).getChildAt(0);
        for (int i = 0; i < apps.getAdapter().getCount(); i++)
            if ("网盘".equals(((im.AppItem) apps.getAdapter().getItem(i)).getDisplayName()))
                apps.performItemClick(apps.getAdapter().getView(i, null, apps), i, i);
        MainActivity disk = Opened(MainActivity.class);
        // Returning only after the disk session reports logon lets tests send server requests at
        // once.
        assertTrue("disk logged on", AppDriver.WaitFor(() -> DiskSessionManage.Instance().isLogon(), 15000));
        return disk;
    }

    private static RecyclerView List(MainActivity disk) {
        // Gives the recyclerView of whatever fragment currently fills ui_nd_content, so callers
        // call this again after switching tab or menu.
        androidx.fragment.app.Fragment page = disk.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
        return page.getView().findViewById(R.id.recyclerView);
    }

    /** The menu's 新建文件夹, the name typed into its dialog and 确定; the dialog is returned. */
    private static AlertDialog NewDir(MainActivity disk, String name) throws Exception {
        // The menu item number is the one this helper's doc names 新建文件夹. The dialog's own view is
        // the EditText that takes the name.
        shadowOf(disk).clickMenuItem(16);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog;
    }

    @Test
    public void openingTheDiskListsTheRootWithAFolderMadeThere() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            // The root of a personal disk is the user's account.
            assertEquals(server.seed.users.get(0).account, disk.getRoot());
            RecyclerView list = List(disk);
            // A new user's root starts empty, so the single row that appears after the new folder
            // must be that folder.
            assertEquals(0, list.getAdapter().getItemCount());
            NewDir(disk, "项目");
            assertTrue(AppDriver.WaitFor(() -> list.getAdapter().getItemCount() == 1, 10000));
            assertEquals("项目", ((Dir) ((DirAdapter) list.getAdapter()).getItem(0)).name);
        }
    }

    /** Taps the item titled title in the screen's toolbar menu, as the user does. */
    private static void Menu(Activity screen, String title) {
        // Finds the Toolbar in the screen's view tree and runs the item whose title text matches,
        // directly by its id.
        android.view.Menu menu = ((androidx.appcompat.widget.Toolbar) AppDriver.Find(screen.getWindow().getDecorView(), v -> v instanceof androidx.appcompat.widget.Toolbar)).getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.equals(menu.getItem(i).getTitle().toString())) {
                menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
                return;
            }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void filesOnTheSdCardAreUploadedIntoAFolderThroughTheUploadPage() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            NewDir(disk, "资料");
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains("资料"), 10000));
            // Row binds a fresh holder, so clicking its itemView runs the same click handler the
            // on-screen row would.
            Row(list, "资料").itemView.performClick();
            // A folder opens in its own DiskNavigationActivity; the 上传 menu then opens a further
            // instance that lists local files.
            Activity folder = Opened(cn.rennevex.netdisk.ui.DiskNavigationActivity.class);
            // Two small files are written to external storage for the local page to list, each
            // holding its own name in UTF-8.
            for (String name : new String[] {"甲.txt", "乙.txt"})
                java.nio.file.Files.write(new java.io.File(android.os.Environment.getExternalStorageDirectory(), name).toPath(), name.getBytes("UTF-8"));

            Menu(folder, "上传");
            Activity upload = Opened(cn.rennevex.netdisk.ui.DiskNavigationActivity.class);
            RecyclerView local = upload.findViewById(R.id.recyclerView);
            assertTrue(Names(local).containsAll(java.util.Arrays.asList("甲.txt", "乙.txt")));
            ((DirAdapter.DirViewHolder) Row(local, "甲.txt")).checkBox.setChecked(true);
            ((DirAdapter.DirViewHolder) Row(local, "乙.txt")).checkBox.setChecked(true);
            // Ticking both checkboxes selects the files. The bottom menu's 上传 starts the uploads
            // and must close the page at once.
            Tap(upload.findViewById(R.id.bottom_menu), "上传");
            assertTrue(upload.isFinishing());

            RecyclerView files = folder.findViewById(R.id.recyclerView);
            // Compared as sets so that the order of the rows does not matter.
            assertTrue(AppDriver.WaitFor(() -> new java.util.HashSet<>(Names(files)).equals(java.util.Set.of("甲.txt", "乙.txt")), 15000));
            // Besides the adapter holding both names, both rows must also be laid out as children
            // of the RecyclerView.
            assertTrue("each row laid out", AppDriver.WaitFor(() -> files.getChildCount() == 2, 2000));
        }
    }

    /** The screen of class c the app starts (within 10 s), created and resumed; others it started before are passed over. */
    @SuppressWarnings("unchecked")
    private static <T extends Activity> T Opened(Class<T> c) throws Exception {
        // A one-element array lets the lambda keep the match across retries.
        Intent[] found = new Intent[1];
        assertTrue(c.getName(), AppDriver.WaitFor(() -> {
            Intent i;
            // Drains the application's queue of started activities. Intents for other classes are
            // taken off and dropped, the first intent for c stops the scan, and later intents stay
            // queued.
            while (found[0] == null && (i = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        }, 10000));
        // The found intent is started as a real activity. The unchecked cast holds because the
        // intent's component class is c.
        return (T) AppDriver.Start(found[0]);
    }

    /** Taps the view showing text under root, as the user does: its nearest clickable holder. */
    private static void Tap(View root, String text) {
        View v = Find(root, text);
        // Climbs from the matched text view through its parents to the first one with a click
        // listener, and clicks that view.
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    private static View Find(View v, String text) {
        // Matches a TextView whose whole text equals the given text. The result is null when none
        // matches, which Act uses to tell a direct action from one under 更多.
        return AppDriver.Find(v, x -> x instanceof TextView && text.equals(((TextView) x).getText().toString()));
    }

    private static List<String> Names(RecyclerView list) {
        List<String> names = new ArrayList<>();
        // Titles come from the adapter's data, not from laid-out rows, so they include items that
        // are off screen.
        for (DirItem item : ((DirAdapter) list.getAdapter()).getItems()) {
            names.add(item.title);
        }
        return names;
    }

    /** Ticks the row named name and taps the bottom menu's action (in 更多 when it is there). */
    private static void Act(Activity disk, RecyclerView list, String name, String action) throws Exception {
        ((DirAdapter.DirViewHolder) Row(list, name)).checkBox.setChecked(true);
        View menu = disk.findViewById(R.id.bottom_menu);
        // An action not on the bottom bar is looked for in the dialog that 更多 opens, taken as the
        // most recent dialog shown.
        if (Find(menu, action) == null) {
            Tap(menu, "更多");
            Tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), action);
        } else {
            Tap(menu, action);
        }
    }

    /** The row showing name, bound as the list binds it. */
    private static RecyclerView.ViewHolder Row(RecyclerView list, String name) {
        return Row(list, Names(list).indexOf(name));
    }

    private static RecyclerView.ViewHolder Row(RecyclerView list, int at) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creates and binds a new holder for position at, outside the RecyclerView's layout, so
        // the returned view is not the one on screen. Ticking its checkbox is how these tests
        // select an item.
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(at));
        adapter.bindViewHolder(row, at);
        return row;
    }

    /** In the folder picker a move, copy or restore opened: goes into folder name (stays at the top when null) and chooses it. */
    private static void PickDir(Activity disk, int requestCode, String name) throws Exception {
        // The picker intent and its request code are peeked, not taken, so Next can still start
        // the picker. Callers pass 1 for a move or restore and 2 for a copy.
        Intent request = shadowOf(disk).peekNextStartedActivityForResult().intent;
        assertEquals(requestCode, shadowOf(disk).peekNextStartedActivityForResult().requestCode);
        Activity picker = AppDriver.Next(disk);
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        if (name != null) { // null: the top folder
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains(name), 10000));
            Row(list, name).itemView.performClick();
        }
        // ui_nd_choose picks the folder now shown: the named subfolder, or the top folder.
        picker.findViewById(R.id.ui_nd_choose).performClick();
        assertTrue(picker.isFinishing());
        Intent chosen = shadowOf(picker).getResultIntent();
        // The picker's result intent is handed back to the calling screen by hand, with RESULT_OK
        // and the original request intent, so the calling screen's onActivityResult carries out
        // the move, copy or restore.
        shadowOf(disk).receiveResult(request, Activity.RESULT_OK, chosen);
    }

    @Test
    public void aFolderIsRenamedMovedAndCopied() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            NewDir(disk, "甲");
            NewDir(disk, "乙");
            // Two folders are made so that 乙 can be the target of both the copy and the move.
            assertTrue(AppDriver.WaitFor(() -> Names(list).size() == 2, 10000));

            Act(disk, list, "甲", "重命名");
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(dialog).getView()).setText("丙");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains("丙"), 10000));

            // Copying leaves 丙 in the top list, so only the toast shows success. The move that
            // follows removes 丙, leaving 乙 alone.
            Act(disk, list, "丙", "复制");
            PickDir(disk, 2, "乙");
            assertTrue(AppDriver.WaitFor(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            Act(disk, list, "丙", "移动");
            PickDir(disk, 1, "乙");
            assertTrue(AppDriver.WaitFor(() -> Names(list).equals(java.util.Arrays.asList("乙")), 10000));
            // 乙 now holds the copy and the moved folder, which the server names apart
            AllFileFragment page = (AllFileFragment) disk.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
            // bindDid shows 乙's contents, found by its did, in the same page; the set check then
            // accepts the two folders in either order.
            String did = ((Dir) ((DirAdapter) list.getAdapter()).getItem(0)).did;
            page.bindDid(did);
            // This wait's result is not asserted; if fewer than two items arrive, the set
            // comparison after it fails.
            AppDriver.WaitFor(() -> Names(list).size() == 2, 10000);
            assertEquals(new java.util.HashSet<>(java.util.Arrays.asList("丙", "丙(1)")), new java.util.HashSet<>(Names(list)));
        }
    }

    @Test
    public void aLocalFileIsUploadedAndDownloadedBackByteEqual() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            AllFileFragment page = (AllFileFragment) disk.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
            java.io.File local = new java.io.File(Util.getContext().getCacheDir(), "报告.txt");
            // 300000 random bytes from a fixed seed, so every run uploads the same content.
            byte[] bytes = new byte[300000];
            new java.util.Random(7).nextBytes(bytes);
            java.nio.file.Files.write(local.toPath(), bytes);
            // as the local-file page's 上传 does for a picked file
            cn.rennevex.netdisk.im.DiskServerHelper.getInstance().uploadContentWithPath(disk.getRoot(), "+", null, true, local.getName(), local.getPath());
            // The upload goes straight through DiskServerHelper into the root with "+" and a null
            // fid. The page is refreshed on each poll rather than the test waiting for it to
            // redraw.
            assertTrue(AppDriver.WaitFor(() -> { page.refresh(); return Names(list).contains("报告.txt"); }, 15000));

            String hash = ((cn.rennevex.netdisk.model.File) ((DirAdapter) list.getAdapter()).getItem(Names(list).indexOf("报告.txt"))).lastRevision.hash;
            // Before the download, no local file is stored under the file's last revision hash.
            assertEquals(null, DiskUtil.getFileWithHash(hash));
            Act(disk, list, "报告.txt", "下载");
            // The download counts as done once a file for that hash exists at full length; its
            // bytes are then compared one for one.
            assertTrue(AppDriver.WaitFor(() -> { java.io.File f = DiskUtil.getFileWithHash(hash); return f != null && f.length() == bytes.length; }, 15000));
            org.junit.Assert.assertArrayEquals(bytes, java.nio.file.Files.readAllBytes(DiskUtil.getFileWithHash(hash).toPath()));
        }
    }

    @Test
    public void theSettingsTabShowsTheDisksUsage() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) disk.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
            TextView usage = disk.findViewById(R.id.tv_disk_size);
            // Waits for the text to be filled in, then expects 0 used out of 1L << 30 bytes, both
            // formatted by getSizeString, for a disk that holds nothing.
            assertTrue(AppDriver.WaitFor(() -> usage.getText().toString().startsWith("容量: "), 10000));
            assertEquals("容量: " + DiskUtil.getSizeString(0) + "/" + DiskUtil.getSizeString(1L << 30), usage.getText().toString());
        }
    }

    @Test
    public void anEmptyFolderNameIsRefused() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            // A name of two spaces counts as empty.
            NewDir(disk, "  ");
            // The condition is never true, so this wait only lets 1 s pass for the refusal to
            // show.
            AppDriver.WaitFor(() -> false, 1000);
            assertEquals("名称不能为空", ShadowToast.getTextOfLatestToast());
            assertEquals(0, List(disk).getAdapter().getItemCount());
        }
    }

    @Test
    public void aFolderDeletedToTheRecycleBinIsRestoredFromIt() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            NewDir(disk, "旧");
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains("旧"), 10000));
            Act(disk, list, "旧", "删除");
            // The confirmation dialog has its own 删除 button, which is tapped to go ahead.
            Tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "删除");
            assertTrue(AppDriver.WaitFor(() -> Names(list).isEmpty(), 10000));

            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) disk.findViewById(R.id.bottom_navigation_bar)).selectTab(4);
            // Tab 4 holds ll_recycle, which opens the recycle bin.
            disk.findViewById(R.id.ll_recycle).performClick();
            Activity bin = AppDriver.Next(disk);
            assertTrue(bin instanceof cn.rennevex.netdisk.ui.RecycleActivity);
            RecyclerView binList = bin.findViewById(R.id.recyclerView);
            assertTrue(AppDriver.WaitFor(() -> Names(binList).contains("旧"), 10000));
            Act(bin, binList, "旧", "还原");
            // Restoring opens the folder picker with request code 1; a null name keeps the top
            // folder as the target.
            PickDir(bin, 1, null);
            assertTrue(AppDriver.WaitFor(() -> Names(binList).isEmpty(), 10000));
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) disk.findViewById(R.id.bottom_navigation_bar)).selectTab(0);
            // Back on tab 0, the list is looked up again because it belongs to another fragment's
            // view.
            assertTrue(AppDriver.WaitFor(() -> Names(List(disk)).contains("旧"), 10000));
        }
    }

    @Test
    public void aShareLinkIsMadeAndStopped() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            NewDir(disk, "公开");
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains("公开"), 10000));
            Act(disk, list, "公开", "分享");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_publicShare).performClick();
            android.app.Dialog days = ShadowDialog.getLatestDialog();
            ((EditText) days.findViewById(R.id.dialog_alert_content)).setText("99999999999999999999");
            // A day count far past any limit is refused with a toast, and the same dialog then
            // takes a second entry.
            days.findViewById(R.id.dialog_alert_ok).performClick();
            assertEquals("超出最大有效天数，请重新输入！", ShadowToast.getTextOfLatestToast());
            ((EditText) days.findViewById(R.id.dialog_alert_content)).setText("7");
            days.findViewById(R.id.dialog_alert_ok).performClick();
            Activity detail = Opened(cn.rennevex.netdisk.ui.ShareDetailActivity.class);
            // The detail screen shows the new link, which begins with the server's link address.
            assertTrue(((TextView) detail.findViewById(R.id.tv_fileLink)).getText().toString().startsWith("http://127.0.0.1:9080/ND/Link/"));

            shadowOf(disk).clickMenuItem(13); // 外链分享
            RecyclerView links = List(disk);
            assertTrue(AppDriver.WaitFor(() -> Names(links).equals(java.util.Arrays.asList("公开")), 10000));
            Act(disk, links, "公开", "取消分享");
            assertTrue(AppDriver.WaitFor(() -> Names(links).isEmpty(), 10000));

            // the phone turned on 外链分享: the screen comes back on 文件
            MainActivity turned = (MainActivity) AppDriver.Recreate(disk);
            // Recreate rebuilds the screen; the new screen's list must show the folder, so it is
            // on 文件 again.
            assertTrue(AppDriver.WaitFor(() -> Names(List(turned)).contains("公开"), 10000));
            // shared again and stopped, the user gone on to 下载列表 before the answer: it is told all the same
            Act(turned, List(turned), "公开", "分享");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_publicShare).performClick();
            days = ShadowDialog.getLatestDialog();
            ((EditText) days.findViewById(R.id.dialog_alert_content)).setText("7");
            days.findViewById(R.id.dialog_alert_ok).performClick();
            Opened(cn.rennevex.netdisk.ui.ShareDetailActivity.class);
            shadowOf(turned).clickMenuItem(13);
            RecyclerView again = List(turned);
            assertTrue(AppDriver.WaitFor(() -> Names(again).equals(java.util.Arrays.asList("公开")), 10000));
            Act(turned, again, "公开", "取消分享");
            shadowOf(turned).clickMenuItem(15); // 下载列表
            // The cancel's toast must still appear even though the links page is no longer shown.
            assertTrue(AppDriver.WaitFor(() -> "取消成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // and turned there: 文件 again
            MainActivity back = (MainActivity) AppDriver.Recreate(turned);
            assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content) instanceof AllFileFragment);
            // so too on 共享给我, and on the 分享 tab
            shadowOf(back).clickMenuItem(12);
            MainActivity other = (MainActivity) AppDriver.Recreate(back);
            assertTrue(other.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content) instanceof AllFileFragment);
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) other.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
            MainActivity mine = (MainActivity) AppDriver.Recreate(other);
            assertTrue(mine.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content) instanceof AllFileFragment);
        }
    }

    /** Uploads a local file of the given bytes into the top folder, as the local-file page's 上传 does; a new revision when fid names a file. */
    private static void Upload(MainActivity disk, String fid, String name, byte[] bytes) throws Exception {
        // The local copy goes in the cache directory under the same name it gets on the disk.
        java.io.File local = new java.io.File(Util.getContext().getCacheDir(), name);
        java.nio.file.Files.write(local.toPath(), bytes);
        cn.rennevex.netdisk.im.DiskServerHelper.getInstance().uploadContentWithPath(disk.getRoot(), "+", fid, true, name, local.getPath());
    }

    @Test
    public void aFilesRevisionsAreListedAndAnOlderOneIsFetchedBack() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            AllFileFragment page = (AllFileFragment) disk.getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
            byte[] first = "第一稿".getBytes("UTF-8");
            Upload(disk, null, "稿.txt", first);
            assertTrue(AppDriver.WaitFor(() -> { page.refresh(); return Names(list).contains("稿.txt"); }, 15000));
            // Item 0 is taken as the file because it is the only item in the top folder.
            cn.rennevex.netdisk.model.File file = (cn.rennevex.netdisk.model.File) ((DirAdapter) list.getAdapter()).getItem(0);
            Upload(disk, file.fid, "稿.txt", "第二稿".getBytes("UTF-8"));
            // Polls, refreshing the page each time, until the listed file's last revision index
            // reaches 2, which is the second upload.
            assertTrue(AppDriver.WaitFor(() -> { page.refresh(); return ((cn.rennevex.netdisk.model.File) ((DirAdapter) list.getAdapter()).getItem(0)).lastRevision.index == 2; }, 15000));

            Act(disk, list, "稿.txt", "历史版本");
            Activity history = Opened(cn.rennevex.netdisk.ui.RevisionActivity.class);
            RecyclerView revisions = history.findViewById(R.id.revisionListView);
            DirAdapter rows = (DirAdapter) revisions.getAdapter();
            assertEquals(2, rows.getItemCount());
            // The order of the rows is not assumed: older is whichever of the two rows has index
            // 1.
            int older = ((cn.rennevex.netdisk.model.Revision) rows.getItem(0)).index == 1 ? 0 : 1;
            String hash = ((cn.rennevex.netdisk.model.Revision) rows.getItem(older)).hash;
            ((DirAdapter.DirViewHolder) Row(revisions, older)).checkBox.setChecked(true);
            Tap(history.findViewById(R.id.bottom_menu), "下载");
            // As with a whole file, the revision is downloaded under its own hash; only the first
            // draft's bytes must come back.
            assertTrue(AppDriver.WaitFor(() -> { java.io.File f = DiskUtil.getFileWithHash(hash); return f != null && f.length() == first.length; }, 15000));
            org.junit.Assert.assertArrayEquals(first, java.nio.file.Files.readAllBytes(DiskUtil.getFileWithHash(hash).toPath()));

            // both revisions checked and copied into the top folder: a copy of each lands there
            ((DirAdapter.DirViewHolder) Row(revisions, 1 - older)).checkBox.setChecked(true);
            // With both revisions ticked, 复制 opens the picker with request code 2, and the top
            // folder is chosen.
            Tap(history.findViewById(R.id.bottom_menu), "复制");
            PickDir(history, 2, null);
            assertTrue(AppDriver.WaitFor(() -> "复制成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
            // Three items are expected: the original file and one copy per revision.
            assertTrue(AppDriver.WaitFor(() -> { page.refresh(); return Names(list).size() == 3; }, 10000));
            java.util.Set<String> copies = new java.util.HashSet<>();
            for (DirItem item : ((DirAdapter) list.getAdapter()).getItems())
                if (!"稿.txt".equals(item.title))
                    copies.add(((cn.rennevex.netdisk.model.File) item.obj).lastRevision.hash);
            // The copies' last-revision hashes must be exactly the two revisions' hashes, which
            // shows that each copy holds its own revision.
            assertEquals(java.util.Set.of(hash, ((cn.rennevex.netdisk.model.Revision) rows.getItem(1 - older)).hash), copies);
        }
    }

    private static void Menu(MainActivity disk, int item) {
        // Presses the menu item with that number on the disk screen; the callers note which entry
        // each number is.
        shadowOf(disk).clickMenuItem(item);
    }

    @Test
    public void aSearchByNameFindsTheFolder() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            NewDir(disk, "年度报告");
            NewDir(disk, "预算");
            assertTrue(AppDriver.WaitFor(() -> Names(List(disk)).size() == 2, 10000));
            Menu(disk, 11); // 搜索
            Activity search = Opened(cn.rennevex.netdisk.ui.SearchActivity.class);
            ((EditText) search.findViewById(R.id.clear_edittext)).setText("报告");
            search.findViewById(R.id.btn_search_diskfile).performClick();
            RecyclerView found = search.findViewById(R.id.id_recyclerview);
            // Only 年度报告 contains 报告, so the result must be that single folder.
            assertTrue(AppDriver.WaitFor(() -> Names(found).equals(java.util.Arrays.asList("年度报告")), 10000));
        }
    }

    @Test
    public void theUploadListShowsAnUploadAndItsFinish() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            // 4 << 20 bytes, which is 4 MiB of random data from a fixed seed.
            byte[] bytes = new byte[4 << 20];
            new java.util.Random(3).nextBytes(bytes);
            Upload(disk, null, "大.bin", bytes);
            Menu(disk, 14); // 上传列表
            RecyclerView list = List(disk);
            // The upload list is read right after Upload returns and must already hold just that
            // file.
            assertEquals(java.util.Arrays.asList("大.bin"), Names(list));
            assertTrue(AppDriver.WaitFor(() -> {
                RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(0);
                // The row is looked up among laid-out holders, so it is null until laid out. A
                // GONE transfer-state button is the sign that the upload ended.
                return row != null && ((DirAdapter.DirViewHolder) row).btnTransferState.getVisibility() == View.GONE;
            }, 20000));
            assertEquals(true, ((cn.rennevex.netdisk.model.FileContent) ((DirAdapter) list.getAdapter()).getItem(0)).isFinish);
            // the finished mark: once the file is listed in 文件, the upload list shows it on the row
            com.ashokvarma.bottomnavigation.BottomNavigationBar tabs = disk.findViewById(R.id.bottom_navigation_bar);
            // Switching to tab 1 and back to tab 0 loads 文件 again, after which the file must be
            // listed there.
            tabs.selectTab(1);
            tabs.selectTab(0);
            assertTrue(AppDriver.WaitFor(() -> Names(List(disk)).contains("大.bin"), 10000));
            Menu(disk, 14);
            RecyclerView again = List(disk);
            assertTrue(AppDriver.WaitFor(() -> {
                RecyclerView.ViewHolder row = again.findViewHolderForAdapterPosition(0);
                // The imageIsDownView shown on the upload row is the finished mark.
                return row != null && ((DirAdapter.DirViewHolder) row).imageIsDownView.getVisibility() == View.VISIBLE;
            }, 5000));
        }
    }

    /** In the organisation picker: taps the row showing name (a department opens, a person is ticked). */
    private static void Choose(View root, String name) {
        // Each row is built through the adapter. On the first row whose TextView_name_choice
        // matches, each of the two containers that has a click listener is clicked.
        android.widget.ListView list = root.findViewById(R.id.ListView_Organization);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView text = row.findViewById(R.id.TextView_name_choice);
            if (text != null && name.equals(text.getText().toString())) {
                for (int id : new int[] {R.id.list_container_choice, R.id.list_container_org_choice})
                    if (row.findViewById(id) != null && row.findViewById(id).hasOnClickListeners())
                        row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void aFolderSharedWithAColleagueShowsUnderTheirSharesWithMe() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            RecyclerView list = List(disk);
            NewDir(disk, "合同");
            assertTrue(AppDriver.WaitFor(() -> Names(list).contains("合同"), 10000));
            Act(disk, list, "合同", "分享");
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_shareToFriend).performClick();
            // The share-to-colleague choice opens the organisation picker.
            cn.rennevex.activity.OrganizationChoiceActivity picker = Opened(cn.rennevex.activity.OrganizationChoiceActivity.class);
            View root = picker.getWindow().getDecorView();
            Choose(root, "研发部");
            // Pauses for 200 ms while the department view is pushed.
            AppDriver.WaitFor(() -> false, 200);
            // The picker's root NavigationController holds a stack of sub views; the loop keeps
            // the last one.
            cn.rennevex.control.NavigationController nc = (cn.rennevex.control.NavigationController) ((ViewGroup) root.findViewById(android.R.id.content)).getChildAt(0);
            View dept = null;
            for (cn.rennevex.control.NavigationController.ViewItem item : nc.getSubViews())
                dept = item.View; // the top of the stack: the department
            // The second seeded user is ticked in that department, and button_mm_title_right then
            // confirms the choice.
            Choose(dept, server.seed.users.get(1).name);
            dept.findViewById(R.id.button_mm_title_right).performClick();
            AppDriver.WaitFor(() -> false, 200);
            // The picker's result code and intent are passed back to the disk screen by hand,
            // keyed by the picker's own intent.
            shadowOf(disk).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            assertTrue(AppDriver.WaitFor(() -> "分享成功！".equals(ShadowToast.getTextOfLatestToast()), 10000));

            // 分享 tab: the share's detail, and from it everyone it is shared with
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) disk.findViewById(R.id.bottom_navigation_bar)).selectTab(2);
            RecyclerView mine = List(disk);
            assertTrue(AppDriver.WaitFor(() -> mine.getAdapter().getItemCount() == 1, 10000));
            // The only row on the 分享 tab is the new share; its detail leads to the list of
            // receivers.
            Row(mine, 0).itemView.performClick();
            Activity detail = Opened(cn.rennevex.netdisk.ui.ShareDetailActivity.class);
            detail.findViewById(R.id.layout_shareReceivers).performClick();
            Activity receivers = Opened(cn.rennevex.netdisk.ui.ShareReceiversActivity.class);
            android.widget.ListView names = receivers.findViewById(R.id.ui_nd_receivers);
            // The first receiver must be the colleague's name.
            assertEquals(server.seed.users.get(1).name, names.getAdapter().getItem(0));

            // the colleague signs in on the same phone and opens 共享给我
            close();
            // close and signedOut run the same teardown and setup used between tests, so the
            // second user signs in on a signed-out app.
            signedOut();
            MainActivity theirs = OpenDisk(server, 1);
            Menu(theirs, 12);
            RecyclerView shared = List(theirs);
            assertTrue(AppDriver.WaitFor(() -> Names(shared).size() == 1, 10000));
            // Only the ending is checked: the title need only end with 合同.
            assertTrue(Names(shared).get(0), Names(shared).get(0).endsWith("合同"));
        }
    }

    @Test
    public void theGroupsTabOpensTheDiskOfAnOrganisationOfMine() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            MainActivity disk = OpenDisk(server, 0);
            ((com.ashokvarma.bottomnavigation.BottomNavigationBar) disk.findViewById(R.id.bottom_navigation_bar)).selectTab(3);
            RecyclerView groups = List(disk);
            // The groups tab must list at least one group; its first row opens a further
            // MainActivity rooted at that group's disk.
            assertTrue(AppDriver.WaitFor(() -> groups.getAdapter().getItemCount() > 0, 10000));
            Row(groups, 0).itemView.performClick();
            MainActivity group = Opened(MainActivity.class);
            assertEquals(Integer.valueOf(8100), cn.rennevex.dao.OrganizationDao.mGroupIds.get(group.getRoot())); // 项目群 (seed-netdisk.json)
            // NewDir works in the group's disk the same way it does in a personal one.
            NewDir(group, "组内");
            assertTrue(AppDriver.WaitFor(() -> Names(List(group)).contains("组内"), 10000));
        }
    }

    @Test
    public void loggingOutOfTheAppLogsTheDiskSessionOut() throws Exception {
        try (StandInServer server = AppDriver.StartServer()) {
            OpenDisk(server, 0);
            // Services are started before logging out of the app; the disk session must then
            // report logged off within 15 s.
            AppDriver.StartServices();
            Util.Logout();
            assertTrue(AppDriver.WaitFor(() -> !DiskSessionManage.Instance().isLogon(), 15000));
        }
    }
}
