package cn.rennevex.netdisk;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;

import im.ResponseType;

import java.util.ArrayList;
import java.util.List;

import cn.rennevex.R;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.fragment.AllFileFragment;
import cn.rennevex.netdisk.fragment.DirFragment;
import cn.rennevex.netdisk.fragment.GroupsDiskFragment;
import cn.rennevex.netdisk.fragment.MyShareFragment;
import cn.rennevex.netdisk.fragment.OtherShareFragment;
import cn.rennevex.netdisk.fragment.OutShareLinkFragment;
import cn.rennevex.netdisk.fragment.RecentFileFragment;
import cn.rennevex.netdisk.fragment.SettingFragment;
import cn.rennevex.netdisk.fragment.TransferFragment;
import cn.rennevex.netdisk.ui.BaseActivity;
import cn.rennevex.netdisk.ui.DiskNavigationActivity;
import cn.rennevex.netdisk.ui.SearchActivity;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;

/**
 * The net disk's main screen. Without extras it is my own disk (root: my account) with the tabs
 * 文件 (the top folder), 最近, 分享 (what I share), 群组 (the group disks, each opening this
 * screen again) and 设置; the menu has 新建文件夹 and 上传 (the upload page, into the top folder), and adds 搜索 and the pages 共享给我, 外链分享, 上传列表 and
 * 下载列表. With "GroupId" (and "GroupName" for the title) it is that group's disk, rooted at the
 * group's conversation id, with the tabs 文件 and 最近.
 */
public class MainActivity extends BaseActivity {
    private String mRoot;
    private boolean mIsGroup;
    private final List<String> mTabTitles = new ArrayList<>();

    @Override
    protected int getLayoutView() {
        return R.layout.ui_nd_main;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String groupId = getIntent().getStringExtra("GroupId");
        mIsGroup = groupId != null;
        if (mIsGroup) {
            mRoot = groupId;
            String name = getIntent().getStringExtra("GroupName");
            mToolbar.setTitle(name != null ? name : "群组网盘");
        } else {
            // my disk is named by my account, the one the disk session signs in with
            Contact me = ContactDao.getLastLogonContact();
            mRoot = me.getAccount() != null ? me.getAccount() : cn.rennevex.dao.ClientConfigDao.GetAccount();
            mToolbar.setTitle("网盘");
        }
        initToolbar();

        BottomNavigationBar bar = (BottomNavigationBar) findViewById(R.id.bottom_navigation_bar);
        addTab(bar, R.drawable.disk_fileicon_folder150, "文件");
        addTab(bar, R.drawable.disk_btn_open, "最近");
        if (!mIsGroup) {
            addTab(bar, R.drawable.disk_btn_share, "分享");
            addTab(bar, R.drawable.disk_btn_upload, "群组");
            addTab(bar, R.drawable.disk_btn_more, "设置");
        }
        bar.setFirstSelectedPosition(0).initialise();
        bar.setTabSelectedListener(new BottomNavigationBar.SimpleOnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                show(tabPage(position));
            }
        });
        show(tabPage(0));
    }

    private void addTab(BottomNavigationBar bar, int icon, String title) {
        mTabTitles.add(title);
        bar.addItem(new BottomNavigationItem(icon, title));
    }

    public String getRoot() {
        return mRoot;
    }

    /** The page of tab position. */
    Fragment tabPage(int position) {
        switch (mTabTitles.get(position)) {
            case "文件":
                return folder(mRoot, "+");
            case "最近":
                return new RecentFileFragment(mRoot);
            case "分享":
                return new MyShareFragment(mRoot, "+");
            case "群组":
                return new GroupsDiskFragment();
            default:
                return new SettingFragment(this, mRoot);
        }
    }

    static AllFileFragment folder(String root, String did) {
        AllFileFragment f = new AllFileFragment();
        Bundle args = new Bundle();
        args.putString("Root", root);
        args.putString("Dir", did);
        args.putInt("Type", 0);
        f.setArguments(args);
        return f;
    }

    private void show(Fragment page) {
        setCurrentClient(page instanceof DirFragment ? (DirFragment) page : null);
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_nd_content, page).commitNow();
    }

    private static final int MENU_SEARCH = 11, MENU_OTHER = 12, MENU_LINK = 13, MENU_UP = 14, MENU_DOWN = 15, MENU_NEW_DIR = 16, MENU_UPLOAD = 17;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean r = super.onPrepareOptionsMenu(menu);
        if (menu.findItem(MENU_NEW_DIR) == null) {
            menu.add(0, MENU_NEW_DIR, 0, "新建文件夹");
            menu.add(0, MENU_UPLOAD, 0, "上传");
        }
        if (menu.findItem(MENU_SEARCH) == null && !mIsGroup) {
            menu.add(0, MENU_SEARCH, 0, "搜索");
            menu.add(0, MENU_OTHER, 1, "共享给我");
            menu.add(0, MENU_LINK, 2, "外链分享");
            menu.add(0, MENU_UP, 3, "上传列表");
            menu.add(0, MENU_DOWN, 4, "下载列表");
        }
        return r;
    }

    /** Asks for a name (DialogUtil refuses an empty one) and adds the folder under the page's top folder. */
    private void newDir() {
        final Fragment page = getSupportFragmentManager().findFragmentById(R.id.ui_nd_content);
        if (!(page instanceof AllFileFragment)) {
            return;
        }
        DialogUtil.showInputDialog(this, "", name -> DiskServerHelper.getInstance().addDirWithName(mRoot, "+", name,
                DiskUtil.generateGuid(), (result, response) -> {
                    if (result == ResponseType.Success) {
                        ((AllFileFragment) page).refresh();
                    } else {
                        Toast.makeText(this, "新建文件夹失败", Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_NEW_DIR:
                newDir();
                return true;
            case MENU_UPLOAD:
                DiskNavigationActivity.upload(this, mRoot, "+");
                return true;
            case MENU_SEARCH:
                startActivity(new Intent(this, SearchActivity.class));
                return true;
            case MENU_OTHER:
                show(new OtherShareFragment(mRoot, "*"));
                return true;
            case MENU_LINK:
                show(new OutShareLinkFragment(mRoot, "+"));
                return true;
            case MENU_UP:
                show(new TransferFragment(mRoot, true));
                return true;
            case MENU_DOWN:
                show(new TransferFragment(mRoot, false));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
