/*
 * Shows the contents of one recycle-bin directory of a network disk, identified by a root and a
 * directory id, and lets the user restore or permanently delete entries. The list is first filled
 * from the local database through NetDiskDao; a server sync then writes the fresh directory into
 * that database and reloads the list from it, so in this class the adapter is filled only from the
 * database. Tapping a row or the restore menu item opens DiskNavigationActivity to pick a target
 * folder, and the returned intent reaches onActivityResult, where the request code decides between
 * restoring the single tapped item held in mDirItem and restoring the adapter's current selection.
 * Restores and deletes go through DiskServerHelper callbacks that show a toast and, on success,
 * start another sync so the list reflects the server.
 */
package cn.rennevex.netdisk.fragment;

import ND.DirectoryInfo;
import ND.SyncDirResponse;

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
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirInfo;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.ui.DiskNavigationActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * 回收站
 */
public class RecycleFragment extends DirFragment {
    /**
     * Request codes passed to chooseDestDir and matched in onActivityResult: these two restore the
     * single tapped item in mDirItem, while the bottom menu uses code 1 to restore the whole
     * selection, so the values must stay distinct from 1 and from each other.
     */
    public final static int RESTORE_DIR = 4;
    public final static int RESTORE_FILE = 5;

    private RecyclerView mListView;
    /**
     * Menu items keyed by their drawable id; the LinkedHashMap keeps insertion order, so restore
     * is listed before delete, and the click listener in buildBottomMenu tells the items apart by
     * that same drawable id.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mMenuData;
    /**
     * Assigned only when the user confirms the restore prompt for a tapped row, and read later in
     * onActivityResult for RESTORE_DIR and RESTORE_FILE, so it must be set before chooseDestDir is
     * called with those codes.
     */
    private DirItem mDirItem;// 操作的文件/文件夹对象
    /**
     * One dialog instance, created in onCreateView, is reused for both the restore prompt and the
     * delete confirmation; each handler dismisses it before doing its work.
     */
    private Dialog mDialog;

    /**
     * Used when the root and directory are known up front; they are also saved in
     * onSaveInstanceState so a recreated fragment can get them back.
     */
    public RecycleFragment(String root, String dirId) {
        super();
        mRoot = root;
        this.mDirId = dirId;
    }

    /**
     * Leaves mRoot and mDirId null; onCreateView then fills them from the saved instance state if
     * there is one.
     */
    public RecycleFragment() {
        super();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Saved values are used only when neither field was set by a constructor, so values passed
        // in explicitly win; the keys match those written in onSaveInstanceState.
        if (savedInstanceState != null && mRoot == null && mDirId == null) {
            mRoot = savedInstanceState.getString("recycleRoot");
            mDirId = savedInstanceState.getString("recycleDirId");
        }
        mDialog = DialogUtil.createDialog(getContext());
        initMenuData();
        View view = inflater.inflate(R.layout.nd_all_file, null);
        mBottomMenu = view.findViewById(R.id.bottom_menu);
        mListView = view.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // 下拉刷新
        initPullRefreshView(view, true, false, new IPullRefresh() {
            @Override
            public void onPullRefresh() {
                // A pull-down runs the same full sync as the first load; the load-more callback
                // below does nothing.
                syncDirRequest();
            }

            @Override
            public void onPushLoadMore() {

            }
        });
        // The adapter hands holder creation back to itself with the item layout and delegates
        // binding to bindViewHolder; recycled holders need no cleanup.
        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
                return mAdapter.createHolder(LayoutInflater.from(getContext())
                        .inflate(R.layout.nd_control_item_file, viewGroup, false));
            }

            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder viewHolder, int i) {
                bindViewHolder(viewHolder, i);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder viewHolder) {

            }
        });
        mListView.setAdapter(mAdapter);
        // Must run after mBottomMenu is looked up and after initMenuData has filled mMenuData,
        // both of which happen earlier in this method.
        buildBottomMenu(mMenuData);
        // item监听
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Folders and files get the same prompt, because neither can be opened inside the
                // recycle bin; on confirm the row's item is stored and the matching request code
                // chooses the single-item restore path. Any other row type is ignored.
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case Dir:
                        DialogUtil.showAlertDialog(mDialog,
                                "回收站内无法打开该类型文件，请还原后再试", // String message,
                                "还原", // String okText,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialog.dismiss();
                                        mDirItem = mAdapter.getDirItem(position);
                                        chooseDestDir(RESTORE_DIR);// 选择目标文件夹
                                    }
                                });
                        break;
                    case File:
                        DialogUtil.showAlertDialog(mDialog,
                                "回收站内无法打开该类型文件，请还原后再试", // String message,
                                "还原", // String okText,
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        mDialog.dismiss();
                                        mDirItem = mAdapter.getDirItem(position);
                                        chooseDestDir(RESTORE_FILE);// 选择目标文件夹
                                    }
                                });
                        break;
                    default:
                        break;
                }
            }

        });
        // 初始化本地数据到列表中
        initDbData();
        // 请求服务器数据
        syncDirRequest();
        // The local data was loaded before the sync was sent, so cached content shows at once and
        // the list is reloaded again when the server answers.
        return view;
    }

    /**
     * 初始化本地数据数据
     */
    private void initDbData() {
        // Both queries use the same root and parent id, giving the folders and files directly
        // inside mDirId; they are converted to adapter items, and notifyDataSetChanged redraws the
        // whole list.
        List<Dir> dirs = NetDiskDao.getDirsWithParent(mRoot, mDirId);
        List<File> files = NetDiskDao.getFilesWithParent(mRoot, mDirId);
        DirInfo dirInfo = new DirInfo(dirs, files);
        mAdapter.setData(mAdapter.toDirItems(dirInfo.dirs),
                mAdapter.toDirItems(dirInfo.files));
        mAdapter.notifyDataSetChanged();
    }

    // 同步请求
    private void syncDirRequest() {
        // The refresh indicator is cleared as soon as the request is sent, not when the response
        // arrives.
        if (mPullRefresh != null)
            mPullRefresh.setRefreshing(false);
        // On success the full directory from the response is written to the database and the list
        // is rebuilt from it; on any other response type nothing happens and the list keeps its
        // current database content.
        DiskServerHelper.getInstance().syncDirWithDirId(mRoot, mDirId,
                0, new DiskServerSession.ISendCallback() {

                    @Override
                    public void SendFinished(ResponseType responseType, Object o) {
                        if (responseType == ResponseType.Success) {
                            // The cast relies on a successful sync delivering a SyncDirResponse as
                            // its payload.
                            SyncDirResponse response = (SyncDirResponse) o;
                            // 更新本地库
                            DirectoryInfo info = response.Full;
                            NetDiskDao.updateDirectory(mRoot, info);
                            // 更新数据及UI
                            initDbData();
                        }
                    }
                });
    }

    private void bindViewHolder(DirAdapter.DirViewHolder viewHolder, int i) {
        // The item is looked up by adapter position on every bind, so the row always reflects the
        // adapter's current data.
        viewHolder.bindData(mAdapter.getDirItem(i));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same keys that onCreateView reads back when the fragment is recreated.
        outState.putString("recycleRoot", mRoot);
        outState.putString("recycleDirId", mDirId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selection is read before the cancel check; null lists are replaced with empty ones
        // so moveFileOrDir can call size() on both without a null check.
        List<DirItem> selectedDirs = mAdapter.getSelectedDirs();
        List<DirItem> selectedFiles = mAdapter.getSelectedFiles();
        // A null intent means the folder picker closed without returning a result, so nothing is
        // restored.
        if (data == null) { // 点击取消时
            return;
        } else {
            if (selectedDirs == null) {
                selectedDirs = new ArrayList<DirItem>();
            }
            if (selectedFiles == null) {
                selectedFiles = new ArrayList<DirItem>();
            }
        }

        // Code 1 comes from the bottom menu and restores the whole selection; the other two come
        // from a tapped row and restore only mDirItem.
        switch (requestCode) {
            case 1:// 还原选中的文件/文件夹
                moveFileOrDir(data, selectedDirs, selectedFiles);
                break;

            case RESTORE_DIR:// 还原文件夹
                String destDirId = data.getStringExtra("destDirId");
                // A result without a destDirId extra is treated as a cancel, and no request is
                // sent.
                if (destDirId == null)
                    return; // 点取消
                // mDirItem.id is sent as the folder id; on success the sync reloads the list.
                // Unlike the selection restore, this path does not call selectCancel.
                DiskServerHelper.getInstance().moveDirWithDirId(mRoot, mDirItem.id,
                        destDirId, new DiskServerSession.ISendCallback() {

                            @Override
                            public void SendFinished(ResponseType responseType, Object o) {
                                if (ResponseType.Success == responseType) {
                                    Toast.makeText(Util.getContext(), "还原成功！", Toast.LENGTH_SHORT).show();
                                    syncDirRequest();
                                } else {
                                    Toast.makeText(Util.getContext(), "还原失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            case RESTORE_FILE:// 还原文件
                String destDirId2 = data.getStringExtra("destDirId");
                if (destDirId2 == null)
                    return; // 点取消
                // Same flow as the folder case, but mDirItem.id is sent as the file id to the file
                // move call.
                DiskServerHelper.getInstance().moveFileWithFileId(mRoot, mDirItem.id,
                        destDirId2, new DiskServerSession.ISendCallback() {

                            @Override
                            public void SendFinished(ResponseType responseType, Object o) {
                                if (ResponseType.Success == responseType) {
                                    Toast.makeText(Util.getContext(), "还原成功！", Toast.LENGTH_SHORT).show();
                                    syncDirRequest();
                                } else {
                                    Toast.makeText(Util.getContext(), "还原失败！", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                break;
            default:
                break;
        }
    }

    /**
     * 菜单初始化数据
     */
    private void initMenuData() {
        // Both items are keyed by their Icon drawable id; if two items shared one drawable, the
        // later put would replace the earlier one in the map.
        BottomMenuItem restoreContent = new BottomMenuItem(R.drawable.disk_btn_restore,
                "还原");
        BottomMenuItem delectContent = new BottomMenuItem(R.drawable.disk_btn_del,
                "彻底删除");
        mMenuData = new LinkedHashMap<Integer, BottomMenuItem>();

        mMenuData.put(restoreContent.Icon, restoreContent);
        mMenuData.put(delectContent.Icon, delectContent);
    }

    /**
     * 构建菜单数据
     *
     * @param linkedMap 以图标为键的菜单项
     */
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> linkedMap) {
        // Copies the map's values in key order, so the menu shows items in the order initMenuData
        // inserted them.
        ArrayList<BottomMenuItem> menus = new ArrayList<BottomMenuItem>();
        for (Integer key : linkedMap.keySet()) {
            menus.add(linkedMap.get(key));
        }
        mBottomMenu.buildMenus(menus, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int drawableId) {
                final List<DirItem> dirs = mAdapter.getSelectedDirs();
                final List<DirItem> files = mAdapter.getSelectedFiles();

                List<File> tmpFiles = new ArrayList<File>();
                for (DirItem f : files) {
                    tmpFiles.add((File) f.obj);
                }

                List<Dir> tmpDirs = new ArrayList<Dir>();
                for (DirItem d : dirs) {
                    tmpDirs.add((Dir) d.obj);
                }

                // Restore opens the folder picker with request code 1, so the result is handled as
                // a restore of the whole selection; delete first asks for confirmation.
                if (drawableId == R.drawable.disk_btn_restore) {
                    // 还原
                    chooseDestDir(1);
                } else if (drawableId == R.drawable.disk_btn_del) {
                    // 彻底删除
                    deleteFileOrDir();
                }
            }
        });
    }

    /**
     * 选择目标文件夹
     * requestCode 返回后在onActivityResult中据此区分还原方式
     */
    private void chooseDestDir(int requestCode) {
        // Opens the navigation screen in folder-picking mode on the same root; the picked folder
        // is expected back as the destDirId extra, and the request code comes back with it to
        // choose the branch in onActivityResult.
        Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
        intent.putExtra("title", "请选择目标文件夹");
        intent.putExtra("root", mRoot);
        intent.putExtra("did", "+");
        intent.putExtra("path", "+");
        intent.putExtra("dirName", "+");
        intent.putExtra("ViewType", DiskNavigationActivity.VIEW_PICK_DIR);
        getActivity().startActivityForResult(intent, requestCode);
    }

    /**
     * 删除dir/file
     */
    private void deleteFileOrDir() {
        // Nothing is deleted until the user confirms; all work happens in the confirm button's
        // click handler.
        DialogUtil.showAlertDialog(mDialog,
                "删除后将无法恢复，是否继续删除？", // String message,
                "确定", // String okText,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mDialog.dismiss();
                        // The selection is read again at confirm time, so it reflects what is
                        // selected when the user taps the confirm button.
                        final List<DirItem> selectedDirs = mAdapter.getSelectedDirs();
                        final List<DirItem> selectedFiles = mAdapter.getSelectedFiles();
                        int selectedDirCount = selectedDirs.size();
                        int selectedFileCount = selectedFiles.size();

                        // Exactly one folder and no files deletes by folder id (did), exactly one
                        // file and no folders deletes by file id (fid), and every other mix goes
                        // to the batch call. For example, 2 files and 0 folders fall through to
                        // the batch call with two files and an empty folder list, and 0 and 0 also
                        // reach it with two empty lists.
                        if (selectedDirCount == 1 && selectedFileCount == 0) {
                            // 删除文件夹
                            Dir item = (Dir) selectedDirs.get(0).obj;
                            DiskServerHelper.getInstance().deleteDirWithDirId(mRoot,
                                    item.did, new DiskServerSession.ISendCallback() {

                                        @Override
                                        public void SendFinished(ResponseType responseType,
                                                                 Object o) {
                                            if (ResponseType.Success == responseType) {
                                                Toast.makeText(Util.getContext(), "删除成功！",
                                                        Toast.LENGTH_SHORT).show();
                                                // On success the inherited selectCancel runs before
                                                // the resync that reloads the list from the server.
                                                selectCancel();
                                                syncDirRequest();
                                            } else {
                                                Toast.makeText(Util.getContext(), "删除失败！",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else if (selectedFileCount == 1 && selectedDirCount == 0) {
                            // 删除文件
                            File item = (File) selectedFiles.get(0).obj;

                            DiskServerHelper.getInstance().deleteFileWithFileId(mRoot,
                                    item.fid, new DiskServerSession.ISendCallback() {

                                        @Override
                                        public void SendFinished(ResponseType responseType,
                                                                 Object o) {
                                            if (ResponseType.Success == responseType) {
                                                Toast.makeText(Util.getContext(), "删除成功！",
                                                        Toast.LENGTH_SHORT).show();
                                                selectCancel();
                                                syncDirRequest();
                                            } else {
                                                Toast.makeText(Util.getContext(), "删除失败！",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        } else {
                            // Adapter items are unwrapped to their model objects; the casts rely
                            // on the selected-files list holding File objects and the
                            // selected-dirs list holding Dir objects.
                            List<File> tmpFiles = new ArrayList<File>();
                            for (DirItem f : selectedFiles) {
                                tmpFiles.add((File) f.obj);
                            }

                            List<Dir> tmpDirs = new ArrayList<Dir>();
                            for (DirItem d : selectedDirs) {
                                tmpDirs.add((Dir) d.obj);
                            }

                            // The batch delete takes the files first and then the folders, unlike
                            // moveWithFiles, which takes the destination before both lists.
                            DiskServerHelper.getInstance().deleteWithFiles(mRoot, tmpFiles,
                                    tmpDirs, null, new DiskServerSession.ISendCallback() {
                                        @Override
                                        public void SendFinished(ResponseType responseType, Object o) {
                                            if (ResponseType.Success == responseType) {
                                                Toast.makeText(Util.getContext(), "删除成功！",
                                                        Toast.LENGTH_SHORT).show();
                                                selectCancel();
                                                syncDirRequest();
                                            } else {
                                                Toast.makeText(Util.getContext(), "删除失败！",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
                });
    }

    /**
     * 移动文件/文件夹
     *
     * @param data          导航点击确认后返回的intent
     * @param selectedDirs  选中的文件夹
     * @param selectedFiles 选中的文件
     */
    private void moveFileOrDir(Intent data, final List<DirItem> selectedDirs,
                               final List<DirItem> selectedFiles) {
        // 单个文件夹或单个文件单条移动，其余情况批量移动
        if (selectedDirs.size() == 1 && selectedFiles.size() == 0) {
            // 从selectedDirs中拿出已经选中的 文件夹
            Dir dir = (Dir) selectedDirs.get(0).obj;
            // 获取navigation返回的 文件夹对应的 dirId
            String destDirId = data.getStringExtra("destDirId");
            // Each branch reads destDirId itself and returns before any request when it is
            // missing, which covers a picker closed without choosing a folder.
            if (destDirId == null)
                return; // 点取消
            // Moving out of the recycle bin is the restore, so this path reports success with the
            // restore toasts and then clears the selection and resyncs.
            DiskServerHelper.getInstance().moveDirWithDirId(mRoot, dir.did, destDirId,
                    new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (ResponseType.Success == responseType) {
                                Toast.makeText(Util.getContext(), "还原成功！", Toast.LENGTH_SHORT).show();
                                selectCancel();
                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "还原失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else if (selectedFiles.size() == 1 && selectedDirs.size() == 0) {
            // 移动文件
            File file = (File) selectedFiles.get(0).obj;
            final String destDirId2 = data.getStringExtra("destDirId");
            if (destDirId2 == null)
                return; // 点取消
            // Single-file restore: the file's fid is moved into the picked folder; on success the
            // selection is cleared and the list resynced, as in the folder branch.
            DiskServerHelper.getInstance().moveFileWithFileId(mRoot, file.fid, destDirId2,
                    new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (ResponseType.Success == responseType) {
                                Toast.makeText(Util.getContext(), "还原成功！", Toast.LENGTH_SHORT).show();
                                selectCancel();
                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "还原失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        } else {
            // 移动文件夹&文件
            // 获取navigation返回的 文件夹对应的 dirId
            String destDirId = data.getStringExtra("destDirId");
            // Reached for several items, for folders mixed with files, or for an empty selection;
            // in the last case both lists sent to moveWithFiles are empty.
            if (destDirId == null)
                return; // 点取消
            // 将选择的DirItem转成Dir/File
            List<File> tmpFiles = new ArrayList<File>();
            for (DirItem f : selectedFiles) {
                tmpFiles.add((File) f.obj);
            }
            List<Dir> tmpDirs = new ArrayList<Dir>();
            for (DirItem d : selectedDirs) {
                tmpDirs.add((Dir) d.obj);
            }
            // Argument order is root, destination, files, then folders; the callback reports one
            // toast for the whole batch and resyncs only on success.
            DiskServerHelper.getInstance().moveWithFiles(mRoot, destDirId, tmpFiles, tmpDirs,
                    new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (ResponseType.Success == responseType) {
                                Toast.makeText(Util.getContext(), "还原成功！", Toast.LENGTH_SHORT).show();
                                selectCancel();
                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "还原失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
    }


}
