/*
 * Shows one directory of a net disk root as a list of folders and files. It fills the list from
 * the local NetDiskDao tables first, then asks DiskServerHelper to sync that directory, writes the
 * reply into the tables and reloads the list from them. Tapping a folder opens
 * DiskNavigationActivity one level down. Tapping a file opens it locally when its content is fully
 * downloaded, or opens ShareDetailActivity when it is not. Selecting rows swaps the bottom menu
 * between download and delete sets. Delete asks for confirmation, sends a single or batch delete
 * request and re-syncs on success. mRoot, mDirId, mAdapter and mBottomMenu, all inherited from
 * DirFragment, tie these steps together.
 */
package cn.rennevex.netdisk.fragment;

import ND.DirectoryInfo;
import ND.SyncDirResponse;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirInfo;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.ui.DiskNavigationActivity;
import cn.rennevex.netdisk.ui.ShareDetailActivity;
import cn.rennevex.netdisk.util.AnimationUtil;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OtherShareFragment extends DirFragment {
    /**
     * Recycler that shows mAdapter's rows; it is laid out as a vertical LinearLayoutManager list
     * in onCreateView.
     */
    private RecyclerView mListView;
    /**
     * Menu sets keyed by the item's drawable id; buildBottomMenu's click handler compares the
     * clicked id against these same drawable ids to choose the action.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mDirsMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingleMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mBothMenuData;
    /**
     * Confirmation dialog, built once in onCreateView and reused by every delete.
     */
    private Dialog mDialog;

    /**
     * mRoot and mDirId pick which directory's rows are read from the database and which directory
     * is synced.
     */
    public OtherShareFragment(String root, String dirId) {
        mRoot = root;
        mDirId = dirId;
    }

    /**
     * Android re-creates fragments through this constructor; the net disk's screen then shows its
     * first tab in this one's place.
     */
    public OtherShareFragment() {
    }

    /**
     * Order matters here: the menu maps must exist before selection callbacks can build a menu,
     * and mAdapter must be assigned before initDbData converts rows through it. The list shows
     * cached rows at once, and the sync then refreshes them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initMenuData();
        View view = inflater.inflate(R.layout.nd_all_file, null);
        mBottomMenu = view.findViewById(R.id.bottom_menu);
        mListView = view.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        mDialog = DialogUtil.createDialog(getContext());
        // onPushLoadMore is empty, so only a pull-to-refresh does any work, and it re-syncs the
        // whole directory.
        initPullRefreshView(view, true, false, new IPullRefresh() {
            @Override
            public void onPullRefresh() {
                syncDirRequest();
            }

            @Override
            public void onPushLoadMore() {

            }
        });
        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // This refers to mAdapter from inside the adapter's own callback; it works because
                // holders are created only after the assignment below has finished.
                return mAdapter.createHolder(LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false));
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
                    case Dir:
                        Dir item = (Dir) mAdapter.getItem(position);
                        // The child activity receives the tapped folder's did as the directory to
                        // show, and this fragment's mDirId as "path".
                        Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
                        intent.putExtra("title", "所有文件");
                        intent.putExtra("root", mRoot);
                        intent.putExtra("did", item.did);
                        intent.putExtra("path", mDirId);
                        intent.putExtra("dirName", item.name);
                        intent.putExtra("ViewType", DiskNavigationActivity.VIEW_OTHER_SHARE);
                        getActivity().startActivity(intent);
                        break;
                    case File:
                        File file = (File) mAdapter.getItem(position);
                        // The cached content record is looked up by the last revision's hash. The
                        // file opens directly only if that record exists, isFinish is true and
                        // revision is non-null; any other case goes to the detail screen with
                        // shareType 2.
                        FileContent fileContent = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                        if (fileContent == null || !fileContent.isFinish || fileContent.revision == null) {
                            Intent intent1 = new Intent(getContext(), ShareDetailActivity.class);
                            intent1.putExtra("id", file.fid);
                            intent1.putExtra("mRoot", mRoot);
                            intent1.putExtra("isDir", false);
                            intent1.putExtra("shareType", 2);
                            startActivity(intent1);
                        } else {
                            DiskUtil.openFileHashName(file.lastRevision.hash, file.name, getActivity());
                        }
                        break;
                }
            }
        });
        initDbData();
        syncDirRequest();
        return view;
    }

    /**
     * Replaces the adapter's data wholesale with the rows stored under mRoot and mDirId, folders
     * and files kept as separate lists. It runs on create and after each successful sync.
     */
    private void initDbData() {
        List<Dir> dirList = NetDiskDao.getDirsWithParent(mRoot, mDirId);
        List<File> fileList = NetDiskDao.getFilesWithParent(mRoot, mDirId);

        DirInfo dirInfoBean = new DirInfo(dirList, fileList);
        List<DirItem> dirData = mAdapter.toDirItems(dirInfoBean.dirs);
        List<DirItem> fileData = mAdapter.toDirItems(dirInfoBean.files);

        mAdapter.setData(dirData, fileData);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The refresh spinner is stopped as soon as the request is sent, not when the reply arrives. A
     * response other than Success is ignored, so the list keeps showing the database contents.
     */
    private void syncDirRequest() {
        if (mPullRefresh != null) {
            mPullRefresh.setRefreshing(false);
        }

        DiskServerHelper.getInstance().syncDirWithDirId(mRoot, mDirId, 0, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object o) {
                if (responseType == ResponseType.Success) {
                    SyncDirResponse rsp = (SyncDirResponse) o;
                    DirectoryInfo dir = rsp.Full;
                    // The full directory from the reply is written to the database before
                    // initDbData runs, so the reload reads the synced state.
                    NetDiskDao.updateDirectory(mRoot, dir);

                    initDbData();
                }
            }
        });

    }

    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position) {
        // Rows are recycled, so the label is made visible and cleared before it is filled from
        // this row's editor.
        DirItem item = mAdapter.getDirItem(position);
        TextView tvShareTo = holder.itemView.findViewById(R.id.tv_shareTo);
        tvShareTo.setVisibility(View.VISIBLE);
        tvShareTo.setText("");
        DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
        switch (type) {
            case Dir:
                Dir dir = (Dir) mAdapter.getItem(position);
                // The "from" label is filled only when the editor account maps to a contact with a
                // non-empty name; else it stays empty, also on a reused row.
                Contact dirContact = ContactDao.GetContactByAccount((dir.editor));
                if (dirContact != null && !TextUtils.isEmpty(dirContact.getName())) {
                    tvShareTo.setText("来自" + dirContact.getName());
                }
                break;
            case File:
                File file = (File) mAdapter.getItem(position);
                // The downloaded marker is shown only when a cached record exists and the file
                // stored under its hash matches its size. For example, if contentSize is 2048 and
                // the local file has 1024 bytes, the file is treated as unfinished.
                FileContent content = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                if (content != null) {
                    java.io.File f = DiskUtil.getFileWithHash(content.hash);
                    if (f.exists() && f.isFile() && f.length() == content.contentSize) {
                        holder.imageIsDownView.setVisibility(View.VISIBLE);
                    }
                }

                // For files, the label uses the editor of the last revision, not of the file
                // entry.
                Contact contact = ContactDao.GetContactByAccount((file.lastRevision.editor));
                if (contact != null && !TextUtils.isEmpty(contact.getName())) {
                    tvShareTo.setText("来自" + contact.getName());
                }
                break;
        }


        // Shared row fields are bound last, after the label and marker set above.
        holder.bindData(item);
    }

    /**
     * Selection counts map to menus. One folder gives mDirsMenuData and several folders give
     * mBothMenuData, both delete only. One file gives mFileSingleMenuData and several files give
     * mFilesMenuData, both download and delete. Any mix of files and folders gives mBothMenuData.
     * With nothing selected, no branch matches and the menu is left as it was. Download therefore
     * appears only when the selection holds files alone.
     */
    @Override
    protected void setAdapterOnCheckChanged(int dirCount, int fileCount) {
        if (dirCount == 1 && fileCount == 0) {
            buildBottomMenu(mDirsMenuData);
        } else if (dirCount > 1 && fileCount == 0) {
            buildBottomMenu(mBothMenuData);
        } else if (fileCount == 1 && dirCount == 0) {
            buildBottomMenu(mFileSingleMenuData);
        } else if (fileCount > 1 && dirCount == 0) {
            buildBottomMenu(mFilesMenuData);
        } else if (fileCount > 0 && dirCount > 0) {
            buildBottomMenu(mBothMenuData);
        }
    }

    /**
     * One delete item instance is shared by all four maps. Insertion order sets the button order,
     * so download always comes before delete.
     */
    private void initMenuData() {
        BottomMenuItem fileDownload = new BottomMenuItem(R.drawable.disk_btn_download, "下载");
        BottomMenuItem deleteItem = new BottomMenuItem(R.drawable.disk_btn_del, "删除");

        mDirsMenuData = new LinkedHashMap<>();
        mDirsMenuData.put(deleteItem.Icon, deleteItem);

        mFileSingleMenuData = new LinkedHashMap<>();
        mFileSingleMenuData.put(fileDownload.Icon, fileDownload);
        mFileSingleMenuData.put(deleteItem.Icon, deleteItem);

        mFilesMenuData = new LinkedHashMap<>();
        mFilesMenuData.put(fileDownload.Icon, fileDownload);
        mFilesMenuData.put(deleteItem.Icon, deleteItem);

        mBothMenuData = new LinkedHashMap<>();
        mBothMenuData.put(deleteItem.Icon, deleteItem);
    }

    /**
     * The key set of a LinkedHashMap iterates in insertion order, so the buttons appear in the
     * order initMenuData put them.
     */
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> data) {
        List<BottomMenuItem> menuList = new ArrayList<>();
        for (int key : data.keySet()) {
            menuList.add(data.get(key));
        }

        // 构建底部菜单
        mBottomMenu.buildMenus(menuList, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int itemId) {
                if (itemId == R.drawable.disk_btn_download) {
                    downloadFile();
                } else if (itemId == R.drawable.disk_btn_del) {// 删除
                    deleteFileOrDir();
                }
            }
        });
    }

    /**
     * A null selection returns silently. Otherwise the toast appears before the requests are
     * queued, one request per selected file, using the last revision's hash, size and name, and
     * filed under the current mDirId.
     */
    private void downloadFile() {
        List<DirItem> items = mAdapter.getSelectedFiles();
        if (items == null) {
            return;
        }

        Toast.makeText(getContext(), "已添加至下载列表", Toast.LENGTH_SHORT).show();
        for (DirItem it : items) {
            File f = (File) it.obj;
            DiskServerHelper.getInstance().downloadContentWithHash(mRoot, mDirId, f.lastRevision.hash, f.lastRevision.contentSize, f.lastRevision.name, true);
        }
    }

    /**
     * The request is sent only from the dialog's confirm button. Null selections become empty
     * lists so the size checks below cannot fail.
     */
    private void deleteFileOrDir() {
        DialogUtil.showAlertDialog(mDialog, "确定要删除选中文件？", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();

                List<DirItem> selectDirs = mAdapter.getSelectedDirs();
                List<DirItem> selectFiles = mAdapter.getSelectedFiles();

                if (selectDirs == null) {
                    selectDirs = new ArrayList<>();
                }

                if (selectFiles == null) {
                    selectFiles = new ArrayList<>();
                }

                // Exactly one folder uses the folder-delete call, and exactly one file uses the
                // file-delete call. Every other combination goes to the batch call, for example
                // two files and one folder, or even an empty selection.
                if (selectDirs.size() == 1 && selectFiles.size() == 0) {
                    Dir dir = (Dir) selectDirs.get(0).obj;
                    DiskServerHelper.getInstance().deleteDirWithDirId(mRoot, dir.did, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (responseType == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();

                                // On success the selection is cancelled and the directory
                                // re-synced, so the deleted rows drop out of the list.
                                selectCancel();

                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (selectFiles.size() == 1 && selectDirs.size() == 0) {
                    File file = (File) selectFiles.get(0).obj;
                    DiskServerHelper.getInstance().deleteFileWithFileId(mRoot, file.fid, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (responseType == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();

                                selectCancel();

                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    List<File> deleteFiles = new ArrayList<>();
                    for (DirItem item : selectFiles) {
                        deleteFiles.add((File) item.obj);
                    }

                    List<Dir> deleteDirs = new ArrayList<>();
                    for (DirItem item : selectDirs) {
                        deleteDirs.add((Dir) item.obj);
                    }

                    // The batch request passes both lists together. Unlike the single-item
                    // branches, this branch hides the menu and restores the bottom bar at once,
                    // without waiting for the reply.
                    DiskServerHelper.getInstance().deleteWithFiles(mRoot, deleteFiles, deleteDirs, null, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if (responseType == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();

                                selectCancel();

                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    mBottomMenu.hideBottomMenu();
                    if (mBottomNavigationBar != null) {
                        mBottomNavigationBar.setVisibility(View.VISIBLE);
                        AnimationUtil.upBottomMenuView(mBottomNavigationBar);
                    }
                    // This sync runs before the batch reply arrives, and the success callback
                    // syncs again once the server confirms.
                    syncDirRequest();
                }
            }
        });
    }
}
