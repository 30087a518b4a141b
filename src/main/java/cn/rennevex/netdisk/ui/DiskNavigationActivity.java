package cn.rennevex.netdisk.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

import cn.rennevex.R;
import cn.rennevex.netdisk.fragment.AllFileFragment;
import cn.rennevex.netdisk.fragment.DirFragment;
import cn.rennevex.netdisk.fragment.LocalFileFragment;
import cn.rennevex.netdisk.fragment.OtherShareFragment;
import cn.rennevex.netdisk.model.Dir;

/**
 * One folder of a net disk, opened from a list. Extras: "root" (whose disk), "did" (the folder;
 * "+" is the top), "title" (shown in the toolbar), "ViewType":
 * <ul>
 * <li>1: upload into the folder: the SD card's files (LocalFileFragment's upload picker), whose
 * 上传 sends the ticked ones to the folder and ends the screen;</li>
 * <li>3: pick a target folder. Only folders are listed; tapping one goes into it, back goes up
 * again, and "选择此文件夹" ends the screen with RESULT_OK and the folder's id as "destDirId";</li>
 * <li>4: look at a shared folder (no selection);</li>
 * <li>5: a folder someone else shares with me;</li>
 * <li>anything else: a folder of my own disk, with the full file list; the menu's 上传 opens the
 * upload page for it.</li>
 * </ul>
 */
public class DiskNavigationActivity extends BaseActivity {
    public static final int VIEW_UPLOAD = 1;
    public static final int VIEW_PICK_DIR = 3;
    public static final int VIEW_SHARED_DIR = 4;
    public static final int VIEW_OTHER_SHARE = 5;

    private String mRoot;
    private int mViewType;
    /** The folders entered while picking, the current one last. */
    private final ArrayList<String> mDidStack = new ArrayList<>();
    /** The toolbar titles of the folders in mDidStack, in the same order. */
    private final ArrayList<String> mTitleStack = new ArrayList<>();
    private AllFileFragment mAllFiles;

    @Override
    protected int getLayoutView() {
        return R.layout.ui_nd_navigation;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mRoot = intent.getStringExtra("root");
        mViewType = intent.getIntExtra("ViewType", 0);
        String did = intent.getStringExtra("did");
        if (did == null)
            did = "+";
        mDidStack.add(did);
        String title = intent.getStringExtra("title");
        String dirName = intent.getStringExtra("dirName");
        String shown = dirName != null && !"+".equals(dirName) ? dirName : title;
        mTitleStack.add(shown);
        mToolbar.setTitle(shown);
        initToolbar();

        Fragment fragment;
        if (mViewType == VIEW_OTHER_SHARE) {
            fragment = new OtherShareFragment(mRoot, did);
        } else if (mViewType == VIEW_UPLOAD) {
            fragment = new LocalFileFragment(mRoot, did, VIEW_UPLOAD);
        } else {
            mAllFiles = new AllFileFragment();
            Bundle args = new Bundle();
            args.putString("Root", mRoot);
            args.putString("Dir", did);
            args.putInt("Type", mViewType == VIEW_PICK_DIR || mViewType == VIEW_SHARED_DIR ? mViewType : 0);
            mAllFiles.setArguments(args);
            fragment = mAllFiles;
        }
        if (fragment instanceof DirFragment)
            setCurrentClient((DirFragment) fragment);
        getSupportFragmentManager().beginTransaction().replace(R.id.ui_nd_content, fragment).commitNow();

        if (mViewType == VIEW_PICK_DIR) {
            mAllFiles.setAdapterItemListener(new AllFileFragment.IAdapterItemListener() {
                @Override
                public void onItemClickListener(Dir dir) {
                    enter(dir.did, dir.name);
                }
            });
            View choose = findViewById(R.id.ui_nd_choose);
            choose.setVisibility(View.VISIBLE);
            choose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent result = new Intent();
                    result.putExtra("destDirId", currentDid());
                    setResult(RESULT_OK, result);
                    finish();
                }
            });
        }
    }

    /** Opens the upload page for folder did of disk root. */
    public static void upload(Activity from, String root, String did) {
        Intent intent = new Intent(from, DiskNavigationActivity.class);
        intent.putExtra("title", "上传");
        intent.putExtra("root", root);
        intent.putExtra("did", did);
        intent.putExtra("ViewType", VIEW_UPLOAD);
        from.startActivity(intent);
    }

    private static final int MENU_UPLOAD = 17;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (mViewType == 0 && menu.findItem(MENU_UPLOAD) == null)
            menu.add(0, MENU_UPLOAD, 0, "上传");
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_UPLOAD) {
            upload(this, mRoot, currentDid());
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** The folder shown now. */
    public String currentDid() {
        return mDidStack.get(mDidStack.size() - 1);
    }

    /** Goes into folder did (picking mode). */
    void enter(String did, String name) {
        mDidStack.add(did);
        mTitleStack.add(name != null ? name : mTitleStack.get(mTitleStack.size() - 1));
        if (name != null)
            mToolbar.setTitle(name);
        mAllFiles.bindDid(did);
    }

    @Override
    public void onBackPressed() {
        if (mViewType == VIEW_PICK_DIR && mDidStack.size() > 1) {
            mDidStack.remove(mDidStack.size() - 1);
            mTitleStack.remove(mTitleStack.size() - 1);
            mToolbar.setTitle(mTitleStack.get(mTitleStack.size() - 1));
            mAllFiles.bindDid(currentDid());
            return;
        }
        super.onBackPressed();
    }
}
