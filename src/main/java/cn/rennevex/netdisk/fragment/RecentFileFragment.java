/*
 * Shows the root's recently used files, read from the local database only, with no server request
 * and no pull-to-refresh. The fragment joins the UiEventManager.NDRecenFileFreagement list in
 * onCreateView and leaves it in onDestroy, and every notification rereads the database through
 * refresh. Tapping a file opens its local copy or its share detail screen. Selecting files builds
 * a bottom menu that can locate a single file in the folder browser, or delete the selection after
 * a confirmation dialog. A successful delete notifies the NDAllFileFreagement listeners.
 */
package cn.rennevex.netdisk.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.ui.DiskNavigationActivity;
import cn.rennevex.netdisk.ui.ShareDetailActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class RecentFileFragment extends DirFragment {
    private RecyclerView mListView;
    /**
     * These menus are keyed by icon id: the single-file map holds locate then delete, and the
     * multi-file map holds only delete.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingleMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData;
    /**
     * The confirmation dialog is created once in onCreateView and reused by every delete.
     */
    private Dialog mDialog;
    public RecentFileFragment(String root)
    {
        // The root set here scopes every database query, delete request and intent in this
        // fragment.
        mRoot=root;
    }
    public RecentFileFragment() {

    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initMenuData();
        View layout = inflater.inflate(R.layout.nd_all_norefresh_file, null);
        // buildBottomMenu reads mBottomMenu, so it has to be set before any selection happens.
        mBottomMenu = layout.findViewById(R.id.bottom_menu);

        mListView = layout.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));

        mDialog = DialogUtil.createDialog(getContext());

        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false);
                return mAdapter.createHolder(view);
            }
            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder holder, int position) {
                bindViewHolder(holder, position);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder holder) {

            }
        });
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case File:
                        // Only file rows react to taps. With no content record for the last
                        // revision, the share detail screen opens with shareType 2. With a record,
                        // the file opens by hash only when a local copy of exactly contentSize
                        // bytes exists and the record has a revision; otherwise the tap does
                        // nothing.
                        File file = (File) mAdapter.getItem(position);
                        FileContent content = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                        if(content!=null)
                        {
                            java.io.File tempFile = DiskUtil.getFileWithHash(content.hash);
                            if (tempFile.exists()&& tempFile.isFile()&&tempFile.length()==content.contentSize&&content.revision!=null) {
                                DiskUtil.openFileHashName(file.lastRevision.hash,file.name,getActivity());
                            }
                        }
                        else
                        {
                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                            intent.putExtra("id", file.fid);
                            intent.putExtra("mRoot", mRoot);
                            intent.putExtra("isDir", false);
                            intent.putExtra("shareType", 2);
                            startActivity(intent);
                        }
                        break;
                }
            }

        });
        // Rows are filled at once from the database; there is no network step.
        refresh();
        // Registration lets events on this list reach onUiRefreshNotify. onDestroy removes the
        // fragment again, so the add and the remove stay paired.
        UiEventManager.NDRecenFileFreagement.add(this);
        return layout;
    }
    @Override
    public void onResume(){
        super.onResume();
    }
    public void refresh()
    {
        // Replaces all adapter data with the database's recent-file list for the root, then
        // redraws every row.
        List<File> files=NetDiskDao.getRecentFilesWithRoot(mRoot);
        List<DirItem> fileItems = mAdapter.toDirItems(files);
        mAdapter.setData(fileItems);
        mAdapter.notifyDataSetChanged();
    }
    @Override
    protected void onUiRefreshNotify(Object sender, EventArgs args){
        refresh();
    }
    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position) {
        DirItem dirItem=mAdapter.getDirItem(position);
        DirAdapter.ObjectType type=mAdapter.getTypeByPosition(position);
        switch (type)
        {
            case File:
                File file=(File)mAdapter.getItem(position);
                // Holders are reused, so the downloaded mark is hidden first; otherwise a recycled
                // row could keep another file's mark.
                holder.imageIsDownView.setVisibility(View.GONE);
                FileContent content= NetDiskDao.getContentWithHash(mRoot,file.lastRevision.hash,false);
                if(content!=null)//本地已有完整文件时显示已下载标记
                {
                    java.io.File tempFile = DiskUtil.getFileWithHash(content.hash);
                    if(tempFile!=null)
                    {
                        if (tempFile.exists()&&tempFile.isFile()) {
                            // Comparing the length with contentSize tells a complete local copy
                            // from a partial one. For example, a record of 4096 bytes with a
                            // 1024-byte file on disk gets no mark.
                            if(tempFile.length()==content.contentSize)
                            {
                                holder.imageIsDownView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }
                break;
        }
        holder.bindData(dirItem);
    }
    protected void setAdapterOnCheckChanged(int dirCount ,int fileCount) {
        // Only the file count matters: 1 gives locate plus delete, more than 1 gives delete only,
        // and 0 leaves the menu unbuilt. The folder count is ignored.
        if (fileCount == 1) {
            buildBottomMenu(mFileSingleMenuData);
        } else if (fileCount > 1) {
            buildBottomMenu(mFilesMenuData);
        }
    }

    private void initMenuData() {
        // Each button is keyed by its drawable id, which the handler in buildBottomMenu compares
        // to pick the action. Insertion order sets the button order.
        BottomMenuItem orientationMenu = new BottomMenuItem(R.drawable.disk_btn_open, "定位");
        BottomMenuItem delMenu = new BottomMenuItem(R.drawable.disk_btn_del, "删除");

        mFileSingleMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFileSingleMenuData.put(orientationMenu.Icon, orientationMenu);
        mFileSingleMenuData.put(delMenu.Icon, delMenu);

        mFilesMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFilesMenuData.put(delMenu.Icon, delMenu);
    }
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> menuData) {
        ArrayList<BottomMenuItem> menuList = new ArrayList<BottomMenuItem>();
        for (Integer key : menuData.keySet()) {
            menuList.add(menuData.get(key));
        }
        mBottomMenu.buildMenus(menuList, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int mIcon) {
                if(mIcon==R.drawable.disk_btn_open)
                {
                    // Locate works on the first selected file; with none selected, the tap is
                    // ignored.
                    if(mAdapter.getSelectedFiles().size()==0)return;
                    DirItem dirItem= mAdapter.getSelectedFiles().get(0);
                    File file =(File)dirItem.obj;
                    ArrayList<Dir> menus = new ArrayList<Dir>();
                    // Builds the folder chain from the file's parent up to the top, then opens the
                    // folder browser at that parent with the chain in the bundle. The chain goes
                    // through putSerializable, so its Dir entries have to be serializable.
                    resolveFilePathPosition(file.parent, menus);

                    Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
                    intent.putExtra("title", "网盘");
                    intent.putExtra("root", mRoot);
                    intent.putExtra("did", file.parent);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("menus", menus);
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                }
                else if(mIcon==R.drawable.disk_btn_del)
                {
                    deleteFileOrDir();
                }
            }
        });

    }
    /**
     * Walks parent links recursively, inserting each folder at index 0 so the top-most ancestor
     * ends up first. The path pass runs only in the call that reaches a folder with no parent.
     * There the first entry keeps its path, and each later entry gets the previous path plus "/"
     * plus its did. For a first path P with dids A and then B below it, the paths become P/A and
     * P/A/B. If a folder is missing from the database, the walk stops and no paths are rewritten.
     */
    private void resolveFilePathPosition(String did,ArrayList<Dir> menus)
    {
        //得到当前文件夹
        Dir tempDir= NetDiskDao.getDirWithDid(mRoot,did);
        if(tempDir==null)return;
        menus.add(0,new Dir(tempDir.did,tempDir.name,tempDir.did));
        //得到父目录
        if(tempDir.parent!=null)
        {
            resolveFilePathPosition(tempDir.parent,menus);
        }
        else
        {
            String tempPath=null;
            for(Dir dir:menus)
            {
                if(tempPath==null)
                {
                    tempPath=dir.path;
                }
                else
                {
                    tempPath=String.format("%s/%s",tempPath,dir.did);
                    dir.path=tempPath;
                }
            }
        }
    }

    private void deleteFileOrDir(){
        // Nothing is sent until the user confirms. The dialog text says deleted files can be
        // recovered from the recycle bin.
        DialogUtil.showAlertDialog(mDialog, "确定要删除选中文件？(可在回收站内找回删除的文件)", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                List<DirItem> dirItems = mAdapter.getSelectedDirs();
                List<DirItem> fileItems = mAdapter.getSelectedFiles();
                // Null selections become empty lists so the size checks below cannot throw.
                if (dirItems == null) {
                    dirItems = new ArrayList<DirItem>();
                }
                if (fileItems == null) {
                    fileItems = new ArrayList<DirItem>();
                }
                //筛选单选
                if (dirItems.size() == 1 && fileItems.size() == 0) {
                    //文件夹
                    Dir dir = (Dir) dirItems.get(0).obj;
                    // A lone folder or a lone file uses its own single-item request. On success a
                    // toast shows, the all-files listeners are notified and the selection is
                    // cleared. On failure only a toast shows, and the selection is kept.
                    DiskServerHelper.getInstance().deleteDirWithDirId(mRoot, dir.did, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType type, Object obj) {
                            if (type == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                UiEventManager.NDAllFileFreagement.fire(EventArgs.empty);
                                selectCancel();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else if (fileItems.size() == 1 && dirItems.size() == 0) {
                    //文件
                    File file = (File) fileItems.get(0).obj;
                    DiskServerHelper.getInstance().deleteFileWithFileId(mRoot, file.fid, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType type, Object obj) {
                            if (type == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                UiEventManager.NDAllFileFreagement.fire(EventArgs.empty);
                                selectCancel();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    // Any other mix, including several files, goes out as one batch request with
                    // the files and folders cast from the selected rows; the fourth argument is
                    // passed as null.
                    List<File> files = new ArrayList<>();
                    for (DirItem fileItem : fileItems) {
                        files.add((File) fileItem.obj);
                    }
                    List<Dir> dirs = new ArrayList<>();
                    for (DirItem dirItem : dirItems) {
                        dirs.add((Dir) dirItem.obj);
                    }

                    DiskServerHelper.getInstance().deleteWithFiles(mRoot, files, dirs, null, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType type, Object obj) {
                            if (type == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                selectCancel();
                                UiEventManager.NDAllFileFreagement.fire(EventArgs.empty);
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

            }
        });
    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // Removes the fragment from the recent-files event list, matching the add in onCreateView,
        // so later refresh events no longer reach it.
        UiEventManager.NDRecenFileFreagement.remove(this);
    }
}
