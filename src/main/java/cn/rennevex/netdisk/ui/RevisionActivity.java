/*
 * Shows the stored revisions of one net-disk file and lets the user open, download, copy or share
 * the checked ones. onCreate reads the root and file id from the launching intent. initViews then
 * wires a DirAdapter list, a three-item bottom menu and the click and check listeners, and fills
 * the list from NetDiskDao. The copy and share menu items start picker activities with request
 * codes 2 and 0, and onActivityResult sends the adapter's current selection to copyFileOrDir or
 * shareFileOrDir. Both send a single checked revision by file id and revision index, and several
 * revisions as File objects whose lastRevision is set by fileAtRevision, reporting results as
 * toasts.
 */
package cn.rennevex.netdisk.ui;

import ND.ShareTo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.Revision;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RevisionActivity extends BaseActivity {
    protected BottomMenu mBottomMenu;
    protected DirAdapter mAdapter;
    private Context mContext;
    /**
     * Root id and file id come from the intent extras "mRoot" and "fid"; every DAO and server call
     * in this class is scoped by mRoot.
     */
    private String mRoot;
    private String mFid;

    /**
     * Revisions of mFid as last loaded; refreshDbData reloads this list, and the adapter keeps its
     * own converted items for display and selection.
     */
    private List<Revision> mRevision;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        mRoot = intent.getStringExtra("mRoot");
        mFid = intent.getStringExtra("fid");
        mRevision = NetDiskDao.getRevisionWithFid(mRoot, mFid);

        File file = NetDiskDao.getFileWithFid(mRoot, mFid);
        // The title is set on the toolbar before initToolbar runs; getFileWithFid must find the
        // file, since its lastRevision name is read here directly.
        mToolbar.setTitle(file.lastRevision.name);
        initToolbar();

        initViews();
    }

    private void initViews() {
        RecyclerView rv = (RecyclerView) findViewById(R.id.revisionListView);
        rv.setLayoutManager(new LinearLayoutManager(mContext));

        // mBottomMenu must be assigned before initMenuData, which builds the menu items on it
        // through buildBottomMenu.
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        initMenuData();

        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder holder, int position) {
                bindViewHolder(holder, position);
            }

            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // mAdapter is read inside this callback, which RecyclerView only invokes once the
                // adapter has been assigned and attached, so the field is set by then.
                View v = LayoutInflater.from(RevisionActivity.this).inflate(R.layout.nd_control_item_file, parent, false);
                return mAdapter.createHolder(v);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder holder) {

            }
        });
        rv.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case File: {
                        Revision revision = (Revision) mAdapter.getItem(position);
                        if (revision==null)
                            return;

                        // A null content record means no local copy of this revision's hash is
                        // known, so the revision's share detail page opens instead.
                        FileContent content = NetDiskDao.getContentWithHash(mRoot, revision.hash, false);
                        if (content==null){
                            // Not downloaded yet: show the share detail page for this revision
                            Intent intent = new Intent(RevisionActivity.this, ShareDetailActivity.class);
                            intent.putExtra("id", revision.fid);
                            intent.putExtra("mRoot", mRoot);
                            intent.putExtra("isDir", false);
                            intent.putExtra("shareType", 2);
                            startActivity(intent);
                            return;
                        }

                        java.io.File file = DiskUtil.getFileWithHash(content.hash);
                        if (file==null)
                            return;
                        // The file opens only when the local file by hash is complete: for a
                        // contentSize of 1000 and a 600-byte file on disk, nothing happens.
                        if (file.exists() && file.isFile()
                                && file.length()==content.contentSize){
                            DiskUtil.openFileHashName(revision.hash, revision.name, RevisionActivity.this);
                        }
                    } break;
                    default:
                        break;
                }
            }
        });

        mAdapter.setOnCheckChangedListener(new DirAdapter.ICheckChangedListener() {
            @Override
            public void onCheckChanged(int checkedDirCount, int checkedFileCount, boolean isOnlyOneItem) {
                if (mBottomMenu==null) return;

                // The menu hides when nothing is checked and shows when the first single item gets
                // checked; with two or more checked neither branch runs, so the menu stays as it
                // was.
                if (checkedDirCount + checkedFileCount == 0) {
                    mBottomMenu.hideBottomMenu();
                }

                if (checkedDirCount + checkedFileCount == 1 && isOnlyOneItem) {
                    if (mBottomMenu.getVisibility()==View.GONE)
                        mBottomMenu.showBottomMenu();
                }
            }
        });
        // refreshDbData calls setData and notifyDataSetChanged on mAdapter, so it must run after
        // the adapter is assigned above.
        refreshDbData();
    }

    private void refreshDbData() {
        mRevision = NetDiskDao.getRevisionWithFid(mRoot, mFid);

        ArrayList<DirItem> dirItems=new ArrayList<>();
        // Passes an empty list alongside the revisions converted by toDirItems; the click and bind
        // code act only on the File type.
        mAdapter.setData(dirItems, mAdapter.toDirItems(mRevision));
        mAdapter.notifyDataSetChanged();
    }

    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position) {
        DirItem item = mAdapter.getDirItem(position);
        DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
        switch (type) {
            case File:{
                Revision revision = (Revision) mAdapter.getItem(position);
                // The downloaded marker is made visible only when a content record exists for the
                // hash and its isFinish flag is set.
                FileContent content = NetDiskDao.getContentWithHash(mRoot, revision.hash, false);
                if (content!=null && content.isFinish)
                    holder.imageIsDownView.setVisibility(View.VISIBLE);
            } break;
            default:
                break;
        }
        holder.bindData(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result intent ends here without reading the selection, for either request code.
        if (data==null) return;
        // The selection is read from the adapter when the picker returns, so the items checked
        // before the picker opened are the ones copied or shared.
        List<DirItem> dirs = mAdapter.getSelectedDirs();
        List<DirItem> files = mAdapter.getSelectedFiles();
        switch (requestCode) {
            case 0: // share
                shareFileOrDir(data, dirs, files);
                break;
            case 2: // 复制
                copyFileOrDir(data, dirs, files);
                break;
        }
    }

    @Override
    protected int getLayoutView() {
        return R.layout.activity_revision;
    }

    private void initMenuData() {
        // Each item's Icon drawable id serves as its map key and as the id the click listener
        // compares, so the three icons must be distinct.
        BottomMenuItem downloadItem = new BottomMenuItem(R.drawable.disk_btn_download,"下载");
        BottomMenuItem shareItem = new BottomMenuItem(R.drawable.disk_btn_share,"分享");
        BottomMenuItem copyItem = new BottomMenuItem(R.drawable.disk_btn_copy,"复制");

        // LinkedHashMap keeps insertion order, so the menu shows download, share, copy in that
        // order; a repeated icon key would replace the earlier item.
        LinkedHashMap<Integer, BottomMenuItem> menus = new LinkedHashMap<Integer, BottomMenuItem>();
        menus.put(downloadItem.Icon, downloadItem);
        menus.put(shareItem.Icon, shareItem);
        menus.put(copyItem.Icon, copyItem);
        buildBottomMenu(menus);
    }

    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> menus)
    {
        ArrayList<BottomMenuItem> menuItems = new ArrayList<BottomMenuItem>();
        for (Integer key : menus.keySet()) {
            menuItems.add(menus.get(key));
        }

        mBottomMenu.buildMenus(menuItems, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int Icon) {
                // Copy and share start pickers whose results arrive in onActivityResult under
                // request codes 2 and 0; download acts at once on the current selection.
                if (Icon == R.drawable.disk_btn_copy) {
                    chooseDestDir(2);
                } else if (Icon == R.drawable.disk_btn_share) {
                    Intent intent = new Intent(mContext, OrganizationChoiceActivity.class);
                    startActivityForResult(intent, 0);
                } else if (Icon == R.drawable.disk_btn_download) {
                    downloadFile();
                }
            }
        });
    }

    private void chooseDestDir(int requestCode) {
        Intent intent = new Intent(mContext, DiskNavigationActivity.class);
        intent.putExtra("title", "请选择目标文件夹");
        intent.putExtra("root", mRoot);
        // The picker opens in VIEW_PICK_DIR mode with "+" for did, path and dirName, and
        // copyFileOrDir reads the chosen id from the result extra "destDirId".
        intent.putExtra("did", "+");
        intent.putExtra("path", "+");
        intent.putExtra("dirName", "+");
        intent.putExtra("ViewType", DiskNavigationActivity.VIEW_PICK_DIR);
        startActivityForResult(intent, requestCode);
    }

    private void copyFileOrDir(Intent data, List<DirItem> dirs, List<DirItem> files) {
        String destDid = data.getStringExtra("destDirId");
        // Without a chosen destination no copy request is sent.
        if (destDid == null) {
            return;
        }
        // With exactly one file selected, the copy goes by the fid and index of the selected
        // revision.
        if (files.size() == 1 && dirs.size() == 0) {
            Revision revision = (Revision) files.get(0).obj;
            File file = NetDiskDao.getFileWithFid(mRoot, revision.fid);

            // The file's fid together with the revision's index selects which revision is copied;
            // an OutOfLimit response gets its own message through DialogUtil, and other failures
            // get a generic toast.
            DiskServerHelper.getInstance().copyFileWithFileId(mRoot, file.fid,
                    revision.index, destDid, mRoot, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType type, Object content) {
                            if (type == ResponseType.Success) {
                                Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                            } else if (type == ResponseType.OutOfLimit) {
                                DialogUtil.toastMsg("空间不足");
                            }else {
                                Toast.makeText(mContext, "复制失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        else {
            // Several checked revisions are sent as File objects whose lastRevision is the checked
            // revision; the dir list is always sent empty.
            List<File> copyFiles = new ArrayList<File>();
            for (DirItem item : files) {
                copyFiles.add(fileAtRevision((Revision) item.obj));
            }
            List<Dir> copyDirs = new ArrayList<Dir>();
            DiskServerHelper.getInstance().copyWithFiles(copyFiles, copyDirs, mRoot, destDid, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object content) {
                    if (type == ResponseType.Success) {
                        Toast.makeText(mContext, "复制成功", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "复制失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void shareFileOrDir(Intent data, List<DirItem> dirs, List<DirItem> files) {
        // Mirrors copyFileOrDir: one checked revision is shared by file id and index, and any
        // other selection goes through shareWithFiles.
        if (files.size() == 1 && dirs.size() == 0) {
            Revision revision = (Revision) files.get(0).obj;
            File file = NetDiskDao.getFileWithFid(mRoot, revision.fid);
            // Participant ids come from the OrganizationChoiceActivity result; without them
            // nothing is shared.
            ArrayList<Integer> searchIds = data.getIntegerArrayListExtra("participants");
            if (searchIds == null) {
                return;
            }
            List<ShareTo> shareTos = new ArrayList<ShareTo>();
            for (int i = 0; i < searchIds.size(); i++) {
                // Each id is looked up in ContactDao and turned into a ShareTo of that contact's
                // account and name, in the order the ids arrive.
                Contact contact = ContactDao.getContact(searchIds.get(i));
                shareTos.add(new ShareTo(contact.getAccount(), contact.getName()));
            }
            DiskServerHelper.getInstance().shareFileWithFileId(mRoot, file.fid,
                    revision.index, shareTos, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType type, Object content) {
                            if (type == ResponseType.Success) {
                                Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
        else {
            // Here the raw participant ids go to shareWithFiles as they are, with no ShareTo
            // conversion.
            ArrayList<Integer> searchIds = data.getIntegerArrayListExtra("participants");
            List<File> shareFiles = new ArrayList<File>();
            for (DirItem item : files ) {
                shareFiles.add(fileAtRevision((Revision) item.obj));
            }
            List<Dir> shareDirs = new ArrayList<Dir>();
            DiskServerHelper.getInstance().shareWithFiles(shareFiles, shareDirs, searchIds, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object content) {
                    if (type == ResponseType.Success) {
                        Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(mContext, "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        }
    }

    private void downloadFile() {
        // The toast shows before any request is queued, even when nothing is checked; each checked
        // revision is then requested by its hash, content size and name.
        Toast.makeText(mContext, "已添加至下载列表", Toast.LENGTH_SHORT).show();
        List<DirItem> files = mAdapter.getSelectedFiles();
        for (DirItem dirItem : files) {
            Revision revision = (Revision) dirItem.obj;
            DiskServerHelper.getInstance().downloadContentWithHash(
                    mRoot, "+", revision.hash, revision.contentSize, revision.name, true);
        }
    }

    /** The file of a checked revision, with that revision as the one to copy or share. */
    private File fileAtRevision(Revision revision) {
        // A file id with no stored file yields null, which is returned as is; otherwise the loaded
        // object's lastRevision is replaced.
        File file = NetDiskDao.getFileWithFid(mRoot, revision.fid);
        if (file != null)
            file.lastRevision = revision;
        return file;
    }
}
