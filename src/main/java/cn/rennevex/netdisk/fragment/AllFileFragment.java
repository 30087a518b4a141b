/*
 * Shows the subdirectories and files of one directory in a disk root: it first draws what the
 * local database holds, then asks the server to sync that directory and redraws from the database
 * when the sync succeeds. Tapping an item either navigates, reports the directory to a listener,
 * opens a local copy of the file or opens a detail screen. Checking items rebuilds a bottom menu
 * chosen by how many directories and files are selected. Its actions (share, delete, move, copy,
 * rename, download, revision history) send server requests, and on success they clear the
 * selection and resync. Move, copy and share-to-contacts first start another activity and finish
 * in onFragmentResult, which is keyed by request code. The integer mode read from the arguments
 * changes navigation, which rows appear, checkbox visibility and the menu set.
 */
package cn.rennevex.netdisk.fragment;

import ND.DirectoryInfo;
import ND.QueryShareLinkResponse;
import ND.ShareLinkItem;
import ND.ShareTo;
import ND.SyncDirResponse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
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
import cn.rennevex.netdisk.ui.RevisionActivity;
import cn.rennevex.netdisk.ui.ShareDetailActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Relies on state inherited from DirFragment (mRoot, mDirId, mAdapter, mBottomMenu, mPullRefresh,
 * mBottomNavigationBar and selectCancel), so most methods here only work once onCreateView has
 * created the adapter and found the bottom menu.
 */
public class AllFileFragment extends DirFragment {

    private RecyclerView mRecyclerView;
    /**
     * Mode taken from the "Type" argument. The values tested here are 0 (tapping a directory
     * navigates into it), 3 (directories only, no checkboxes), 4 (no checkboxes) and 5 (reduced
     * two-item menu); any other value behaves like the general case in each check.
     */
    private int VIEW_TYPE;
    /**
     * Receives tapped directories whenever the mode is not 0; if it is null, such taps do nothing.
     */
    private IAdapterItemListener mAdapterItemListener;
    /**
     * Single slot for whichever dialog is current: the delete confirmation, the share-type chooser
     * and the link-days input each replace or reuse it. A dismiss() inside a listener therefore
     * acts on whatever the field holds when the click happens.
     */
    private Dialog mDialog;
    /**
     * All four maps are keyed by the item's drawable id, and buildBottomMenu's click handler
     * compares that id to pick the action. LinkedHashMap keeps insertion order, which becomes the
     * on-screen order. In mode 5 only mFilesMenuData is built and the other three stay null.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mDirsMenuData;//目录菜单item数据
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingleMenuData;//单文件菜单item数据
    private LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData;//文件类型菜单item数据
    private LinkedHashMap<Integer, BottomMenuItem> mBothMenuData;//目录和文件类型菜单item数据

    /**
     * Must run before onCreateView, because initMenuData, refreshDbData and the click handler read
     * these fields. A missing "Type" key reads as 0 (Bundle's default), which selects the
     * navigate-into-directory behaviour; missing strings read as null.
     */
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        this.mRoot = bundle.getString("Root");
        this.mDirId = bundle.getString("Dir");
        this.VIEW_TYPE = bundle.getInt("Type");
    }

    /**
     * Switches the fragment to another directory and reloads at once, from the database and then
     * from the server. It needs mAdapter, so call it only after onCreateView.
     */
    public void bindDid(String did) {
        mDirId = did;
        refresh();
    }

    /**
     * The order matters here: the menu maps come first, the adapter is created before refresh()
     * because refreshDbData writes into it, and the fragment registers with two UI events that
     * onDestroy unregisters.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initMenuData();
        View view = inflater.inflate(R.layout.nd_all_file, null);
        this.mBottomMenu = view.findViewById(R.id.bottom_menu);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // This dialog is what deleteFileOrDir passes to showAlertDialog, so the confirmation has a
        // dialog even before any share dialog replaces the field.
        mDialog = DialogUtil.createDialog(getContext());
        // A pull gesture only re-syncs with the server. The callback in syncDirRequest stops the
        // spinner, and the database is redrawn only on success. Load-more is left empty.
        initPullRefreshView(view, true, false, new IPullRefresh() {
            @Override
            public void onPullRefresh() {
                syncDirRequest();
            }

            @Override
            public void onPushLoadMore() {

            }
        });
        // The adapter delegates row creation and binding back to the fragment, so the
        // downloaded-state check in bindViewHolder runs for every row shown.
        this.mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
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

        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case Dir: {
                        // In mode 0 a new navigation screen opens on the tapped directory, with
                        // the current directory id passed as "path". Every other mode hands the
                        // directory to mAdapterItemListener instead of navigating.
                        if (VIEW_TYPE == 0) {
                            Dir dir = (Dir) mAdapter.getItem(position);
                            Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
                            intent.putExtra("title", "所有文件");
                            intent.putExtra("root", mRoot);
                            intent.putExtra("did", dir.did);
                            intent.putExtra("path", mDirId);
                            intent.putExtra("dirName", dir.name);
                            getActivity().startActivity(intent);
                        } else {
                            if (mAdapterItemListener != null) {
                                mAdapterItemListener.onItemClickListener((Dir) mAdapter.getItem(position));
                            }
                        }
                    }
                    break;
                    case File: {
                        // Decision tree for opening a file, keyed by the hash of its latest
                        // revision. It opens the local copy only when its size proves it is
                        // complete; otherwise it shows the detail screen with shareType 2. For
                        // example, with a content record of contentSize 1000 and a local file of
                        // 600 bytes, the download is partial, so the detail screen opens.
                        final File file = (File) mAdapter.getItem(position);
                        FileContent mfiles = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                        // A content record exists, so the file stored under the record's hash is
                        // checked directly and no encrypted-copy lookup is made.
                        if (mfiles != null) {
                            //明文存在，不进行加密文件判断
                            java.io.File realfile = DiskUtil.getFileWithHash(mfiles.hash);
                            if (realfile != null && realfile.exists() && realfile.isFile()) {
                                if (realfile.length() == mfiles.contentSize) {
                                    DiskUtil.openFileHashName(file.lastRevision.hash, file.name, getActivity());
                                } else {
                                    startShareDetailActivity(file.fid, mRoot, false, 2);
                                }
                            } else {
                                // The record points at a file that is gone or is not a regular
                                // file, so the stale record is removed before the detail screen
                                // opens. The next bind then falls into the no-record branch.
                                NetDiskDao.deleteContentWithHash(mRoot, mfiles.hash);
                                startShareDetailActivity(file.fid, mRoot, false, 2);
                            }
                        } else {
                            //本地不存在明文或密文
                            if (!FileUtility.fileExistAtPath(Util.GetFileStorePath(file.lastRevision.hash)) && !FileUtility.fileExistAtPath(Util.GetFileStorePath(FileUtility.addEncryptExtension(file.lastRevision.hash)))) {
                                startShareDetailActivity(file.fid, mRoot, false, 2);
                            } else {
                                //密文下载完毕，但没有查询到明文
                                if (DiskUtil.getFileWithHash(file.lastRevision.hash).length() == file.size) {
                                    DiskUtil.openFileHashName(file.lastRevision.hash, file.name, getActivity());
                                } else {
                                    startShareDetailActivity(file.fid, mRoot, false, 2);
                                }
                            }
                        }
                    }
                    break;
                }
            }
        });
        // Initial load: the cached rows appear first, then the server sync refreshes them.
        refresh();
        // The fragment listens to both events. EventReceived acts only on NDAllFileRefresh and
        // passes everything to the superclass first.
        UiEventManager.NDAllFileFreagement.add(this);
        UiEventManager.NDAllFileRefresh.add(this);
        return view;
    }

    /**
     * Opens the detail screen for a file or directory id within a root. Within this class, the
     * list tap passes shareType 2 and the link-share success paths build an equivalent intent with
     * shareType 1.
     */
    private void startShareDetailActivity(String id, String root, boolean isdir, int shareType) {
        Intent intent = new Intent(getContext(), ShareDetailActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("mRoot", root);
        intent.putExtra("isDir", isdir);
        intent.putExtra("shareType", shareType);
        startActivity(intent);
    }

    /**
     * Database first, so the list is filled at once; the server sync then rewrites the database
     * and redraws when it succeeds.
     */
    public void refresh() {
        refreshDbData();
        syncDirRequest();
    }

    @Override
    public void EventReceived(Object sender, EventArgs args) {
        super.EventReceived(sender, args);
        // Senders are compared by identity, so only the NDAllFileRefresh event object triggers a
        // full reload here.
        if (UiEventManager.NDAllFileRefresh == sender) {
            refresh();
        }
    }

    public void setAdapterItemListener(IAdapterItemListener adapterItemListener) {
        this.mAdapterItemListener = adapterItemListener;
    }

    /**
     * Chooses the bottom menu from the selection counts. One directory gives the directory menu
     * with rename. Two or more directories, or any mix, give the shared menu without download or
     * rename. One file gives the full file menu with rename and history. Two or more files give
     * the multi-file menu. For example, 2 directories and 0 files selects mBothMenuData: share,
     * delete, move, copy. With 0 of each, no branch runs and the menu is left as it was.
     */
    protected void setAdapterOnCheckChanged(int dirCount, int fileCount) {
        if (VIEW_TYPE != 5) {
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
        } else {
            // Mode 5 has only the download/delete map, so any non-empty selection, directories
            // included, uses it.
            if (fileCount + dirCount > 0) {
                buildBottomMenu(mFilesMenuData);
            }
        }
    }

    /**
     * Reads the children of mDirId under mRoot from the local database. In mode 3 the file list
     * stays empty, so only directories are shown. The adapter's data is replaced and the whole
     * list is redrawn.
     */
    private void refreshDbData() {
        List<Dir> dirs = NetDiskDao.getDirsWithParent(mRoot, mDirId);
        List<File> files = new ArrayList<File>();
        if (VIEW_TYPE != 3)
            files = NetDiskDao.getFilesWithParent(mRoot, mDirId);
        mAdapter.setData(mAdapter.toDirItems(dirs), mAdapter.toDirItems(files));
        mAdapter.notifyDataSetChanged();
    }
    //同步目录成功后通知最近文件界面刷新

    private void syncDirRequest() {
        // Runs on every refresh and after each successful action. The callback stops the pull
        // spinner whatever the outcome. Only on success does it store the returned full directory
        // info, redraw from the database and notify the recent-files screen. On failure the list
        // keeps its current rows.
        DiskServerHelper.getInstance().syncDirWithDirId(mRoot, mDirId, 0, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object msg) {
                if (mPullRefresh != null) {
                    mPullRefresh.setRefreshing(false);
                }
                if (responseType == ResponseType.Success) {
                    SyncDirResponse resp = (SyncDirResponse) msg;
                    DirectoryInfo info = resp.Full;
                    NetDiskDao.updateDirectory(mRoot, info);
                    refreshDbData();
                    UiEventManager.NDRecenFileFreagement.fire(EventArgs.empty);
                }
            }
        });
    }

    /**
     * Unlike refresh(), this skips the database reload and only asks the server; the success
     * callback redraws anyway.
     */
    @Override
    protected void onUiRefreshNotify(Object sender, EventArgs e) {
        syncDirRequest();
    }

    /**
     * Undoes the two registrations made in onCreateView, so the events stop calling into a
     * destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UiEventManager.NDAllFileFreagement.remove(this);
        UiEventManager.NDAllFileRefresh.remove(this);
    }

    /**
     * Binds one row. Checkboxes are hidden in modes 3 and 4, and file rows get the downloaded
     * marker when a complete local copy exists. The break inside the file case leaves only the
     * switch, so holder.bindData still runs for every row, directories included.
     */
    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position) {
        DirItem item = mAdapter.getDirItem(position);
        if (VIEW_TYPE == 3 || VIEW_TYPE == 4) {
            holder.checkBox.setVisibility(View.GONE);
        }
        DirAdapter.ObjectType objectType = mAdapter.getTypeByPosition(position);
        switch (objectType) {
            case File:
                File file = (File) mAdapter.getItem(position);
                FileContent mfiles = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
                if (mfiles != null) {
                    java.io.File realfile = DiskUtil.getFileWithHash(mfiles.hash);
                    if (realfile == null) {
                        break;
                    }
                    // With a content record the local size must equal contentSize exactly. For
                    // example, 1000 bytes against a record of 1000 shows the marker, and 999 does
                    // not.
                    if (realfile.exists() && realfile.isFile() && realfile.length() == mfiles.contentSize) {
                        holder.imageIsDownView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without a record, either the plain or the encrypted-extension copy counts as
                    // present. The size test here is length >= file.size, looser than the exact
                    // match the click handler uses before opening.
                    if ((FileUtility.fileExistAtPath(Util.GetFileStorePath(file.lastRevision.hash)) ||
                            FileUtility.fileExistAtPath(Util.GetFileStorePath(FileUtility.addEncryptExtension(file.lastRevision.hash))))) {
                        java.io.File realfile = DiskUtil.getFileWithHash(file.lastRevision.hash);
                        if (realfile.exists() && realfile.isFile() && realfile.length() >= file.size) {
                            holder.imageIsDownView.setVisibility(View.VISIBLE);
                        }
                    }

                }
                break;
        }
        holder.bindData(item);
    }

    /**
     * Builds the menu maps once per view creation from the current mode. The same item objects are
     * shared between maps, and each map's insertion order is its display order. The history item
     * uses the "more" drawable, which buildBottomMenu maps to queryFilesVersion.
     */
    private void initMenuData() {
        if (VIEW_TYPE != 5) {
            BottomMenuItem downloadItem = new BottomMenuItem(R.drawable.disk_btn_download, "下载");
            BottomMenuItem shareItem = new BottomMenuItem(R.drawable.disk_btn_share, "分享");
            BottomMenuItem deleteItem = new BottomMenuItem(R.drawable.disk_btn_del, "删除");
            BottomMenuItem moveItem = new BottomMenuItem(R.drawable.disk_btn_move, "移动");
            BottomMenuItem renameItem = new BottomMenuItem(R.drawable.disk_btn_rename, "重命名");
            BottomMenuItem copyItem = new BottomMenuItem(R.drawable.disk_btn_copy, "复制");
            BottomMenuItem moreItem = new BottomMenuItem(R.drawable.disk_btn_more, "历史版本");

            // No download entry here, because downloadFile only queues selected files.
            mDirsMenuData = new LinkedHashMap<>();
            mDirsMenuData.put(shareItem.Icon, shareItem);
            mDirsMenuData.put(deleteItem.Icon, deleteItem);
            mDirsMenuData.put(moveItem.Icon, moveItem);
            mDirsMenuData.put(renameItem.Icon, renameItem);
            mDirsMenuData.put(copyItem.Icon, copyItem);

            mFileSingleMenuData = new LinkedHashMap<>();
            mFileSingleMenuData.put(downloadItem.Icon, downloadItem);
            mFileSingleMenuData.put(shareItem.Icon, shareItem);
            mFileSingleMenuData.put(deleteItem.Icon, deleteItem);
            mFileSingleMenuData.put(moveItem.Icon, moveItem);
            mFileSingleMenuData.put(renameItem.Icon, renameItem);
            mFileSingleMenuData.put(copyItem.Icon, copyItem);
            mFileSingleMenuData.put(moreItem.Icon, moreItem);

            mFilesMenuData = new LinkedHashMap<>();
            mFilesMenuData.put(downloadItem.Icon, downloadItem);
            mFilesMenuData.put(shareItem.Icon, shareItem);
            mFilesMenuData.put(deleteItem.Icon, deleteItem);
            mFilesMenuData.put(moveItem.Icon, moveItem);
            mFilesMenuData.put(copyItem.Icon, copyItem);

            // Used for mixed selections and for several directories, so it leaves out rename and
            // history, which need exactly one item, and download, which handles files only.
            mBothMenuData = new LinkedHashMap<>();
            mBothMenuData.put(shareItem.Icon, shareItem);
            mBothMenuData.put(deleteItem.Icon, deleteItem);
            mBothMenuData.put(moveItem.Icon, moveItem);
            mBothMenuData.put(copyItem.Icon, copyItem);
        } else {
            // Mode 5 builds only this map, with download and delete; setAdapterOnCheckChanged uses
            // it for every non-empty selection.
            BottomMenuItem downloadItem = new BottomMenuItem(R.drawable.disk_btn_download, "下载");
            BottomMenuItem deleteItem = new BottomMenuItem(R.drawable.disk_btn_del, "删除");
            mFilesMenuData = new LinkedHashMap<>();
            mFilesMenuData.put(downloadItem.Icon, downloadItem);
            mFilesMenuData.put(deleteItem.Icon, deleteItem);
        }
    }

    @Override
    public void onFragmentResult(int requestCode, int resultCode, Intent data) {
        super.onFragmentResult(requestCode, resultCode, data);
        List<DirItem> dirList = mAdapter.getSelectedDirs();
        List<DirItem> fileList = mAdapter.getSelectedFiles();
        switch (requestCode) {
            case 0: {
                shareFileOrDir(data, dirList, fileList);
            }
            break;
            case 1: {
                moveFileOrDir(data, dirList, fileList);
            }
            break;
            case 2: {
                copyFileOrDir(data, dirList, fileList);
            }
            break;
            default:
                break;
        }
    }

    /**
     * Lets a host receive tapped directories instead of navigating; it is used in every mode
     * except 0.
     */
    public interface IAdapterItemListener {
        void onItemClickListener(Dir dir);
    }

    //底部菜单
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> items) {
        // Copies the map values in key insertion order. The click handler then dispatches on the
        // clicked item's drawable id, so each action is tied to an icon, not to a position.
        List<BottomMenuItem> menuItems = new ArrayList<>();
        for (Integer integer : items.keySet()) {
            menuItems.add(items.get(integer));
        }

        this.mBottomMenu.buildMenus(menuItems, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int drawable) {
                if (drawable == R.drawable.disk_btn_download) {
                    downloadFile();
                } else if (drawable == R.drawable.disk_btn_share) {

                    // Sharing depends on the selection size. With exactly one item and external
                    // links enabled, a chooser offers public link, private link or share to
                    // contacts. With one item and links disabled, or with several items, the
                    // contact picker opens with request code 0, and shareFileOrDir handles the
                    // result.
                    List<DirItem> dirs = mAdapter.getSelectedDirs();
                    List<DirItem> files = mAdapter.getSelectedFiles();

                    if (dirs.size() + files.size() == 1) {
                        if (Util.IsEnableExternalLink() == true) {
                            // The chooser replaces the dialog held in mDialog. Its layout is set
                            // on the window after show(), and the three option views are looked up
                            // only after that and wired to mDialogOnClickListener.
                            mDialog = new AlertDialog.Builder(getContext()).create();
                            mDialog.getWindow().setGravity(Gravity.CENTER);
                            mDialog.show();
                            mDialog.getWindow().setContentView(R.layout.disk_dialog_share_type);
                            mDialog.setCanceledOnTouchOutside(true);
                            mDialog.getWindow().findViewById(R.id.tv_publicShare).setOnClickListener(mDialogOnClickListener);
                            mDialog.getWindow().findViewById(R.id.tv_privateShare).setOnClickListener(mDialogOnClickListener);
                            mDialog.getWindow().findViewById(R.id.tv_shareToFriend).setOnClickListener(mDialogOnClickListener);
                        } else {
                            // Only this path sets the picker's share flag before opening it; the
                            // multi-item path below and the chooser's contacts option open it
                            // without that call.
                            OrganizationChoiceActivity.setbShare(true);
                            Intent intent = new Intent(getContext(), OrganizationChoiceActivity.class);
                            getActivity().startActivityForResult(intent, 0);
                        }
                    } else {
                        Intent intent = new Intent(getContext(), OrganizationChoiceActivity.class);
                        getActivity().startActivityForResult(intent, 0);
                    }
                } else if (drawable == R.drawable.disk_btn_del) {
                    deleteFileOrDir();
                } else if (drawable == R.drawable.disk_btn_move) {
                    chooseDestDir(1);
                } else if (drawable == R.drawable.disk_btn_rename) {
                    renameDirOrFile();
                } else if (drawable == R.drawable.disk_btn_copy) {
                    chooseDestDir(2);
                } else if (drawable == R.drawable.disk_btn_more) {
                    queryFilesVersion();
                }
            }
        });
    }

    //私有分享
    private void privateShare() {
        // Asks for a link lifetime in days and creates a link with the private flag set (true),
        // then refreshes the stored link list and opens the detail screen. The Timer's task runs
        // once after 200 ms on the Timer's own thread and toggles the soft keyboard for the
        // focused input.
        mDialog = DialogUtil.createDialog(getContext());
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setContentView(R.layout.dialog_alert_sharedays);
        final EditText inputContent = (EditText) mDialog.getWindow().findViewById(R.id.dialog_alert_content);
        inputContent.setFocusable(true);
        inputContent.setFocusableInTouchMode(true);
        inputContent.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        mDialog.getWindow().findViewById(R.id.dialog_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        TextView mConfig = mDialog.getWindow().findViewById(R.id.dialog_alert_ok);
        mConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputContent.getText().toString();
                Pattern pattern = Pattern.compile("[0-9]{1,}$");
                // matches() must cover the whole input and {1,} needs at least one digit, so ""
                // and "12a" are rejected. BigInteger compares any length of digits without
                // overflow: "36500" passes, while "36501" and "99999999999999999999" get the limit
                // message. Only a value that passed is later parsed with Long.valueOf, so that
                // parse stays in range.
                if (pattern.matcher(content).matches()) {
                    BigInteger expire = new BigInteger(content);
                    if (expire.compareTo(BigInteger.valueOf(36500)) <= 0) {
                        // Valid input closes the dialog before the request is sent; invalid input
                        // returns early and leaves it open for another try.
                        mDialog.dismiss();
                    } else {
                        DialogUtil.toastMsg("超出最大有效天数，请重新输入！");
                        return;
                    }
                } else {
                     DialogUtil.toastMsg("请输入有效数字！");
                     return;
                }
                // The selection is read when OK is clicked. A single selected directory takes the
                // directory branch; otherwise the first selected file is used. The chooser that
                // leads here is offered only for a one-item selection.
                final List<DirItem> dirList = mAdapter.getSelectedDirs();
                final List<DirItem> fileList = mAdapter.getSelectedFiles();
                long expire = Long.valueOf(content);
                if(dirList.size() == 1){
                    final Dir dir = (Dir) dirList.get(0).obj;
                    // The true argument is the only difference from the matching call in
                    // publicShare, which passes false.
                    DiskServerHelper.getInstance().shareLinkDirWithDirId(mRoot,dir.did,expire,true,new DiskServerSession.ISendCallback(){
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if( responseType == ResponseType.Success){
                                // Once the link exists, all share links of the root are fetched
                                // and stored locally before the detail screen opens with shareType
                                // 1. If either step fails, a failure toast is shown and the
                                // selection stays.
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
                                    @Override
                                    public void SendFinished(ResponseType responseType, Object obj) {
                                        if( responseType == ResponseType.Success){
                                            QueryShareLinkResponse resp = (QueryShareLinkResponse) obj;
                                            List<ShareLinkItem> linkItems = resp.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                            intent.putExtra("id",dir.did);
                                            intent.putExtra("mRoot",mRoot);
                                            intent.putExtra("isDir",true);
                                            intent.putExtra("shareType",1);
                                            getContext().startActivity(intent);
                                            selectCancel();
                                        }else {
                                            DialogUtil.toastMsg("分享失败");
                                        }
                                    }
                                });
                            }else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }else {
                    final File file = (File) fileList.get(0).obj;
                    // A file link also carries the index of the file's latest revision, read from
                    // the selected item at click time.
                    DiskServerHelper.getInstance().shareLinkFileWithFileId(mRoot,file.fid ,file.lastRevision.index,expire ,true,new DiskServerSession.ISendCallback(){
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if( responseType == ResponseType.Success){
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
                                    @Override
                                    public void SendFinished(ResponseType responseType, Object obj) {
                                        if( responseType == ResponseType.Success){
                                            QueryShareLinkResponse resp = (QueryShareLinkResponse) obj;
                                            List<ShareLinkItem> linkItems = resp.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                            intent.putExtra("id",file.fid);
                                            intent.putExtra("mRoot",mRoot);
                                            intent.putExtra("isDir",false);
                                            intent.putExtra("shareType",1);
                                            getContext().startActivity(intent);
                                            selectCancel();
                                        }else {
                                            DialogUtil.toastMsg("分享失败");
                                        }
                                    }
                                });
                            }else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }

            }
        });
        mDialog.show();
    }

    //公共分享
    private void publicShare() {
        // Same flow as privateShare but with the flag false. It also shows a success toast, fires
        // the dirFragment event as soon as the link is created, and closes the dialog only after
        // the request has been sent.
        mDialog = DialogUtil.createDialog(getContext());
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setContentView(R.layout.dialog_alert_sharedays);
        final EditText inputContent = (EditText) mDialog.getWindow().findViewById(R.id.dialog_alert_content);
        inputContent.setFocusable(true);
        inputContent.setFocusableInTouchMode(true);
        inputContent.requestFocus();
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 200);

        mDialog.getWindow().findViewById(R.id.dialog_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        TextView mConfig = mDialog.getWindow().findViewById(R.id.dialog_alert_ok);
        mConfig.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String content = inputContent.getText().toString();
                Pattern pattern = Pattern.compile("[0-9]{1,}$");
                if (pattern.matcher(content).matches()) {
                    BigInteger expire = new BigInteger(content);
                    // The empty branch is the accepted case: input within 36500 days falls through
                    // to the share request, and larger values return with a message.
                    if (expire.compareTo(BigInteger.valueOf(36500)) <= 0) {

                    } else {
                        DialogUtil.toastMsg("超出最大有效天数，请重新输入！");
                        return;
                    }
                } else {
                    DialogUtil.toastMsg("请输入有效数字！");
                    return;
                }

                final List<DirItem> dirList = mAdapter.getSelectedDirs();
                final List<DirItem> fileList = mAdapter.getSelectedFiles();
                long expire = Long.valueOf(content);
                if(dirList.size() == 1){
                    final Dir dir = (Dir) dirList.get(0).obj;
                    DiskServerHelper.getInstance().shareLinkDirWithDirId(mRoot,dir.did,expire,false,new DiskServerSession.ISendCallback(){
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if( responseType == ResponseType.Success){
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
                                    @Override
                                    public void SendFinished(ResponseType responseType, Object obj) {
                                        if( responseType == ResponseType.Success){
                                            QueryShareLinkResponse resp = (QueryShareLinkResponse) obj;
                                            List<ShareLinkItem> linkItems = resp.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                            intent.putExtra("id",dir.did);
                                            intent.putExtra("mRoot",mRoot);
                                            intent.putExtra("isDir",true);
                                            intent.putExtra("shareType",1);
                                            getContext().startActivity(intent);
                                            selectCancel();
                                            DialogUtil.toastMsg("分享成功");
                                        }else {
                                            DialogUtil.toastMsg("分享失败");
                                        }
                                    }
                                });

                                // This fires right after link creation succeeds, without waiting
                                // for the link-list query that runs in parallel.
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                            }else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }else {
                    final File file = (File) fileList.get(0).obj;
                    DiskServerHelper.getInstance().shareLinkFileWithFileId(mRoot,file.fid ,file.lastRevision.index,expire ,false,new DiskServerSession.ISendCallback(){
                        @Override
                        public void SendFinished(ResponseType responseType, Object o) {
                            if( responseType == ResponseType.Success){
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
                                    @Override
                                    public void SendFinished(ResponseType responseType, Object obj) {
                                        if( responseType == ResponseType.Success){
                                            QueryShareLinkResponse resp = (QueryShareLinkResponse) obj;
                                            List<ShareLinkItem> linkItems = resp.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                            intent.putExtra("id",file.fid);
                                            intent.putExtra("mRoot",mRoot);
                                            intent.putExtra("isDir",false);
                                            intent.putExtra("shareType",1);
                                            getContext().startActivity(intent);
                                            selectCancel();
                                            DialogUtil.toastMsg("分享成功");
                                        }else {
                                            DialogUtil.toastMsg("分享失败");
                                        }
                                    }
                                });
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                            }else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }

                // This is reached only for valid input and runs right after the request is sent;
                // the callbacks arrive later, with the dialog already gone.
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    //dialog内的点击事件
    private View.OnClickListener mDialogOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            if (view.getId() == R.id.tv_publicShare) {
                mDialog.dismiss();
                publicShare();
            } else if (view.getId() == R.id.tv_privateShare) {
                mDialog.dismiss();
                privateShare();
            } else if (view.getId() == R.id.tv_shareToFriend) {
                mDialog.dismiss();
                Intent intent = new Intent(getContext(), OrganizationChoiceActivity.class);
                getActivity().startActivityForResult(intent, 0);
            }
        }
    };

    //查看文件历史版本
    private void queryFilesVersion() {
        // Takes the first selected file. The history item exists only in mFileSingleMenuData,
        // which is shown only when exactly one file and no directory is selected outside mode 5,
        // so that element exists.
        File file = null;
        List<DirItem> fileslist = mAdapter.getSelectedFiles();
        file = (File) fileslist.get(0).obj;
        Intent intent = new Intent(getContext(), RevisionActivity.class);
        intent.putExtra("mRoot", mRoot);
        intent.putExtra("fid", file.fid);
        getContext().startActivity(intent);
    }

    //选择目标文件夹
    private void chooseDestDir(int type) {
        // Opens the navigation screen in directory-picking mode, starting from the "+"
        // identifiers. The caller's type becomes the request code: 1 for move, 2 for copy. The
        // picked id comes back as the "destDirId" extra.
        Intent intent = new Intent(getActivity(), DiskNavigationActivity.class);
        intent.putExtra("title", "请选择目标文件夹");
        intent.putExtra("root", mRoot);
        intent.putExtra("did", "+");
        intent.putExtra("path", "+");
        intent.putExtra("dirName", "+");
        intent.putExtra("ViewType", DiskNavigationActivity.VIEW_PICK_DIR);
        getActivity().startActivityForResult(intent, type);
    }

    //复制选中的文件或目录
    private void copyFileOrDir(Intent data, List<DirItem> dirList, List<DirItem> fileList) {
        // Without a destination, nothing is sent and the selection stays. A single file is copied
        // at its latest revision index, a single directory by its id, and anything else goes as
        // one batch request. Source and destination root are both mRoot. Only the single-item
        // paths report OutOfLimit as lack of space; the batch path shows a generic failure for
        // every non-success response.
        final String destDirId = data.getStringExtra("destDirId");
        if (destDirId == null) {
            return;
        }
        if (fileList.size() == 1 && dirList.size() == 0) {
            File file = (File) fileList.get(0).obj;
            DiskServerHelper.getInstance().copyFileWithFileId(this.mRoot, file.fid, file.lastRevision.index, destDirId, this.mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object msg) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else if (responseType == ResponseType.OutOfLimit) {
                        Toast.makeText(Util.getContext(), "空间不足", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(Util.getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else if (dirList.size() == 1 && fileList.size() == 0) {
            Dir dir = (Dir) dirList.get(0).obj;

            DiskServerHelper.getInstance().copyDirWithDirId(mRoot, dir.did, destDirId, this.mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object msg) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else if (responseType == ResponseType.OutOfLimit) {
                        DialogUtil.toastMsg("空间不足");
                    } else {
                        Toast.makeText(Util.getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        } else {
            List<File> files = new ArrayList<File>();
            for (DirItem item : fileList) {
                files.add((File) item.obj);
            }
            List<Dir> dirs = new ArrayList<Dir>();
            for (DirItem item : dirList) {
                dirs.add((Dir) item.obj);
            }
            DiskServerHelper.getInstance().copyWithFiles(files, dirs, mRoot, destDirId, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object msg) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    //移动选中的文件或目录
    private void moveFileOrDir(Intent data, List<DirItem> dirList, List<DirItem> fileList) {
        // The selection is cleared first, but the lists were already captured in onFragmentResult,
        // so the move still has its items. A missing destination therefore returns with the
        // selection already gone.
        this.selectCancel();
        if (dirList.size() == 1 && fileList.size() == 0) {
            Dir dir = (Dir) dirList.get(0).obj;
            final String destDirId = data.getStringExtra("destDirId");
            if (destDirId == null) {
                return;
            }
            DiskServerHelper.getInstance().moveDirWithDirId(mRoot, dir.did, destDirId, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            });

        } else if (fileList.size() == 1 && dirList.size() == 0) {
            File file = (File) fileList.get(0).obj;
            final String destDirId = data.getStringExtra("destDirId");
            if (destDirId == null) {
                return;
            }
            DiskServerHelper.getInstance().moveFileWithFileId(mRoot, file.fid, destDirId, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            });


        } else {
            final String destDirId = data.getStringExtra("destDirId");
            if (destDirId == null) {
                return;
            }

            List<File> files = new ArrayList<File>();
            for (DirItem item : fileList) {
                files.add((File) item.obj);
            }
            List<Dir> dirs = new ArrayList<Dir>();
            for (DirItem item : dirList) {
                dirs.add((Dir) item.obj);
            }
            DiskServerHelper.getInstance().moveWithFiles(mRoot, destDirId, files, dirs, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }

                }
            });
        }
    }

    //将选中的文件或目录分享给联系人
    private void shareFileOrDir(Intent data, List<DirItem> dirList, List<DirItem> fileList) {
        // Reads the picked contact ids. A null or empty list, or -1 as the first entry, ends
        // without a request. For one item, each id is resolved through ContactDao into an
        // account-and-name ShareTo list. The batch path passes the raw id list to shareWithFiles.
        // Success clears the selection and resyncs.
        if (dirList.size() == 1 && fileList.size() == 0) {
            Dir dir = (Dir) dirList.get(0).obj;
            ArrayList<Integer> arrays = data.getIntegerArrayListExtra("participants");
            if (arrays == null || arrays.size() <= 0)
                return;
            if (arrays.get(0) == -1)
                return;

            List<ShareTo> shareTos = new ArrayList<>();
            for (int index = 0; index < arrays.size(); ++index) {
                // The contact is used directly, so every returned id must resolve to a stored
                // contact.
                Contact contact = ContactDao.getContact(arrays.get(index));
                shareTos.add(new ShareTo(contact.getAccount(), contact.getName()));
            }
            DiskServerHelper.getInstance().shareDirWithDirId(mRoot, dir.did, 0, shareTos, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (fileList.size() == 1 && dirList.size() == 0) {
            File file = (File) fileList.get(0).obj;
            ArrayList<Integer> arrays = data.getIntegerArrayListExtra("participants");
            if (arrays == null || arrays.size() <= 0)
                return;
            if (arrays.get(0) == -1)
                return;

            List<ShareTo> shareTos = new ArrayList<>();
            for (int index = 0; index < arrays.size(); ++index) {
                Contact contact = ContactDao.getContact(arrays.get(index));
                shareTos.add(new ShareTo(contact.getAccount(), contact.getName()));
            }

            DiskServerHelper.getInstance().shareFileWithFileId(mRoot, file.fid, file.lastRevision.index, shareTos, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            ArrayList<Integer> arrays = data.getIntegerArrayListExtra("participants");
            if (arrays == null || arrays.size() <= 0)
                return;
            if (arrays.get(0) == -1)
                return;
            List<File> files = new ArrayList<File>();
            for (DirItem item : fileList) {
                files.add((File) item.obj);
            }
            List<Dir> dirs = new ArrayList<Dir>();
            for (DirItem item : dirList) {
                dirs.add((Dir) item.obj);
            }
            DiskServerHelper.getInstance().shareWithFiles(files, dirs, arrays, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object obj) {
                    if (responseType == ResponseType.Success) {
                        Toast.makeText(Util.getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        selectCancel();
                        syncDirRequest();
                    } else {
                        Toast.makeText(Util.getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    //文件删除
    private void deleteFileOrDir() {
        // Shows a confirmation dialog. On confirm, the selection is read at that moment, and null
        // lists are treated as empty so the size checks work. Requests are sent per single
        // directory, per single file, or as one batch. The batch path also hides the menu, shows
        // the navigation bar and syncs at once, before the server answers; it syncs again on
        // success.
        DialogUtil.showAlertDialog(mDialog, "确定要删除选中文件？(可在回收站内找回删除的文件)", "删除", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
                List<DirItem> dirList = mAdapter.getSelectedDirs();
                List<DirItem> fileList = mAdapter.getSelectedFiles();
                if (dirList == null) {
                    dirList = new ArrayList<DirItem>();
                }
                if (fileList == null) {
                    fileList = new ArrayList<DirItem>();
                }
                if (dirList.size() == 1 && fileList.size() == 0) {
                    Dir selectDir = (Dir) dirList.get(0).obj;
                    DiskServerHelper.getInstance().deleteDirWithDirId(mRoot, selectDir.did, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object obj) {
                            if (responseType == ResponseType.Success) {
                                Toast.makeText(Util.getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                selectCancel();
                                syncDirRequest();
                            } else {
                                Toast.makeText(Util.getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
                } else if (fileList.size() == 1 && dirList.size() == 0) {
                    File selectFile = (File) fileList.get(0).obj;
                    DiskServerHelper.getInstance().deleteFileWithFileId(mRoot, selectFile.fid, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object obj) {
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
                    List<File> files = new ArrayList<File>();
                    for (DirItem item : fileList) {
                        files.add((File) item.obj);
                    }
                    List<Dir> dirs = new ArrayList<Dir>();
                    for (DirItem item : dirList) {
                        dirs.add((Dir) item.obj);
                    }
                    DiskServerHelper.getInstance().deleteWithFiles(mRoot, files, dirs, null, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object obj) {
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
                    }
                    syncDirRequest();
                }
            }
        });
    }

    //文件下载
    private void downloadFile() {
        // The toast appears before anything is queued. Only selected files are queued, each by its
        // latest revision's hash, size and name under the current directory, so selected
        // directories, possible in mode 5, are skipped. The selection is cleared afterwards
        // without waiting for the downloads.
        Toast.makeText(getContext(), "已添加至下载列表", Toast.LENGTH_SHORT).show();
        List<DirItem> selectFileList = mAdapter.getSelectedFiles();
        for (DirItem dirItem : selectFileList) {
            File file = (File) dirItem.obj;
            DiskServerHelper.getInstance().downloadContentWithHash(mRoot, mDirId, file.lastRevision.hash, file.lastRevision.contentSize, file.lastRevision.name, true);
        }
        this.selectCancel();
    }

    //文件重命名
    private void renameDirOrFile() {
        // Rename appears only in the single-directory and single-file menus, so exactly one list
        // has one element, and a directory is preferred if both checks could match. The name from
        // the input dialog is sent unchanged. On success the directory is re-synced and then the
        // selection is cleared; on failure only a toast is shown.
        final List<DirItem> selectDirList = mAdapter.getSelectedDirs();
        final List<DirItem> selectFileList = mAdapter.getSelectedFiles();
        String defaultName = "";
        String id = "";
        if (selectDirList.size() == 1) {
            Dir dir = (Dir) selectDirList.get(0).obj;
            defaultName = dir.name;
            id = dir.did;
        } else if (selectFileList.size() == 1) {
            File file = (File) selectFileList.get(0).obj;
            defaultName = file.name;
            id = file.fid;
        }
        final String finalId = id;
        DialogUtil.showInputDialog(getContext(), defaultName, new DialogUtil.IDialogInputResult() {
            @Override
            public void inputResult(String name) {
                if (selectDirList.size() == 1) {
                    DiskServerHelper.getInstance().renameDirWithDirId(mRoot, finalId, name, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object obj) {
                            if (responseType == ResponseType.Success) {
                                syncDirRequest();
                                selectCancel();
                            } else {
                                Toast.makeText(Util.getContext(), "重命名失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    DiskServerHelper.getInstance().renameFileWithFileId(mRoot, finalId, name, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object obj) {
                            if (responseType == ResponseType.Success) {
                                syncDirRequest();
                                selectCancel();
                            } else {
                                Toast.makeText(Util.getContext(), "重命名失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }
}
