/*
 * Shows the details of one shared netdisk file or directory, in one of three modes picked by the
 * "shareType" extra: my share (0), link share (1) or file preview (2, the default). The item's id,
 * its root and whether it is a directory also come from intent extras. Records are read from the
 * local NetDiskDao store, while share, cancel and download actions go to the server through
 * DiskServerHelper or the server session with ISendCallback callbacks. On success those callbacks
 * refresh local data and fire UiEventManager.dirFragment so directory views redraw. Preview mode
 * registers on UiEventManager.fileProgress and onDestroy unregisters it, so download progress
 * reaches EventReceived only while this activity lives.
 */
package cn.rennevex.netdisk.ui;

import ND.QueryShareLinkResponse;
import ND.QueryShareResponse;
import ND.ShareItem;
import ND.ShareLinkItem;
import ND.StopShareLinkRequest;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.activity.OrganizationChoiceActivity;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.event.FileEventArgs;
import cn.rennevex.netdisk.event.IEventListener;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.im.DiskTransferManage;
import cn.rennevex.netdisk.im.DiskTransferStatus;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirLinkShare;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileLinkShare;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.model.ShareInfo;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.CircleProgressBar;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import im.MessageType;
import im.ResponseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements IEventListener so download progress events can update the preview buttons and
 * progress ring. EventReceived acts only in preview mode.
 */
public class ShareDetailActivity extends BaseActivity implements IEventListener<FileEventArgs> {

    /**
     * Holds the "id" extra. It is used as a directory id or a file id depending on mIsDir.
     */
    private String mFileId;
    /**
     * Comes from the "isDir" extra, default false. It picks the directory or file branch in
     * my-share mode, link mode, share and cancel. Preview mode always treats the item as a file.
     */
    private boolean mIsDir;
    /**
     * Refers to this activity itself. Callbacks and inflaters use it as their Context.
     */
    private Context mContext;
    //分享类型：0 我的分享，1 链接分享，2 文件预览
    private int mShareType ;
    //网盘
    private String mRoot;
    /**
     * Assigned only in initPreReadView, so it is non-null only in preview mode. EventReceived
     * touches it only when mShareType is 2.
     */
    Button mBtnDownloadFile;
    /**
     * 打开文件
     */
    private Button mBtnOpenFile ;
    /**
     * Preview-mode download progress ring. It is shown while a download runs and hidden on
     * disconnect or finish.
     */
    private CircleProgressBar mSolidProgressBar;
    /**
     * Last transfer status seen for this file's hash. The download button reads it: Init starts a
     * download, ReceivingStream cancels the running one, Disconnected resumes. Any other status
     * makes the click do nothing.
     */
    public DiskTransferStatus mFileStatus = DiskTransferStatus.Init;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        // The title is set before initToolbar. Preview mode later calls initToolbar again and
        // replaces the title with "文件预览".
        mToolbar.setTitle("分享详情");
        initToolbar();

        mIsDir = getIntent().getBooleanExtra("isDir", false);

        mRoot = getIntent().getStringExtra("mRoot");
        mFileId = getIntent().getStringExtra("id");

        // mShareType is assigned only in getLayoutView, so this switch relies on that having run
        // before this point. Otherwise the field's default 0 would select my-share mode. Values
        // outside 0 to 2 fall to default, which binds no views or listeners.
        switch (mShareType){
            case 0:
                initMyShareView();
                // My-share mode also builds the receiver count and avatar row. onRestart and a
                // successful share rebuild that row again.
                initGridView();
                break;
            case 1:
                initShareLinkView();
                break;
            case 2:
                initPreReadView();
                break;
            default:
                break;
        }
    }

    @Override
    protected int getLayoutView() {
        // A missing "shareType" extra gives 2 (preview). Only type 0 gets its own layout. Link
        // mode and preview share activity_share_detail, which is why both toggle the visibility of
        // the buttons they use.
        mShareType = getIntent().getIntExtra("shareType", 2);
        if(mShareType == 0){
            return R.layout.nd_activity_myshare_detail;
        }else {
            return R.layout.activity_share_detail;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the add in initPreReadView, so the global progress event list keeps no reference
        // to this activity after it is destroyed.
        UiEventManager.fileProgress.remove(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the receiver row from the local store when the user returns, so the count and
        // avatars follow any change made meanwhile. initGridView clears the row first, so repeated
        // calls do not stack tiles.
        if (mShareType == 0){
            initGridView();
        }
    }

    /**
     * My-share mode: fills the name and icon from the share record, cancels every share of the
     * item, and opens either the directory view or the file. The "Open" action re-reads the live
     * dir or file at click time, because the share record alone may outlive the item.
     */
    private void initMyShareView(){
        if(mIsDir){
            TextView tvFileName = (TextView) findViewById(R.id.tv_fileName);
            View btn_openFile = findViewById(R.id.btn_open_file);
            View btn_cancleShare = findViewById(R.id.btn_cancleShare);

            // The name shown is the last path element of the share's dirPath, not the Dir record's
            // name.
            DirShare dirShare = NetDiskDao.getDirShareWithFid(mRoot, mFileId);
            final String name = DiskUtil.getFileNameWithPath(dirShare.dirPath);

            tvFileName.setText(name);
            btn_cancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancleShareFilesOrDir();
                }
            });
            btn_openFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The directory is looked up when clicked, not at setup. If it is no longer in
                    // the local store, a message dialog is shown instead of navigating.
                    Dir dir = NetDiskDao.getDirWithDid(mRoot, mFileId);
                    if (dir == null){
                        DialogUtil.showFileDitailFileMsg();
                    }else {
                        Intent i = new Intent(ShareDetailActivity.this, DiskNavigationActivity.class);
                        i.putExtra("title", name);
                        i.putExtra("root", mRoot);
                        i.putExtra("did", mFileId);
                        // The directory id is passed both as "did" and as "path" to
                        // DiskNavigationActivity.
                        i.putExtra("path", mFileId);
                        i.putExtra("dirName", name);
                        i.putExtra("ViewType", DiskNavigationActivity.VIEW_SHARED_DIR);
                        startActivity(i);
                    }
                }
            });
        }else{
            ImageView iv_fileType = (ImageView) findViewById(R.id.iv_fileType);
            TextView tvFileName = (TextView) findViewById(R.id.tv_fileName);
            View btn_openFile = findViewById(R.id.btn_open_file);
            View btn_cancleShare = findViewById(R.id.btn_cancleShare);

            FileShare fileShare = NetDiskDao.getFileShareWithFid(mRoot, mFileId);
            final String name = DiskUtil.getFileNameWithPath(fileShare.path);

            // Clears the layout's background so that only the extension icon for the file name is
            // drawn.
            iv_fileType.setBackground(null);
            iv_fileType.setImageResource(DiskUtil.getFileExtensionIcon(name));
            tvFileName.setText(name);

            btn_cancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancleShareFilesOrDir();
                }
            });
            btn_openFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening needs a content record for the latest revision hash plus a cached
                    // file whose length equals contentSize. If the record exists but the cached
                    // file is missing or shorter, the click does nothing. If there is no record at
                    // all, preview mode is opened instead.
                    File file = NetDiskDao.getFileWithFid(mRoot, mFileId);
                    if (file == null){
                        DialogUtil.showFileDitailFileMsg();
                    }else {
                        String hash = file.lastRevision.hash;
                        FileContent fileContent = NetDiskDao.getContentWithHash(mRoot, hash, false);
                        if(fileContent != null){
                            java.io.File fileHashName = DiskUtil.getFileWithHash(fileContent.hash);
                            if (fileHashName.exists() && fileHashName.isFile()){
                                if(fileHashName.length() == fileContent.contentSize){
                                    DiskUtil.openFileHashName(file.lastRevision.hash, name, ShareDetailActivity.this);
                                }
                            }
                        }else {
                            // Opens this same activity again in preview mode (shareType 2) for the
                            // file, where it can be downloaded and then opened.
                            Intent i = new Intent(ShareDetailActivity.this, ShareDetailActivity.class);
                            i.putExtra("id", mFileId);
                            i.putExtra("mRoot", mRoot);
                            i.putExtra("isDir", false);
                            i.putExtra("shareType", 2);
                            startActivity(i);
                        }
                    }
                }
            });
        }
        // Opens the full receiver list for this item. It uses the same extras as the receiver row
        // in initGridView.
        findViewById(R.id.layout_open_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ShareDetailActivity.this, ShareReceiversActivity.class);
                i.putExtra("id", mFileId);
                i.putExtra("mRoot", mRoot);
                i.putExtra("isDir", mIsDir);
                startActivity(i);
            }
        });
    }

    /**
     * Counts the receivers of every share of this object and shows that number. It then draws one
     * avatar tile per known contact, as many as fit in one row minus one slot, and ends the row
     * with an add tile that starts contact selection.
     */
    private void initGridView(){
        TextView tv_contact_info = (TextView) findViewById(R.id.textView_contact_info);
        // Directory objects read dirShares and files read fileShares. Each share record adds its
        // receiver, so a receiver held by two records counts twice.
        ShareInfo shareInfo = NetDiskDao.getSharesWithObjId(mRoot, mFileId, mIsDir);
        List<String> participants = new ArrayList<>();
        if (mIsDir){
            List<DirShare> dirShares = shareInfo.dirShares;
            for (DirShare dirshare : dirShares){
                participants.add(dirshare.receiver);
            }
        }else {
            List<FileShare> fileShares = shareInfo.fileShares;
            for (FileShare fileshare : fileShares){
                participants.add(fileshare.receiver);
            }
        }
        // The count uses the full list, taken before it is cut down to the avatars that fit.
        tv_contact_info.setText(String.format("全部分享成员(%s)", participants.size()));

        findViewById(R.id.layout_shareReceivers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(ShareDetailActivity.this, ShareReceiversActivity.class);
                i.putExtra("id", mFileId);
                i.putExtra("mRoot", mRoot);
                i.putExtra("isDir", mIsDir);
                startActivity(i);
            }
        });

        //分享成员头像
        LinearLayout layout_contactGrid = (LinearLayout) findViewById(R.id.layout_contactGrid);
        // The same layout is rebuilt by onRestart and after a successful share. Clearing it first
        // keeps old tiles from piling up.
        layout_contactGrid.removeAllViews();

        //获取手机宽度
        int parentContentWidth = DiskUtil.getScreenWidth(mContext) - Util.getDipPx(30);
        //单个view的宽度
        int contactWidth = Util.getDipPx(70);
        // Number of tile slots that fit across the row, using integer division. For example, a
        // content width of 990 and a tile width of 210 give 4 slots.
        int gapCount = parentContentWidth / contactWidth;
        // Spreads the leftover width as equal left and right margins. With 990 and 4 slots of 210,
        // the leftover is 150, and 150 / 8 = 18 per side. Each slot then takes 246, and 4 × 246 =
        // 984 fits in 990.
        int padding = (parentContentWidth - gapCount * contactWidth) / (gapCount * 2);

        // One slot is kept for the trailing add tile. With 4 slots, at most 3 avatars are drawn.
        int maxAvator = gapCount - 1;
        if(participants.size() > maxAvator){
            // Keeps only the first maxAvator accounts, as a view over the original list.
            participants = participants.subList(0,maxAvator);
        }
        String[] participantList = participants.toArray(new String[0]);

        // Tiles are made from the returned contacts, so the number of avatars follows contactList,
        // not the trimmed account list.
        List<Contact> contactList = ContactDao.GetContactsByAccounts(participantList);
        LinearLayout.LayoutParams contactParams = new LinearLayout.LayoutParams(
                contactWidth, Util.getDipPx(85));
        // One LayoutParams object with the computed side margins is shared by every tile,
        // including the add tile.
        contactParams.setMargins(padding, Util.getDipPx(5), padding, Util.getDipPx(5));
        for (Contact contact : contactList) {
            View contactGridItem = LayoutInflater.from(mContext).inflate(
                    R.layout.nd_contact_grid_item, layout_contactGrid, false);
            contactGridItem.setLayoutParams(contactParams);

            ImageView imageView_head = (ImageView) contactGridItem.findViewById(R.id.imageView_head);
            TextView textView_name_m = (TextView) contactGridItem.findViewById(R.id.textView_name);

            ImageUtility.DisplayHeadImage(imageView_head, contact.getId(), 96);
            textView_name_m.setText(contact.getName());
            layout_contactGrid.addView(contactGridItem);
        }

        // The trailing add tile shows only the add icon, because its name text is hidden.
        View contactGridItem = LayoutInflater.from(mContext).inflate(
                R.layout.nd_contact_grid_item, layout_contactGrid, false);
        contactGridItem.setLayoutParams(contactParams);

        ImageView imageView_head = (ImageView) contactGridItem.findViewById(R.id.imageView_head);
        TextView textView_name_m = (TextView) contactGridItem.findViewById(R.id.textView_name);

        imageView_head.setImageResource(R.drawable.button_romminfo_add);
        textView_name_m.setVisibility(View.GONE);
        layout_contactGrid.addView(contactGridItem);
        contactGridItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent selectContact = new Intent(mContext, OrganizationChoiceActivity.class);
                // Starts OrganizationChoiceActivity from the activity returned by
                // DiskUtil.GetCurrentActivity. Request code 3 is the value onActivityResult checks
                // before sharing with the chosen contacts.
                DiskUtil.GetCurrentActivity().startActivityForResult(selectContact, 3);
            }
        });
    }

    /**
     * Link-share mode: shows the link URL and, if set, its password. It offers open, copy and
     * stop-sharing. The share and item records are read once here, and the click handlers capture
     * those snapshots.
     */
    private void initShareLinkView(){
        if(mIsDir){
            final DirLinkShare dirShare = NetDiskDao.getDirLinkShareWithDid(mRoot, mFileId);
            final Dir dir = NetDiskDao.getDirWithDid(mRoot, mFileId);
            TextView tv_fileName = (TextView) findViewById(R.id.tv_fileName);
            View ll_fileLink = findViewById(R.id.ll_fileLink);
            TextView tv_fileLink = (TextView) findViewById(R.id.tv_fileLink);
            View ll_linkPasword = findViewById(R.id.ll_linkPassword);
            TextView tv_linkPassword = (TextView) findViewById(R.id.tv_LinkPassword);
            mBtnOpenFile = (Button) findViewById(R.id.btn_open_file);
            Button btn_copyFileLink = (Button) findViewById(R.id.btn_copy_fileLink);
            Button btn_cancleShare = (Button) findViewById(R.id.btn_cancle_share);

            tv_fileName.setText(DiskUtil.getFileNameWithPath(dirShare.dirPath));
            ll_fileLink.setVisibility(View.VISIBLE);
            tv_fileLink.setText(dirShare.shareUrl);
            // The password row stays hidden unless the password is non-empty.
            if(!TextUtils.isEmpty(dirShare.sharePassword)){
                ll_linkPasword.setVisibility(View.VISIBLE);
                tv_linkPassword.setText(dirShare.sharePassword);
            }
            mBtnOpenFile.setVisibility(View.VISIBLE);
            btn_copyFileLink.setVisibility(View.VISIBLE);
            btn_cancleShare.setVisibility(View.VISIBLE);

            // Navigates into the directory as a shared-directory view. It uses the Dir record
            // captured at setup, so the name and id do not change while the screen is open.
            mBtnOpenFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(ShareDetailActivity.this, DiskNavigationActivity.class);
                    i.putExtra("title", dir.name);
                    i.putExtra("root", mRoot);
                    i.putExtra("did", dir.did);
                    i.putExtra("path",dir.did);
                    i.putExtra("dirName", dir.name);
                    i.putExtra("ViewType", DiskNavigationActivity.VIEW_SHARED_DIR);
                    startActivity(i);
                }
            });

            btn_copyFileLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clip text is "链接地址：" followed by the URL. When the password is non-null
                    // it also gets "  提取码：" and the password, for example "链接地址：<url>
                    // 提取码：<code>".
                    if (dirShare.sharePassword == null){
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", "链接地址：" + dirShare.shareUrl));
                    }else {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", "链接地址：" + dirShare.shareUrl + "  提取码：" + dirShare.sharePassword));
                    }
                    DialogUtil.toastMsg("已复制到粘贴板");
                }
            });
            btn_cancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stops the link share by its shareId. The last argument is true here for a
                    // directory and false in the file branch.
                    StopShareLinkRequest request = new StopShareLinkRequest(mRoot, dirShare.shareId, true);
                    DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShareLink, request, 0, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object tag) {
                            // On success it shows a toast and refreshes directory views. It then
                            // asks the server for the current link shares, so the local store
                            // drops this one, and finishes. That sync's callback uses only mRoot
                            // and global managers, so it can still run after finish.
                            if(responseType == ResponseType.Success){
                                DialogUtil.toastMsg("取消成功");
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                                syncLinkShareDirRequest();
                                finish();
                            }else {
                                DialogUtil.toastMsg("取消失败");
                            }
                        }
                    });
                }
            });
        }else {
            // The file's name and icon come from the link share's dirPath. Opening uses the
            // share's fid, not mFileId.
            final FileLinkShare fileShare = NetDiskDao.getFileLinkShareWithFid(mRoot, mFileId);
            final ImageView iv_fileType = (ImageView) findViewById(R.id.iv_fileType);
            TextView tvFileName = (TextView) findViewById(R.id.tv_fileName);
            View ll_fileLink = findViewById(R.id.ll_fileLink);
            TextView tv_fileLink = (TextView) findViewById(R.id.tv_fileLink);
            View ll_linkPasword = findViewById(R.id.ll_linkPassword);
            TextView tv_linkPassword = (TextView) findViewById(R.id.tv_LinkPassword);
            mBtnOpenFile = (Button) findViewById(R.id.btn_open_file);
            Button btn_copyFileLink = (Button) findViewById(R.id.btn_copy_fileLink);
            Button btn_cancleShare = (Button) findViewById(R.id.btn_cancle_share);
            final String name = DiskUtil.getFileNameWithPath(fileShare.dirPath);

            iv_fileType.setBackground(null);
            iv_fileType.setImageResource(DiskUtil.getFileExtensionIcon(name));
            tvFileName.setText(name);
            ll_fileLink.setVisibility(View.VISIBLE);
            tv_fileLink.setText(fileShare.shareUrl);
            if(!TextUtils.isEmpty(fileShare.sharePassword)){
                ll_linkPasword.setVisibility(View.VISIBLE);
                tv_linkPassword.setText(fileShare.sharePassword);
            }
            mBtnOpenFile.setVisibility(View.VISIBLE);
            btn_copyFileLink.setVisibility(View.VISIBLE);
            btn_cancleShare.setVisibility(View.VISIBLE);

            mBtnOpenFile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Uses the same open-or-preview decision as the my-share file branch, keyed by
                    // the shared file's fid.
                    File file = NetDiskDao.getFileWithFid(mRoot, fileShare.fid);
                    if(file == null){
                        DialogUtil.showFileDitailFileMsg();
                    }else {
                        String hash = file.lastRevision.hash;
                        FileContent fileContent = NetDiskDao.getContentWithHash(mRoot, hash, false);
                        if(fileContent != null){
                            java.io.File fileHashName = DiskUtil.getFileWithHash(fileContent.hash);
                            if(fileHashName.exists() && fileHashName.isFile()){
                                if(fileHashName.length() == fileContent.contentSize){
                                    DiskUtil.openFileHashName(file.lastRevision.hash, file.name, ShareDetailActivity.this);
                                }
                            }
                        }else {
                            Intent i = new Intent(ShareDetailActivity.this, ShareDetailActivity.class);
                            i.putExtra("id", fileShare.fid);
                            i.putExtra("mRoot", mRoot);
                            i.putExtra("isDir", false);
                            i.putExtra("shareType", 2);
                            startActivity(i);
                        }
                    }
                }
            });

            btn_copyFileLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (fileShare.sharePassword == null){
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", "链接地址：" + fileShare.shareUrl));
                    }else {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // 将文本内容放到系统剪贴板里。
                        cm.setPrimaryClip(ClipData.newPlainText("Label", "链接地址：" + fileShare.shareUrl + "  提取码：" + fileShare.sharePassword));
                    }
                    DialogUtil.toastMsg("已复制到粘贴板");
                }
            });
            btn_cancleShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StopShareLinkRequest request = new StopShareLinkRequest(mRoot, fileShare.shareId, false);
                    DiskSessionManage.Instance().getServerSession().Send(MessageType.StopShareLink, request, 0, new DiskServerSession.ISendCallback() {
                        @Override
                        public void SendFinished(ResponseType responseType, Object tag) {
                            if(responseType == ResponseType.Success){
                                DialogUtil.toastMsg("取消成功");
                                UiEventManager.dirFragment.fire(EventArgs.empty);
                                syncLinkShareDirRequest();
                                finish();
                            }else {
                                DialogUtil.toastMsg("取消失败");
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Preview mode: shows the file's icon and name, and decides whether the download button or the
     * open button is visible. That choice comes from the local content record and the cached file.
     * It then tries to open the file right away if it is already fully cached.
     */
    private void initPreReadView(){
        // Registers for progress events before any download can be started, so no update for this
        // file is missed.
        UiEventManager.fileProgress.add(this);
        initToolbar();
        mToolbar.setTitle("文件预览");

        ImageView ivFileType = (ImageView) findViewById(R.id.iv_fileType);
        TextView tvFileName = (TextView) findViewById(R.id.tv_fileName);
        mBtnDownloadFile = (Button) findViewById(R.id.btn_down_file);
        mBtnOpenFile = (Button) findViewById(R.id.btn_open_file);
        mSolidProgressBar = (CircleProgressBar) findViewById(R.id.cpg_file_down);
        mSolidProgressBar.setProgressTextSize(Util.getDipPx(12));

        // The file must exist in the local store. Its latest revision hash keys both the content
        // record and the cached file.
        final File file = NetDiskDao.getFileWithFid(mRoot, mFileId);
        final FileContent fc = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
        // No record shows Download. A record whose cached file is missing has that stale record
        // deleted and shows Download. A full-length cached file shows Open. A shorter file shows
        // "继续" (continue).
        if(fc != null){
            java.io.File fileHashName = DiskUtil.getFileWithHash(fc.hash);
            if (fileHashName == null || !fileHashName.exists() || !fileHashName.isFile()){
                NetDiskDao.deleteContentWithHash(mRoot, fc.hash);
                mBtnDownloadFile.setVisibility(View.VISIBLE);
                mBtnOpenFile.setVisibility(View.GONE);
            }else {
                if(fileHashName.length() == fc.contentSize){
                    mBtnDownloadFile.setVisibility(View.GONE);
                    mBtnOpenFile.setVisibility(View.VISIBLE);
                }else {
                    mBtnDownloadFile.setVisibility(View.VISIBLE);
                    // mFileStatus is still Init here, so pressing "继续" goes through the Init
                    // branch of the download click.
                    mBtnDownloadFile.setText("继续");
                    mBtnOpenFile.setVisibility(View.GONE);
                }
            }
        }else {
            mBtnDownloadFile.setVisibility(View.VISIBLE);
            mBtnOpenFile.setVisibility(View.GONE);
        }
        ivFileType.setBackground(null);
        ivFileType.setImageResource(DiskUtil.getFileExtensionIcon(file.name));
        tvFileName.setText(file.name);

        mBtnOpenFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The file is re-read at click time. It is opened only if it is still in the local
                // store.
                File file = NetDiskDao.getFileWithFid(mRoot, mFileId);
                if(file == null) {
                    DialogUtil.showFileDitailFileMsg();
                }else {
                    openFile(file);
                }
            }
        });

        mBtnDownloadFile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In Init, isSync is true only when no content record exists yet, and only then is
                // "已添加至下载列表" shown. The label then becomes "暂停" (pause) and the ring appears.
                if(mFileStatus.equals(DiskTransferStatus.Init)){
                    boolean isSync = false;
                    if (NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false) == null) {
                        isSync = true;
                        DialogUtil.toastMsg("已添加至下载列表");
                    }
                    DiskServerHelper.getInstance().downloadContentWithHash(mRoot, "*", file.lastRevision.hash, file.lastRevision.contentSize, file.lastRevision.name, isSync);
                    mBtnDownloadFile.setText("暂停");
                    mSolidProgressBar.setVisibility(View.VISIBLE);
                }else if(mFileStatus == DiskTransferStatus.ReceivingStream){
                    // While bytes are streaming, a click cancels the transfer for this hash. The
                    // progress event that follows updates the button and mFileStatus.
                    DiskTransferManage.instance().cancel(file.lastRevision.hash);
                }else if(mFileStatus == DiskTransferStatus.Disconnected){
                    // After a disconnect, a click resumes the download with isSync false. The
                    // progress events that follow switch the label back to "暂停".
                    DiskServerHelper.getInstance().downloadContentWithHash(mRoot, "*", file.lastRevision.hash, file.lastRevision.contentSize, file.lastRevision.name, false);
                }
            }
        });
        // Opens the file at once if a complete cached copy already exists. Otherwise nothing opens
        // until the Finished event arrives.
        openFile(file);
    }

    /**
     * Fetches all link shares for this root from the server, replaces the local link-share records
     * and fires a directory refresh. A failed response changes nothing and shows nothing.
     */
    private void syncLinkShareDirRequest(){
        DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object o) {
                if(responseType == ResponseType.Success){
                    QueryShareLinkResponse response = (QueryShareLinkResponse)o;
                    List<ShareLinkItem> items = response.items;
                    NetDiskDao.updateLinkShare(mRoot, items);
                    UiEventManager.dirFragment.fire(EventArgs.empty);
                }
            }
        });
    }

    /**
     * 同步我的分享列表
     */
    private void syncMySharesDirRequest(){
        // Same pattern as syncLinkShareDirRequest, but for direct shares. It calls updateShare
        // with the server's items, then refreshes directory views.
        DiskServerHelper.getInstance().queryShareRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object o) {
                if(responseType == ResponseType.Success){
                    QueryShareResponse response = (QueryShareResponse)o;
                    List<ShareItem> items = response.items;
                    NetDiskDao.updateShare(mRoot, items);
                    UiEventManager.dirFragment.fire(EventArgs.empty);
                }
            }
        });
    }

    /**
     * 选择要分享的联系人
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 3, sent by the add tile, is handled. A null intent returns early, and
        // resultCode is not checked.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3) {
            if (data == null) {
                return;
            }
            shareFileOrDir(data);
        }
    }

    private void shareFileOrDir(Intent data){
        // The chosen contacts arrive as an Integer list under "participants" and are passed to the
        // server unchanged.
        ArrayList<Integer> participants = data.getIntegerArrayListExtra("participants");
        List<File> sharesFiles = new ArrayList<>();
        List<Dir> sharesDir = new ArrayList<>();
        // Exactly one of the two lists gets one entry: the current directory or the current file.
        if (mIsDir){
            Dir dir = NetDiskDao.getDirWithDid(mRoot, mFileId);
            sharesDir.add(dir);
        }else {
            File file = NetDiskDao.getFileWithFid(mRoot, mFileId);
            sharesFiles.add(file);
        }
        DiskServerHelper.getInstance().shareWithFiles(sharesFiles, sharesDir, participants, mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType responseType, Object tag) {
                // After success it asks the server for fresh share data. initGridView runs right
                // away on the local store, without waiting for that sync's callback.
                if(responseType == ResponseType.Success){
                    Toast.makeText(ShareDetailActivity.this, "分享成功！", Toast.LENGTH_SHORT).show();
                    syncMySharesDirRequest();
                    initGridView();
                }else {
                    Toast.makeText(ShareDetailActivity.this, "分享失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 取消分享
     */
    private void cancleShareFilesOrDir(){
        // Cancels every share of this item in one request, covering all receivers, then finishes
        // on success. The object id passed to getSharesWithObjId comes from the share record's did
        // or fid.
        List<FileShare> fileShares;
        List<DirShare> dirShares;
        if (mIsDir){
            DirShare dirshare = NetDiskDao.getDirShareWithFid(mRoot, mFileId);
            // Both the file-share and dir-share lists of the ShareInfo are sent, so the server
            // gets everything the local store holds for this object.
            ShareInfo shareInfo = NetDiskDao.getSharesWithObjId(mRoot, dirshare.did, true);
            fileShares = shareInfo.fileShares;
            dirShares = shareInfo.dirShares;
            DiskServerHelper.getInstance().cancleShareWithFiles(fileShares, dirShares, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object tag) {
                    if(responseType == ResponseType.Success){
                        Toast.makeText(mContext, "取消成功！", Toast.LENGTH_SHORT).show();
                        syncMySharesDirRequest();
                        finish();
                    }else {
                        Toast.makeText(mContext, "取消失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }else {
            FileShare fileshare = NetDiskDao.getFileShareWithFid(mRoot, mFileId);
            ShareInfo shareInfo = NetDiskDao.getSharesWithObjId(mRoot, fileshare.fid, false);
            fileShares = shareInfo.fileShares;
            dirShares = shareInfo.dirShares;
            DiskServerHelper.getInstance().cancleShareWithFiles(fileShares, dirShares, mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object tag) {
                    if(responseType == ResponseType.Success){
                        Toast.makeText(mContext, "取消成功！", Toast.LENGTH_SHORT).show();
                        syncMySharesDirRequest();
                        finish();
                    }else {
                        Toast.makeText(mContext, "取消失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    @Override
    public void EventReceived(Object sender, FileEventArgs e) {
        if (mShareType == 2){
            File file = NetDiskDao.getFileWithFid(mRoot, mFileId);
            if(file.lastRevision.hash.equals(e.hash)){
                // The status is saved before any UI change so the next download-button click acts
                // on it.
                mFileStatus = e.status;
                if(e.finishedSize < e.totalSize){
                    // The cast to double avoids integer division. For example, 512 of 2048 bytes
                    // gives 512 / 2048 × 100 = 25, where int division would give 0.
                    mSolidProgressBar.setProgress((int)((double)e.finishedSize/e.totalSize*100));
                    if (e.status == DiskTransferStatus.Disconnected) {
                        mBtnDownloadFile.setText("继续");
                        mSolidProgressBar.setVisibility(View.GONE);
                    }else{
                        mBtnDownloadFile.setText("暂停");
                        mSolidProgressBar.setVisibility(View.VISIBLE);
                    }
                } else if (e.status == DiskTransferStatus.Finished) {
                    mSolidProgressBar.setVisibility(View.GONE);
                    mBtnDownloadFile.setVisibility(View.GONE);
                    mBtnOpenFile.setVisibility(View.VISIBLE);
                    openFile(file);
                }
            }
        }
    }

    /**
     * Opens the cached copy of the file's latest revision if its length matches the expected size.
     * It returns true whenever a content record exists or a file exists at the store path, even
     * when nothing was opened because the size differed. Callers here ignore the result.
     */
    private boolean openFile(File file){
        FileContent fc = NetDiskDao.getContentWithHash(mRoot, file.lastRevision.hash, false);
        if (fc != null) {
            java.io.File fileHashName = DiskUtil.getFileWithHash(fc.hash);
            if (fileHashName != null && fileHashName.exists() && fileHashName.isFile()){
                if(fileHashName.length() == fc.contentSize){
                    DiskUtil.openFileHashName(file.lastRevision.hash, file.name, ShareDetailActivity.this);
                }
            }
            return true;
        }else if(FileUtility.fileExistAtPath(Util.GetFileStorePath(file.lastRevision.hash))){
            java.io.File fileHashName = DiskUtil.getFileWithHash(file.lastRevision.hash);
            if (fileHashName.exists() && fileHashName.isFile()){
                if(fileHashName.length() == file.size){
                    DiskUtil.openFileHashName(file.lastRevision.hash, file.name, ShareDetailActivity.this);
                }
            }
            return true;
        }
        return false;
    }
}
