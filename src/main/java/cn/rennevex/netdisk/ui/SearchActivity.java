/*
 * Provides a search screen over the user's net-disk entries stored in the local database. Results
 * are listed through DirAdapter, and selecting items shows a bottom menu for download, share,
 * delete, move, rename, copy and revision history. Pressing the search button queries NetDiskDao
 * for the current key. Menu actions send asynchronous requests through DiskServerHelper, and most
 * successful replies call syncDirRequest, which rewrites the local tree and re-runs the same
 * search. The state shared by all of these is mRoot, the adapter's current selection (read each
 * time an action runs) and the single mDialog, which several dialogs reuse in turn. Share, move
 * and copy go through another activity first and come back through onActivityResult, keyed by
 * request code.
 */
package cn.rennevex.netdisk.ui;

import ND.DirectoryInfo;
import ND.QueryShareLinkResponse;
import ND.ShareLinkItem;
import ND.ShareTo;
import ND.SyncDirResponse;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import cn.rennevex.netdisk.model.DirInfo;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.netdisk.view.ClearEditText;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchActivity extends BaseActivity {

    /**
     * Holds both the search results and the user's current selection. Every action reads the
     * selection from here when it runs, not when the menu was built.
     */
    protected DirAdapter mAdapter;
    protected BottomMenu mBottomMenu;
    private RecyclerView mListView;
    /**
     * The account of the last logged-on contact, set in initViews. It is the first argument to
     * every NetDiskDao and DiskServerHelper call, and it is handed to later screens as the "root"
     * or "mRoot" extra.
     */
    private String mRoot;
    private ClearEditText mSearchKey;
    private ImageButton mSearchButton;
    /**
     * Starts as the DialogUtil dialog and is replaced by an AlertDialog once the single-item share
     * chooser opens. PrivateShare, publicShare and deleteFileOrDir all work on whatever instance
     * this holds at that moment.
     */
    private Dialog mDialog;
    /**
     * The four action sets the bottom menu can show. Each is keyed by drawable resource id, so the
     * key both orders the buttons and identifies which one was clicked.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData, mFileSingleMenuData, mDirsMenuData, mBothMenuData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be inflated before initViews, because every findViewById there looks up
        // views in it.
        setContentView(getLayoutView());
        initViews();
    }

    private void initViews() {
        // mRoot is filled in here, before any listener is attached, so every click handler and
        // callback can rely on it.
        Contact me = ContactDao.getLastLogonContact();
        mRoot = me.getAccount();
        Button back = (Button) findViewById(R.id.go_btn);
        mSearchKey = (ClearEditText) findViewById(R.id.clear_edittext);
        mListView = (RecyclerView) findViewById(R.id.id_recyclerview);
        mSearchButton = (ImageButton) findViewById(R.id.btn_search_diskfile);
        mListView.setLayoutManager(new LinearLayoutManager(this));

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchActivity.this.finish();
            }
        });
        // This is the dialog deleteFileOrDir passes to DialogUtil.showAlertDialog until the share
        // chooser replaces it.
        mDialog = DialogUtil.createDialog(getContext());
        mBottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        // The menu maps are built before the check-change listener is registered, so they exist
        // the first time a selection changes.
        initMenuData();

        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {

            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Holders come from the adapter's own createHolder with the file row layout. The
                // row is inflated with attachToRoot false because the RecyclerView attaches it
                // itself.
                return mAdapter.createHolder(LayoutInflater.from(SearchActivity.this).inflate(R.layout.nd_control_item_file,
                        parent, false));
            }

            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder holder, int position) {
                // Binding is routed through the activity so the downloaded badge can be set from
                // the local content table for each row.
                SearchActivity.this.bindViewHolder(holder,position);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder holder) {

            }
        });

        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The adapter's type for the position decides whether getItem is cast to Dir or to
                // File.
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case Dir:
                        Dir dir = (Dir) mAdapter.getItem(position);
                        Intent intent = new Intent(getContext(), DiskNavigationActivity.class);
                        intent.putExtra("title", "所有文件");
                        intent.putExtra("root", mRoot);
                        // The directory id goes into both "did" and "path", so the navigation
                        // screen starts at that directory as if it were its root.
                        intent.putExtra("did", dir.did);
                        intent.putExtra("path", dir.did);
                        intent.putExtra("dirName", dir.name);
                        startActivity(intent);
                        break;
                    case File:
                        File file = (File) mAdapter.getItem(position);
                        // Looks up the locally stored content by the latest revision's hash to
                        // decide whether a finished download exists.
                        FileContent fileContent = NetDiskDao.getContentWithHash(mRoot,file.lastRevision.hash, false);
                        // A missing or unfinished download opens the file's detail page with
                        // shareType 2. A finished download is opened directly from local storage
                        // by hash name.
                        if (fileContent == null || !fileContent.isFinish) {
                            Intent sintent = new Intent(getContext(), ShareDetailActivity.class);
                            sintent.putExtra("id", file.fid);
                            sintent.putExtra("mRoot", mRoot);
                            sintent.putExtra("isDir", false);
                            sintent.putExtra("shareType",2);
                            startActivity(sintent);
                        }else{
                            DiskUtil.getFilePathWithHash(file.lastRevision.hash);
                            DiskUtil.openFileHashName(file.lastRevision.hash, file.name, SearchActivity.this);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

        mAdapter.setOnCheckChangedListener(new DirAdapter.ICheckChangedListener() {

            @Override
            public void onCheckChanged(int dirCount, int fileCount, boolean invokeByLongClick) {
                if (mBottomMenu == null) {
                    return;
                }
                // Picks the action set from the selection counts. For example, 1 dir and 0 files
                // gives the dir menu with rename. 3 dirs and 0 files gives mBothMenuData (share,
                // delete, move, copy). 1 file gives the full single-file set with download and
                // history. 2 files and 1 dir gives mBothMenuData. When both counts are 0, no
                // branch matches and the previous items stay in place while the switch below hides
                // the menu.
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

                // Visibility is decided separately from content. At a total of 0 the menu is
                // hidden. At a total of 1 it is shown only when a long click started the selection
                // and the menu is currently GONE. At 2 or more the menu is left as it is.
                switch (dirCount + fileCount) {
                    case 0:
                        mBottomMenu.hideBottomMenu();
                        break;
                    case 1:
                        if (invokeByLongClick && mBottomMenu.getVisibility() == View.GONE) {
                            mBottomMenu.showBottomMenu();
                        }
                        break;
                    default:
                        break;
                }
            }

        });
        mSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Searching happens only when this button is pressed. Editing the key alone does
                // not refresh the list.
                refreshDbData();
            }
        });
    }

    private void refreshDbData(){
        // Surrounding spaces are removed first, so "  report " searches for "report".
        String searchkey = mSearchKey.getText().toString().trim();
        if(searchkey != null) {
            // Only the local database is searched here, with no server request. The result
            // replaces the adapter's whole list of dirs and files.
            DirInfo dirInfo = NetDiskDao.searchWithKey(mRoot, searchkey);
            mAdapter.setData(mAdapter.toDirItems(dirInfo.dirs), mAdapter.toDirItems(dirInfo.files));
            mAdapter.notifyDataSetChanged();
        }
    }

    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position){
        DirItem dirItem = mAdapter.getDirItem(position);
        DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
        // Holders are recycled, so the badge is reset before each bind. Otherwise a row that
        // earlier showed a finished file would keep showing the badge.
        holder.imageIsDownView.setVisibility(View.GONE);
        switch (type) {
            case File:
                File file = (File) mAdapter.getItem(position);
                FileContent fileContent = NetDiskDao.getContentWithHash(mRoot,file.lastRevision.hash, false);
                // Shows the downloaded badge only for finished content; it is hidden otherwise.
                if (fileContent != null && fileContent.isFinish) {
                    holder.imageIsDownView.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }
        // The item data is bound after the badge has been decided.
        holder.bindData(dirItem);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // No result intent means the picker screen was left without a choice, so the selection is
        // kept and nothing is sent.
        if (data == null) {
            return;
        }

        // The result acts on whatever is still selected in the adapter when the picker returns.
        List<DirItem> dirs = mAdapter.getSelectedDirs();
        List<DirItem> files = mAdapter.getSelectedFiles();
        // Request code 0 comes from the organization picker opened for sharing. Codes 1 and 2 come
        // from chooseDestDir for move and copy.
        switch (requestCode) {
            case 0:// share
                shareFileOrDir(data, dirs, files);
                break;
            case 1:// move
                moveFileOrDir(data, dirs, files);
                break;
            case 2:// copy
                copyFileOrDir(data, dirs, files);
                break;
        }
    }

    private void syncDirRequest() {
        // Asks the server for the directory "+" with the same 0 argument each time. This runs
        // after each successful change so the local copy catches up with the server.
        DiskServerHelper.getInstance().syncDirWithDirId(mRoot, "+", 0, new DiskServerSession.ISendCallback() {

            @Override
            public void SendFinished(ResponseType type, Object data) {
                if (type == ResponseType.Success) {
                    SyncDirResponse response = (SyncDirResponse) data;
                    DirectoryInfo dirInfo = response.Full;

                    // The full directory info replaces the local tree, and then the current search
                    // is re-run so renamed, moved or deleted entries show their new state. A
                    // failed sync is silently ignored and leaves the list as it was.
                    NetDiskDao.updateDirectory(mRoot, dirInfo);
                    refreshDbData();
                }
            }
        });
    }

    private void initMenuData() {

        // The labels are download, share, delete, move, rename, copy and history versions. The
        // same item objects are shared among the four maps below.
        BottomMenuItem download = new BottomMenuItem(R.drawable.disk_btn_download, "下载");
        BottomMenuItem share = new BottomMenuItem(R.drawable.disk_btn_share, "分享");
        BottomMenuItem delete = new BottomMenuItem(R.drawable.disk_btn_del, "删除");
        BottomMenuItem move = new BottomMenuItem(R.drawable.disk_btn_move, "移动");
        BottomMenuItem rename = new BottomMenuItem(R.drawable.disk_btn_rename, "重命名");
        BottomMenuItem copy = new BottomMenuItem(R.drawable.disk_btn_copy, "复制");
        BottomMenuItem versions = new BottomMenuItem(R.drawable.disk_btn_more, "历史版本");

        // The set for exactly one directory has no download and no history entries, since both
        // work on file revisions.
        mDirsMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mDirsMenuData.put(share.Icon, share);
        mDirsMenuData.put(delete.Icon, delete);
        mDirsMenuData.put(move.Icon, move);
        mDirsMenuData.put(rename.Icon, rename);
        mDirsMenuData.put(copy.Icon, copy);

        // One file gets every action, including rename and history versions.
        mFileSingleMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFileSingleMenuData.put(download.Icon, download);
        mFileSingleMenuData.put(share.Icon, share);
        mFileSingleMenuData.put(delete.Icon, delete);
        mFileSingleMenuData.put(move.Icon, move);
        mFileSingleMenuData.put(rename.Icon, rename);
        mFileSingleMenuData.put(copy.Icon, copy);
        mFileSingleMenuData.put(versions.Icon, versions);

        // Several files get neither rename nor history, because both of those read a single
        // selected item.
        mFilesMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFilesMenuData.put(download.Icon, download);
        mFilesMenuData.put(share.Icon, share);
        mFilesMenuData.put(delete.Icon, delete);
        mFilesMenuData.put(move.Icon, move);
        mFilesMenuData.put(copy.Icon, copy);

        // This set is used both for several directories and for any mix of files and directories.
        mBothMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mBothMenuData.put(share.Icon, share);
        mBothMenuData.put(delete.Icon, delete);
        mBothMenuData.put(move.Icon, move);
        mBothMenuData.put(copy.Icon, copy);
    }

    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> data) {
        List<BottomMenuItem> submenus = new ArrayList<BottomMenuItem>();
        // LinkedHashMap keeps insertion order, so the buttons appear in the order initMenuData put
        // them.
        for (Integer key : data.keySet()) {
            submenus.add(data.get(key));
        }

        mBottomMenu.buildMenus(submenus, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int drawable) {
                // The click is dispatched on the drawable id, which is the same key the menu maps
                // use.
                if (drawable == R.drawable.disk_btn_download) {
                    downloadFile();
                } else if (drawable == R.drawable.disk_btn_share) {
                    List<DirItem> dirs = mAdapter.getSelectedDirs();
                    List<DirItem> files = mAdapter.getSelectedFiles();
                    // With exactly one item selected, a chooser between public link, private link
                    // and sharing to contacts opens. With more, the contact picker opens straight
                    // away with request code 0.
                    if (dirs.size() + files.size() == 1) {
                        // This replaces mDialog, and the chooser's listeners later reuse this same
                        // instance for the share-count dialog.
                        mDialog = new AlertDialog.Builder(getContext()).create();
                        mDialog.getWindow().setGravity(Gravity.CENTER);
                        mDialog.show();
                        // The content view is set after show(), because AlertDialog installs its
                        // own layout when it is first shown and would replace a layout set
                        // earlier.
                        mDialog.getWindow().setContentView(R.layout.disk_dialog_share_type);
                        mDialog.setCanceledOnTouchOutside(true);
                        mDialog.getWindow().findViewById(R.id.tv_publicShare).setOnClickListener(mDialogOnClickListener);
                        mDialog.getWindow().findViewById(R.id.tv_privateShare).setOnClickListener(mDialogOnClickListener);
                        mDialog.getWindow().findViewById(R.id.tv_shareToFriend).setOnClickListener(mDialogOnClickListener);
                    } else {
                        Intent intent = new Intent(getContext(), OrganizationChoiceActivity.class);
                        startActivityForResult(intent, 0);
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

    /**
     * Turns the current mDialog into a visit-count prompt and, on confirm, creates a share link
     * with the flag true for the selected item. It then opens that item's detail page with
     * shareType 1.
     */
    private void PrivateShare() {

        mDialog.getWindow().setGravity(Gravity.CENTER);
        // The dismissed chooser dialog is reused with a new layout and shown again at the end of
        // this method.
        mDialog.getWindow().setContentView(R.layout.dialog_alert_sharedays);
        final EditText input = (EditText) mDialog.getWindow().findViewById(R.id.dialog_alert_content);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();
        // Selecting all on focus lets typing replace any prefilled text in one step.
        input.setSelectAllOnFocus(true);

        mDialog.getWindow().findViewById(R.id.dialog_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        TextView confirm = (TextView) mDialog.getWindow().findViewById(R.id.dialog_alert_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Invalid input gets a toast from visitCount and returns without dismissing, so
                // the user can correct the number.
                Long maxVisits = visitCount(input.getText().toString());
                if (maxVisits == null) {
                    return;
                }
                List<DirItem> dirs = mAdapter.getSelectedDirs();
                List<DirItem> files = mAdapter.getSelectedFiles();
                // Exactly one selected directory shares that directory. Otherwise the first
                // selected file is shared.
                if (dirs.size() == 1) {
                    final Dir dir = (Dir) dirs.get(0).obj;
                    // This passes true as the flag argument, where publicShare passes false for
                    // the same call.
                    DiskServerHelper.getInstance().shareLinkDirWithDirId(mRoot, dir.did, maxVisits, true, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {
                            if (type == ResponseType.Success) {
                                // Refreshing the share-link list runs in the background. The
                                // detail page opens at once, without waiting for it.
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {

                                    @Override
                                    public void SendFinished(ResponseType type, Object data) {
                                        if (type == ResponseType.Success) {
                                            QueryShareLinkResponse response = (QueryShareLinkResponse) data;
                                            List<ShareLinkItem> linkItems = response.items;
                                            // The server's full link list is written to the local
                                            // store so the detail screen can read the new link
                                            // from it.
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                        }
                                    }
                                });
                                Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                intent.putExtra("id", dir.did);
                                intent.putExtra("mRoot", mRoot);
                                intent.putExtra("isDir", true);
                                intent.putExtra("shareType",1);
                                getContext().startActivity(intent);
                            } else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                } else {
                    // The file is shared at its latest revision index, so a later upload does not
                    // change what this link points to.
                    final File file = (File) files.get(0).obj;
                    DiskServerHelper.getInstance().shareLinkFileWithFileId(mRoot, file.fid, file.lastRevision.index, maxVisits, true,new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {
                            if (type == ResponseType.Success) {
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {

                                    @Override
                                    public void SendFinished(ResponseType type, Object data) {
                                        if (type == ResponseType.Success) {
                                            QueryShareLinkResponse response = (QueryShareLinkResponse) data;
                                            List<ShareLinkItem> linkItems = response.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                        }
                                    }
                                });
                                Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                intent.putExtra("id", file.fid);
                                intent.putExtra("mRoot", mRoot);
                                intent.putExtra("isDir", false);
                                intent.putExtra("shareType",1);
                                getContext().startActivity(intent);
                            } else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }

                // The dialog closes as soon as the request is sent, before the reply arrives.
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    /**
     * Works the same way as PrivateShare but passes false as the flag. On success it also notifies
     * the directory fragment and shows a success toast.
     */
    private void publicShare() {
        mDialog.getWindow().setGravity(Gravity.CENTER);
        mDialog.getWindow().setContentView(R.layout.dialog_alert_sharedays);
        final EditText input = (EditText) mDialog.getWindow().findViewById(R.id.dialog_alert_content);
        input.setFocusable(true);
        input.setFocusableInTouchMode(true);
        input.requestFocus();

        mDialog.getWindow().findViewById(R.id.dialog_alert_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        TextView confirm = (TextView) mDialog.getWindow().findViewById(R.id.dialog_alert_ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Long maxVisits = visitCount(input.getText().toString());
                if (maxVisits == null) {
                    return;
                }
                List<DirItem> dirs = mAdapter.getSelectedDirs();
                List<DirItem> files = mAdapter.getSelectedFiles();
                if (dirs.size() == 1) {
                    final Dir dir = (Dir) dirs.get(0).obj;
                    // The flag is false here, where PrivateShare passes true for the same request.
                    DiskServerHelper.getInstance().shareLinkDirWithDirId(mRoot, dir.did, maxVisits, false, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {
                            if (type == ResponseType.Success) {
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {

                                    @Override
                                    public void SendFinished(ResponseType type, Object data) {
                                        if (type == ResponseType.Success) {
                                            QueryShareLinkResponse response = (QueryShareLinkResponse) data;
                                            List<ShareLinkItem> linkItems = response.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                        }
                                    }
                                });
                                // Fires the directory fragment's event before opening the detail
                                // page, which PrivateShare does not do.
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                                Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                intent.putExtra("id", dir.did);
                                intent.putExtra("mRoot", mRoot);
                                intent.putExtra("isDir", true);
                                intent.putExtra("shareType",1);
                                getContext().startActivity(intent);
                                DialogUtil.toastMsg("分享成功");
                            } else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                } else {
                    final File file = (File) files.get(0).obj;
                    DiskServerHelper.getInstance().shareLinkFileWithFileId(mRoot, file.fid, file.lastRevision.index, maxVisits, false,new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {
                            if (type == ResponseType.Success) {
                                DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {

                                    @Override
                                    public void SendFinished(ResponseType type, Object data) {
                                        if (type == ResponseType.Success) {
                                            QueryShareLinkResponse response = (QueryShareLinkResponse) data;
                                            List<ShareLinkItem> linkItems = response.items;
                                            NetDiskDao.updateLinkShare(mRoot, linkItems);
                                        }
                                    }
                                });
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                                Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                                intent.putExtra("id", file.fid);
                                intent.putExtra("mRoot", mRoot);
                                intent.putExtra("isDir", false);
                                intent.putExtra("shareType",1);
                                getContext().startActivity(intent);
                                DialogUtil.toastMsg("分享成功");
                            } else {
                                DialogUtil.toastMsg("分享失败");
                            }
                        }
                    });
                }
                mDialog.dismiss();
            }

        });
        mDialog.show();
    }

    /**
     * Handles the three options of the single-item share chooser. Each one dismisses the chooser
     * before moving on.
     */
    private View.OnClickListener mDialogOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.tv_publicShare) {

                // The chooser is dismissed first, and publicShare then re-shows the same mDialog
                // with the visit-count layout.
                mDialog.dismiss();
                publicShare();
            } else if (v.getId() == R.id.tv_privateShare) {
                mDialog.dismiss();
                PrivateShare();
            } else if (v.getId() == R.id.tv_shareToFriend) {
                mDialog.dismiss();
                Intent intent = new Intent(getContext(), OrganizationChoiceActivity.class);
                // Request code 0 brings the picked contacts back to onActivityResult, which hands
                // them to shareFileOrDir.
                startActivityForResult(intent, 0);
            }
        }
    };

    private void queryFilesVersion() {

        // This is reachable only from the history item, which only the single-file menu contains,
        // so exactly one file is selected here.
        File version = (File) mAdapter.getSelectedFiles().get(0).obj;
        Intent intent = new Intent(getContext(), RevisionActivity.class);
        intent.putExtra("mRoot", mRoot);
        intent.putExtra("fid", version.fid);
        getContext().startActivity(intent);
    }

    /**
     * code is passed back as requestCode: 1 = move, 2 = copy. The navigation screen opens in
     * destination-picking mode, starting at "+", the id also used by syncDirRequest and
     * downloadFile.
     */
    private void chooseDestDir(int code) {

        Intent intent = new Intent(getContext(), DiskNavigationActivity.class);
        intent.putExtra("title", "请选择目标文件夹");
        intent.putExtra("root", mRoot);
        intent.putExtra("did", "+");
        intent.putExtra("path", "+");
        intent.putExtra("dirName", "+");
        intent.putExtra("ViewType", DiskNavigationActivity.VIEW_PICK_DIR);
        startActivityForResult(intent, code);
    }

    /**
     * Copies the selection into the directory id returned by the picker. One file or one directory
     * uses its own request, and anything else goes through the batch request.
     */
    private void copyFileOrDir(Intent data, List<DirItem> dirs, List<DirItem> files) {
        String destDirId = data.getStringExtra("destDirId");

        // Only a missing extra stops the copy here, whereas moveFileOrDir also stops on an empty
        // id.
        if (destDirId == null) {
            return;
        }

        if (files.size() == 1 && dirs.size() == 0) {

            File one = (File) files.get(0).obj;
            // The file is copied at its latest revision index, with mRoot given as both the source
            // root and the target root.
            DiskServerHelper.getInstance().copyFileWithFileId(mRoot, one.fid, one.lastRevision.index, destDirId, mRoot, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    }else if(type == ResponseType.OutOfLimit){
                        DialogUtil.toastMsg("空间不足");
                    } else {
                        Toast.makeText(getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else if (dirs.size() == 1 && files.size() == 0) {
            Dir dir = (Dir) dirs.get(0).obj;
            DiskServerHelper.getInstance().copyDirWithDirId(mRoot, dir.did, destDirId, mRoot, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else if(type == ResponseType.OutOfLimit){
                        DialogUtil.toastMsg("空间不足");
                    } else {
                        Toast.makeText(getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            // Several items of one kind, or a mix of kinds, are turned into plain File and Dir
            // lists for a single batch copy.
            List<File> tfiles = new ArrayList<File>();
            for (DirItem item : files) {
                tfiles.add((File) item.obj);
            }

            List<Dir> tdirs = new ArrayList<Dir>();
            for (DirItem item : dirs) {
                tdirs.add((Dir) item.obj);
            }

            DiskServerHelper.getInstance().copyWithFiles(tfiles, tdirs, mRoot, destDirId, mRoot, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "复制成功", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "复制失败", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Moves the selection into the picked directory, splitting single items from batches the same
     * way the copy does.
     */
    private void moveFileOrDir(Intent data, List<DirItem> dirs, List<DirItem> files) {
        String destDirId = data.getStringExtra("destDirId");
        // A null or empty destination id ends the move without any request.
        if (TextUtils.isEmpty(destDirId)) {
            return;
        }

        if (dirs.size() == 1 && files.size() == 0) {

            final Dir one = (Dir) dirs.get(0).obj;

            DiskServerHelper.getInstance().moveDirWithDirId(mRoot, one.did, destDirId, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (files.size() == 1 && dirs.size() == 0) {

            final File one = (File) files.get(0).obj;
            DiskServerHelper.getInstance().moveFileWithFileId(mRoot, one.fid, destDirId, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object data) {
                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {

            List<File> tfiles = new ArrayList<File>();
            for (DirItem item : files) {

                tfiles.add((File) item.obj);
            }

            List<Dir> tdirs = new ArrayList<Dir>();
            for (DirItem item : dirs) {
                tdirs.add((Dir) item.obj);
            }

            // The argument order differs from copyWithFiles: here the root and destination come
            // first, then the files, then the dirs.
            DiskServerHelper.getInstance().moveWithFiles(mRoot, destDirId, tfiles, tdirs, new DiskServerSession.ISendCallback() {
                
                @Override
                public void SendFinished(ResponseType type, Object data) {
                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "移动成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "移动失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Shares the selection with the contacts picked in the organization picker. Single items
     * resolve each picked user id to an account and name first.
     */
    private void shareFileOrDir(Intent data, List<DirItem> dirs, List<DirItem> files) {

        if (dirs.size() == 1 && files.size() == 0) {

            Dir shared = (Dir) dirs.get(0).obj;
            // The picker returns user ids under "participants". A null list ends the share without
            // a request.
            ArrayList<Integer> shareTos = data.getIntegerArrayListExtra("participants");
            if (shareTos == null) {
                return;
            }

            List<ShareTo> sharees = new ArrayList<ShareTo>();

            for (int i = 0; i < shareTos.size(); i++) {
                int uid = shareTos.get(i);
                Contact v = ContactDao.getContact(uid);
                // Each user id is looked up in the contact table, and its account and name become
                // one ShareTo entry.
                sharees.add(new ShareTo(v.getAccount(), v.getName()));
            }

            DiskServerHelper.getInstance().shareDirWithDirId(mRoot, shared.did, 0, sharees, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else if (files.size() == 1 && dirs.size() == 0) {

            File shared = (File) files.get(0).obj;
            ArrayList<Integer> shareTos = data.getIntegerArrayListExtra("participants");
            if (shareTos == null) {
                return;
            }

            List<ShareTo> sharees = new ArrayList<ShareTo>();

            for (int i = 0; i < shareTos.size(); i++) {
                int uid = shareTos.get(i);
                Contact v = ContactDao.getContact(uid);
                sharees.add(new ShareTo(v.getAccount(), v.getName()));
            }

            DiskServerHelper.getInstance().shareFileWithFileId(mRoot, shared.fid, shared.lastRevision.index, sharees, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {

            // The batch path sends the picked user id list as received, without resolving
            // contacts.
            ArrayList<Integer> shareTos = data.getIntegerArrayListExtra("participants");
            List<File> tfiles = new ArrayList<File>();
            for (DirItem item : files) {
                tfiles.add((File) item.obj);
            }
            List<Dir> tdirs = new ArrayList<Dir>();
            for (DirItem item : dirs) {
                tdirs.add((Dir) item.obj);
            }

            DiskServerHelper.getInstance().shareWithFiles(tfiles, tdirs, shareTos, mRoot, new DiskServerSession.ISendCallback() {

                @Override
                public void SendFinished(ResponseType type, Object data) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(getContext(), "分享成功！", Toast.LENGTH_SHORT).show();
                        syncDirRequest();
                    } else {
                        Toast.makeText(getContext(), "分享失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Asks for confirmation, then deletes the selection using single or batch requests, as in move
     * and copy.
     */
    private void deleteFileOrDir() {

        // The prompt tells the user that deleted files can be recovered from the recycle bin.
        DialogUtil.showAlertDialog(mDialog, "确定要删除选中文件？(可在回收站内找回删除的文件)", "删除", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                // The selection is read when the user confirms, not when the delete item was
                // tapped.
                List<DirItem> dirs = mAdapter.getSelectedDirs();
                List<DirItem> files = mAdapter.getSelectedFiles();

                if (dirs.size() == 1 && files.size() == 0) {
                    Dir deleted = (Dir) dirs.get(0).obj;
                    DiskServerHelper.getInstance().deleteDirWithDirId(mRoot, deleted.did, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType result, Object data) {

                            if (result == ResponseType.Success) {
                                Toast.makeText(getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                syncDirRequest();
                            } else {
                                Toast.makeText(getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else if (files.size() == 1 && dirs.size() == 0) {

                    File deleted = (File) files.get(0).obj;
                    DiskServerHelper.getInstance().deleteFileWithFileId(mRoot, deleted.fid, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType result, Object data) {

                            if (result == ResponseType.Success) {
                                Toast.makeText(getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                syncDirRequest();
                            } else {
                                Toast.makeText(getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {

                    List<File> tfiles = new ArrayList<File>();
                    for (DirItem item : files) {

                        tfiles.add((File) item.obj);
                    }

                    List<Dir> tdirs = new ArrayList<Dir>();
                    for (DirItem item : dirs) {

                        tdirs.add((Dir) item.obj);
                    }

                    DiskServerHelper.getInstance().deleteWithFiles(mRoot, tfiles, tdirs, null, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType result, Object data) {

                            if (result == ResponseType.Success) {
                                Toast.makeText(getContext(), "删除成功！", Toast.LENGTH_SHORT).show();
                                syncDirRequest();
                            } else {
                                Toast.makeText(getContext(), "删除失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    // The batch path also hides the menu and syncs at once, without waiting for
                    // the server reply. Its callback syncs again on success.
                    mBottomMenu.hideBottomMenu();
                    syncDirRequest();
                }
            }
        });
    }

    /**
     * Queues a download for each selected file and tells the user before any request is made.
     */
    private void downloadFile() {

        // The toast is shown even when the selection holds no files.
        Toast.makeText(getContext(), "已添加至下载列表", Toast.LENGTH_SHORT).show();
        List<DirItem> files = mAdapter.getSelectedFiles();
        for (DirItem item : files) {

            File file = (File) item.obj;
            // Selected directories are skipped. Each file is queued by its latest revision's hash,
            // size and name, with "+" and true passed on unchanged.
            DiskServerHelper.getInstance().downloadContentWithHash(mRoot, "+", file.lastRevision.hash, file.lastRevision.contentSize, file.lastRevision.name, true);
        }
    }

    /**
     * Renames the single selected directory or file through the input dialog, then syncs when the
     * server accepts.
     */
    private void renameDirOrFile() {

        final List<DirItem> dirs = mAdapter.getSelectedDirs();
        List<DirItem> files = mAdapter.getSelectedFiles();

        // If neither exactly one directory nor exactly one file is selected, the dialog starts
        // empty and an empty id is used.
        String oldName = "";
        String id = "";

        // A single selected directory takes priority over a single selected file.
        if (dirs.size() == 1) {

            Dir dir = (Dir) dirs.get(0).obj;
            id = dir.did;
            oldName = dir.name;
        } else if (files.size() == 1) {
            File file = (File) files.get(0).obj;
            id = file.fid;
            oldName = file.name;
        }

        final String finalId = id;

        DialogUtil.showInputDialog(getContext(), oldName, new DialogUtil.IDialogInputResult() {

            @Override
            public void inputResult(String newName) {

                // The captured dirs list decides which rename request is sent. Any case other than
                // one directory goes to the file request.
                if (dirs.size() == 1) {
                    DiskServerHelper.getInstance().renameDirWithDirId(mRoot, finalId, newName, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {

                            if (type == ResponseType.Success) {
                                // A successful rename gives no toast. The new name shows once the
                                // sync re-runs the search.
                                syncDirRequest();
                            } else {
                                Toast.makeText(getContext(), "重命名失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                } else {
                    DiskServerHelper.getInstance().renameFileWithFileId(mRoot, finalId, newName, new DiskServerSession.ISendCallback() {

                        @Override
                        public void SendFinished(ResponseType type, Object data) {
                            if (type == ResponseType.Success) {
                                syncDirRequest();
                            } else {
                                Toast.makeText(getContext(), "重命名失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Returns the activity itself, so anonymous listeners can reach a Context where `this` would
     * mean the listener.
     */
    public Context getContext(){
        return this;
    }

    @Override
    protected int getLayoutView() {
        // onCreate inflates this layout before initViews looks up its views.
        return R.layout.activity_search;
    }

    /**
     * The visit count typed in a share dialog, or null after a toast. With matches() the whole
     * input must be digits, so "", "5 " and "-1" are rejected. Any non-negative count that fits
     * in a long, including 0, passes.
     */
    private static Long visitCount(String content) {
        Pattern pattern = Pattern.compile("[0-9]{1,}$");
        Matcher match = pattern.matcher(content);
        if (match.matches()) {
            try {
                // For example, "0042" matches the pattern and gives 42. Leading zeros are
                // accepted, and "0" gives 0.
                return Long.valueOf(content);
            } catch (NumberFormatException e) {
                // more digits than a long holds
            }
        }
        // The toast is shown here, so callers only need to check for null and return.
        DialogUtil.toastMsg("请输入有效数字！");
        return null;
    }
}
