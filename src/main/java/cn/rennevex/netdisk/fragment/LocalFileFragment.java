/*
 * Lists local files in a RecyclerView in one of two modes chosen by DiskUtil.isLocalPath: a flat
 * list of every file FileDao reports, newest first, or a browsable folder tree that starts at
 * DiskUtil.getLocalPaths(). Clicking a folder calls refresh(path), which rebuilds mDirs and mFiles
 * through getFiles and pushes them into the shared DirAdapter, while listStrPath keeps the folders
 * visited so the up button can step back. Checkbox changes reported by the base class pick which
 * bottom menu to build. The menu actions locate a file in the net disk, delete it, queue it for
 * upload or open it. A file whose name is found as stored content by NetDiskDao is treated as
 * downloaded net disk content and carries that name as its hash.
 */
package cn.rennevex.netdisk.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.dao.FileDao;
import cn.rennevex.fileexplorer.FileInfo;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.Revision;
import cn.rennevex.netdisk.ui.DiskNavigationActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;

public class LocalFileFragment extends DirFragment {
    private RecyclerView mListView;
    /**
     * 0 is plain browsing, where selection menus appear; DiskNavigationActivity.VIEW_UPLOAD shows
     * only the upload action. Each constructor sets it once.
     */
    private final int VIEW_TYPE;
    List<Dir> mDirs = new ArrayList<>();
    List<File> mFiles = new ArrayList<>();
    private LinearLayout llDirUp; //返回按钮
    private LinearLayout llDir;//查看当前所在路径
    private TextView tvDirPathName;//当前所在路径名
    /**
     * Stack of folder paths; the last entry is the folder on screen. In browse mode onCreateView
     * seeds it with the root, and the up button pops it.
     */
    List<String> listStrPath = new ArrayList<>(); //记录路径
    /**
     * Last path given to getFiles(String), null until one runs; onUiRefreshNotify reloads this
     * folder rather than the root.
     */
    String mCurrentPath;
    /**
     * Each menu map is keyed by the item's icon drawable id, and that id is what onItemClick
     * receives to choose the action; LinkedHashMap keeps insertion order, which becomes display
     * order.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingleMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mUploadMenuData;

    /**
     * Leaves mRoot and mDirId unset, so NetDiskDao lookups get whatever the base class holds.
     */
    public LocalFileFragment() {
        VIEW_TYPE = 0;
    }

    public LocalFileFragment(String root) {
        this.mRoot = root;
        VIEW_TYPE = 0;
    }

    /**
     * did is the net disk folder that upload mode sends selected files into.
     */
    public LocalFileFragment(String root, String did, int view_type) {
        this.mRoot = root;
        this.mDirId = did;
        VIEW_TYPE = view_type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must run before buildBottomMenu below, which reads mUploadMenuData.
        initMenuData();
        View view = inflater.inflate(R.layout.nd_all_norefresh_file, null);
        mBottomMenu = (BottomMenu) view.findViewById(R.id.bottom_menu);
        mListView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        llDir = view.findViewById(R.id.ll_dir);
        tvDirPathName = view.findViewById(R.id.tv_dir_path_name);
        llDirUp = view.findViewById(R.id.ll_dir_up);
        // In flat mode there is no folder to show or go up from, so the whole path bar is hidden.
        if (DiskUtil.isLocalPath) {//默认目录不显示路径栏；否则显示当前路径，初始不可返回上级
            llDir.setVisibility(View.GONE);
        } else {
            // The root is the bottom of the stack, and the up button stops at it.
            listStrPath.add(DiskUtil.getLocalPaths());
            llDir.setVisibility(View.VISIBLE);
            llDirUp.setVisibility(View.GONE);
        }

        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return mAdapter.createHolder(LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false));
            }

            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder viewHolder, int position) {
                bindViewHolder(viewHolder, position);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder viewHolder) {
            }

        });
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DirAdapter.ObjectType objectType = mAdapter.getTypeByPosition(position);
                switch (objectType) {
                    case Dir:
                        Dir dir = (Dir) mAdapter.getItem(position);
                        // Clicking a folder equal to the root hides the up button and pushes
                        // nothing. Otherwise the path is pushed: stack [root] and a click on
                        // root/A give [root, root/A] with up visible.
                        if (!dir.path.equals(DiskUtil.getLocalPaths())) {
                            llDirUp.setVisibility(View.VISIBLE);
                            listStrPath.add(dir.path);
                        } else {
                            llDirUp.setVisibility(View.GONE);
                        }
                        tvDirPathName.setText("当前目录:" + dir.path);
                        refresh(dir.path);
                        break;
                    case File:
                        File file = (File) mAdapter.getItem(position);
                        if (file != null) {
                            // Only getFiles(String) sets the hash, when the file name matched
                            // stored content. Such a file opens by hash under its revision name if
                            // one exists, else under lastRevision.name; any other file opens by
                            // its path and name extension.
                            if (file.lastRevision.hash != null) {
                                Revision revision = NetDiskDao.getRevisionWithHash(mRoot, file.lastRevision.hash);
                                String name = file.lastRevision.name;
                                if (revision != null) {
                                    name = revision.name;
                                }
                                DiskUtil.openFileHashName(file.lastRevision.hash, name, getActivity());
                            } else {
                                DiskUtil.openFile(file.parent, Util.GetFileExtension(file.name), file.name, getActivity());
                            }
                        }
                        break;
                }
            }
        });
        //点击返回按钮
        llDirUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes back one level by reloading the second-to-last path and then dropping the
                // last. With stack [root, root/A, root/A/B], root/A is shown and the stack becomes
                // [root, root/A]. With one or no entries, the button is hidden and the root is
                // appended.
                int size = listStrPath.size();
                if (listStrPath == null || size <= 1) {
                    llDirUp.setVisibility(View.GONE);
                    listStrPath.add(DiskUtil.getLocalPaths());
                } else {
                    String str = listStrPath.get(size - 2);
                    if (str.equals(DiskUtil.getLocalPaths())) {
                        llDirUp.setVisibility(View.GONE);
                    }
                    tvDirPathName.setText("当前目录:" + str);
                    refresh(str);
                    listStrPath.remove(size - 1);
                }
            }
        });

        // The upload picker's single upload action is shown from the start rather than on
        // selection.
        if (VIEW_TYPE == DiskNavigationActivity.VIEW_UPLOAD) {
            buildBottomMenu(mUploadMenuData);
        }
        // First load; in browse mode this lists the root.
        refresh();
        return view;
    }

    /**
     * Folders get no checkbox or size, so only files can be selected and reach the bottom menu
     * actions.
     */
    private void bindViewHolder(DirAdapter.DirViewHolder viewHolder, int position) {
        DirItem item = mAdapter.getDirItem(position);
        DirAdapter.ObjectType objectType = mAdapter.getTypeByPosition(position);
        switch (objectType) {
            case Dir:
                viewHolder.checkBox.setVisibility(View.GONE);
                viewHolder.txtSize.setVisibility(View.GONE);
                break;
            default:
                viewHolder.txtSize.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                break;
        }
        viewHolder.bindData(item);
    }

    @Override
    protected void setAdapterOnCheckChanged(int dirCount, int fileCount) {
        // Menus appear only in plain browsing. One checked file gives edit, locate and delete;
        // several give delete only. A count of zero leaves the menu as it was.
        if (VIEW_TYPE == 0) {
            if (fileCount == 1) {
                buildBottomMenu(mFileSingleMenuData);
            } else if (fileCount > 1) {
                buildBottomMenu(mFilesMenuData);
            }
        }
    }

    private void initMenuData() {
        BottomMenuItem menuDing = new BottomMenuItem(R.drawable.disk_btn_open, "定位");
        BottomMenuItem menuDel = new BottomMenuItem(R.drawable.disk_btn_del, "删除");
        BottomMenuItem menuEdit = new BottomMenuItem(R.drawable.disk_btn_rename, "编辑");
        BottomMenuItem menuUpload = new BottomMenuItem(R.drawable.disk_btn_upload, "上传");
        mFileSingleMenuData = new LinkedHashMap<>();
        // The edit item uses the rename icon, so its action runs in the disk_btn_rename branch,
        // which opens the file. The put order here gives the display order edit, locate, delete.
        mFileSingleMenuData.put(menuEdit.Icon, menuEdit);
        mFileSingleMenuData.put(menuDing.Icon, menuDing);
        mFileSingleMenuData.put(menuDel.Icon, menuDel);

        mFilesMenuData = new LinkedHashMap<>();
        mFilesMenuData.put(menuDel.Icon, menuDel);

        mUploadMenuData = new LinkedHashMap<>();
        mUploadMenuData.put(menuUpload.Icon, menuUpload);
    }

    /**
     * Builds the flat list from FileDao with an empty path array. Each file keeps its name as the
     * revision name and its folder path as parent. mDirs is not touched here.
     */
    private void getFiles() {
        String[] paths = new String[0];
        List<FileInfo> fileInfoList = FileDao.listFiles(false, paths, true);
        List<File> lstFiles = new ArrayList<File>();
        for (FileInfo fileInfo : fileInfoList) {
            String name = fileInfo.fileName;
            File file = new File();
            file.size = fileInfo.fileSize;
            // The Date constructor takes ModifiedDate as milliseconds since the epoch.
            file.validTime = new Date(fileInfo.ModifiedDate);
            file.lastRevision = new Revision();
            file.lastRevision.editTime = file.validTime;
            file.lastRevision.name = fileInfo.fileName;
            file.lastRevision.contentSize = file.size;
            file.name = name;
            file.parent = fileInfo.filePath;
            lstFiles.add(file);
        }
        // Arguments are swapped (o2 against o1), so the newest file comes first.
        Collections.sort(lstFiles, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return o2.validTime.compareTo(o1.validTime);
            }
        });
        mFiles = lstFiles;
    }

    /**
     * Lists the folder's direct children and skips hidden ones. listFiles returns null for a
     * missing, unreadable or non-folder path, which leaves both lists empty.
     */
    private void getFiles(String mPath) {
        mCurrentPath = mPath;
        java.io.File f = new java.io.File(mCurrentPath);
        java.io.File[] allFiles = f.listFiles();
        if (allFiles == null) {
            mCurrentPath = mPath;
            f = new java.io.File(mCurrentPath);
            allFiles = f.listFiles();
        }
        java.util.List<Dir> lstDirs = new ArrayList<Dir>();
        java.util.List<File> lstFiles = new ArrayList<File>();
        if (allFiles != null && allFiles.length > 0) {
            for (int i = 0; i < allFiles.length; i++) {
                java.io.File currentFile = allFiles[i];
                if (currentFile.isHidden()) {
                    continue;
                }
                if (currentFile.isDirectory()) {
                    // 如果当前File是目录
                    Dir item = new Dir();
                    item.name = currentFile.getName();
                    item.size = currentFile.length();
                    item.validTime = DiskUtil.getMillisecondsToDate(currentFile.lastModified());
                    item.path = currentFile.getPath();
                    lstDirs.add(item);
                } else {
                    String key = currentFile.getName();
                    // The file's own name is used as the content hash key; a match marks it as
                    // downloaded net disk content.
                    FileContent fileContent = NetDiskDao.getContentWithHash(mRoot, key, false);
                    File item = new File();
                    item.size = currentFile.length();
                    item.validTime = DiskUtil.getMillisecondsToDate(currentFile.lastModified());
                    item.lastRevision = new Revision();
                    item.lastRevision.editTime = item.validTime;
                    // Both the revision name and parent hold the file's full path, not its folder,
                    // so opening, editing and deleting use file.parent as the file location.
                    item.lastRevision.name = currentFile.getPath();
                    if (fileContent != null) {
                        // A downloaded file is shown under the name it had in the net disk rather
                        // than its hash-like disk name.
                        item.name = fileContent.uploadSourceName;
                        item.lastRevision.hash = key;
                    } else {
                        item.name = currentFile.getName();
                    }
                    item.parent = currentFile.getPath();
                    lstFiles.add(item);
                }
            }
        }
        // Entries share one folder, so ordering by lower-cased full path is a case-insensitive
        // order by name; files use parent, which is also their full path.
        Collections.sort(lstDirs, new Comparator<Dir>() {
            public int compare(Dir o1, Dir o2) {
                return o1.path.toLowerCase(Locale.getDefault()).compareTo(o2.path.toLowerCase(Locale.getDefault()));
            }
        });
        Collections.sort(lstFiles, new Comparator<File>() {
            public int compare(File o1, File o2) {
                return o1.parent.toLowerCase(Locale.getDefault()).compareTo(o2.parent.toLowerCase(Locale.getDefault()));
            }
        });
        mFiles = lstFiles;
        mDirs = lstDirs;
    }

    @Override
    protected void onUiRefreshNotify(Object sender, EventArgs args) {
        // In browse mode the folder on screen is reloaded; in flat mode, or before any folder was
        // listed, a full refresh runs.
        if (!DiskUtil.isLocalPath && mCurrentPath != null) {
            refresh(mCurrentPath);
        } else {
            refresh();
        }
    }

    /**
     * In browse mode this always lists the root, not mCurrentPath.
     */
    public void refresh() {
        if (DiskUtil.isLocalPath) {
            getFiles();
        } else {
            getFiles(DiskUtil.getLocalPaths());
        }
        // Both lists are converted to adapter items and the whole list is redrawn; there are no
        // per-item change notifications.
        mAdapter.setData(mAdapter.toDirItems(mDirs), mAdapter.toDirItems(mFiles));
        mAdapter.notifyDataSetChanged();
    }

    public void refresh(String s) {
        getFiles(s);
        mAdapter.setData(mAdapter.toDirItems(mDirs), mAdapter.toDirItems(mFiles));
        mAdapter.notifyDataSetChanged();
    }

    /**
     * The map values are flattened in insertion order into the menu; the click id is the chosen
     * item's icon id.
     */
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> data) {
        List<BottomMenuItem> menus = new ArrayList<>();
        for (Integer key : data.keySet()) {
            menus.add(data.get(key));
        }
        mBottomMenu.buildMenus(menus, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int ids) {
                if (ids == R.drawable.disk_btn_open) {
                    // Locate acts on the first selected file only.
                    File file = (File) mAdapter.getSelectedFiles().get(0).obj;
                    // A local file has no fid of its own: a downloaded one takes the fid of the
                    // revision whose content it holds (its hash).
                    Revision revision = file.lastRevision.hash == null ? null : NetDiskDao.getRevisionWithHash(mRoot, file.lastRevision.hash);
                    // Example: a downloaded file whose hash matches a revision with fid F looks up
                    // file F; with no matching revision the file's own fid is used. A failed
                    // lookup shows a toast and stops.
                    File myFile = NetDiskDao.getFileWithFid(mRoot, revision != null ? revision.fid : file.fid);
                    if (myFile == null) {
                        DialogUtil.toastMsg("无法获取文件信息！");
                        return;
                    }
                    ArrayList<Dir> list = new ArrayList<>();
                    // Fills list with the breadcrumb from the net disk root down to the file's
                    // folder, which is passed to the new activity as "menus".
                    resolveFilePathPosition(myFile.parent, list);
                    Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
                    intent.putExtra("title", "网盘");
                    intent.putExtra("root", mRoot);
                    intent.putExtra("did", myFile.parent);
                    Bundle args = new Bundle();
                    args.putSerializable("menus", list);
                    intent.putExtras(args);
                    getActivity().startActivity(intent);
                } else if (ids == R.drawable.disk_btn_del) {
                    List<DirItem> dirItems = mAdapter.getSelectedFiles();
                    if (dirItems == null) return;
                    for (DirItem item : dirItems) {
                        File file = (File) item.obj;
                        // The file name is the content hash key for downloaded files, so its
                        // stored content record is removed before the file itself.
                        NetDiskDao.deleteContentWithHash(mRoot, FileUtility.FileName(file.parent));
                        FileUtility.removeItemAtPath(file.parent);
                    }
                    // Selection is cleared and the dirFragment event fired so listeners, such as
                    // onUiRefreshNotify, reload the list.
                    selectCancel();
                    UiEventManager.dirFragment.fire(EventArgs.empty);
                } else if (ids == R.drawable.disk_btn_upload) {
                    List<DirItem> dirItems = mAdapter.getSelectedFiles();
                    if (dirItems == null) return;
                    // The toast is shown before queuing, and the activity is closed right after
                    // every selected file is handed to DiskServerHelper.
                    Toast.makeText(getContext(), "已添加至上传列表", Toast.LENGTH_SHORT).show();
                    for (DirItem item : dirItems) {
                        File file = (File) item.obj;
                        // Each file is uploaded from its full path under its display name into
                        // folder mDirId.
                        DiskServerHelper.getInstance().uploadContentWithPath(mRoot, mDirId, file.fid, true, file.name, file.parent);
                    }
                    getActivity().finish();
                } else if (ids == R.drawable.disk_btn_rename) {
                    File file = (File) mAdapter.getSelectedFiles().get(0).obj;
                    // A file with no hash opens from its path if it is an existing regular file. A
                    // hashed file opens only if the hash-named cached file exists and its length
                    // equals contentSize, so a partial download is not opened.
                    if (file.lastRevision.hash == null) {
                        java.io.File systemFile = new java.io.File(file.parent);
                        if (systemFile.exists() && systemFile.isFile()) {
                            DiskUtil.openFile(file.parent, systemFile.getName(), getActivity());
                        }
                    } else {
                        FileContent fileContent = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                        if (fileContent != null) {
                            java.io.File altFile = DiskUtil.getFileWithHash(fileContent.hash);
                            if (altFile.exists() && altFile.isFile() && altFile.length() == fileContent.contentSize) {
                                DiskUtil.openFileHashName(file.lastRevision.hash, file.name, getActivity());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Walks the parent chain from did up to the root, inserting each folder at the front so buffer
     * ends root-first. If any lookup returns null, it returns early and no paths are built.
     */
    private void resolveFilePathPosition(String did, ArrayList<Dir> buffer) {
        Dir dir = NetDiskDao.getDirWithDid(mRoot, did);
        if (dir == null) return;
        buffer.add(0, new Dir(dir.did, dir.name, dir.did));
        if (dir.parent != null) {
            resolveFilePathPosition(dir.parent, buffer);
        } else {
            // Only at the root do paths get built: the first entry's path is the start, and each
            // later entry appends its did. Chain R, A, B gives R's path, then that path plus "/"
            // and A's did, then that plus "/" and B's did.
            String path = null;
            for (Dir menu : buffer) {
                if (path == null) {
                    path = menu.path;
                    continue;
                }
                path = String.format("%s/%s", path, menu.did);
                menu.path = path;
            }
        }
    }

}
