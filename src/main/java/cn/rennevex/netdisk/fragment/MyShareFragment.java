/*
 * Lists the shares the current user has made under one net-disk root. Folders come first, then
 * files, and each row names up to four receivers. On view creation the cached shares are read from
 * the local database and shown at once, and then a server query is sent. Its reply is written back
 * into the database and the list is reloaded from there, so the adapter is filled only from the
 * database. Tapping a row opens a share detail screen, and selecting rows builds a bottom menu
 * whose single action sends cancel requests and then queries again.
 */
package cn.rennevex.netdisk.fragment;

import ND.QueryShareResponse;
import ND.ShareItem;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.model.ShareInfo;
import cn.rennevex.netdisk.ui.ShareDetailActivity;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MyShareFragment extends DirFragment {

    /**
     * Vertical list that holds the share rows; it is set up once in onCreateView.
     */
    private RecyclerView mListView;

    /**
     * Stores the root whose shares are listed and a directory id in the inherited fields; the root
     * is passed to every database query and server request here.
     */
    public MyShareFragment(String mRoot,String mDirId) {
        this.mRoot = mRoot;
        this.mDirId = mDirId;
    }

    /**
     * Android re-creates fragments through this constructor; the net disk's screen then shows its
     * first tab in this one's place.
     */
    public MyShareFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

       // Built before anything else so the menu maps exist before a selection change can reach
       // setAdapterOnCheckChanged and buildBottomMenu.
       initMenuData();

        View view = inflater.inflate(R.layout.nd_all_file, null);
        mBottomMenu = view.findViewById(R.id.bottom_menu);

        mListView = view.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Pulling down re-runs the server query; load-more does nothing, so the list has no
        // paging.
        initPullRefreshView(view, true, false ,new IPullRefresh() {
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
                // Holders are created only after the adapter is attached, so mAdapter is already
                // assigned when this callback reads it.
                View itemView = LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false);

                return mAdapter.createHolder(itemView);
            }

            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder holder, int position) {
                bindViewHolder(holder,position);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder holder) {

            }
        });

        mListView.setAdapter(mAdapter);

        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int pos) {
                    // The row's type decides whether the item is a DirShare or a FileShare; the
                    // detail screen gets the folder id or the file id under the same "id" key and
                    // tells them apart by "isDir".
                    switch (mAdapter.getTypeByPosition(pos)){
                        case Dir:
                            DirShare dirShare = (DirShare) mAdapter.getItem(pos);
                            Intent intent =  new Intent(getContext(),ShareDetailActivity.class);
                            intent.putExtra("id",dirShare.did);
                            intent.putExtra("mRoot",mRoot);
                            intent.putExtra("isDir",true);
                            intent.putExtra("shareType",0);//0代表“我的分享”
                            getContext().startActivity(intent);
                            break;
                        case File:
                            FileShare fileShare = (FileShare) mAdapter.getItem(pos);
                            intent =  new Intent(getContext(),ShareDetailActivity.class);
                            intent.putExtra("id",fileShare.fid);
                            intent.putExtra("mRoot",mRoot);
                            intent.putExtra("isDir",false);
                            intent.putExtra("shareType",0);//0代表“我的分享”
                            getContext().startActivity(intent);
                            break;
                    }
                }
            });

        // Cached rows are shown first, so the list is filled while the query from syncDirRequest
        // is still pending.
        initDbData();
        syncDirRequest();

        return view;
    }
    /**
     * Reloads the adapter from the database copy of this root's shares, passing folders before
     * files, and redraws the whole list; it runs on creation and after each successful server
     * query.
     */
    private void initDbData(){
        ShareInfo shareInfo = NetDiskDao.getMySharesWithRoot(mRoot);
        List<DirShare> dirShares = shareInfo.dirShares;
        List<FileShare> fileShares = shareInfo.fileShares;

        mAdapter.setData(mAdapter.toDirItems(dirShares),mAdapter.toDirItems(fileShares));
        mAdapter.notifyDataSetChanged();
    }
    private void syncDirRequest() {
        // The spinner is stopped as soon as the query is sent, not when its reply arrives.
        if(mPullRefresh!=null){
            mPullRefresh.setRefreshing(false);
        }
        DiskServerHelper.getInstance().queryShareRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType type, Object obj) {
                // On any other response type nothing is written, so the list keeps showing the
                // shares it already had.
                if(type == ResponseType.Success){
                    List<ShareItem> shares =  ((QueryShareResponse)obj).items;

                    // The reply is stored first and the list is then rebuilt from the database,
                    // not from the reply object itself.
                    NetDiskDao.updateShare(mRoot, shares);
                    initDbData();
                }
            }
        });
    }

    /**
     * Fills one row: it makes the tv_shareTo line visible, replaces the title with the last part
     * of the share's path and, for files, shows a downloaded badge when a matching local copy
     * exists.
     */
    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position){
        DirItem item = mAdapter.getDirItem(position);

        TextView t = holder.itemView.findViewById(R.id.tv_shareTo);

        t.setVisibility(View.VISIBLE);
        switch (mAdapter.getTypeByPosition(position)){
            case Dir:
                DirShare dirShare = (DirShare) mAdapter.getItem(position);
                item.title = DiskUtil.getFileNameWithPath(dirShare.dirPath);
                // Receiver names are turned into an array so each element fills one %s
                // placeholder. With five or more names only the first four are used and the total
                // is appended: six receivers give the first four names, then "...等6人".
                switch (dirShare.receiverNames.size()){
                    case 1:
                        t.setText("分享至"+String.format("%s", dirShare.receiverNames.toArray()));
                        break;
                    case 2:
                        t.setText("分享至"+String.format("%s,%s", dirShare.receiverNames.toArray()));
                        break;
                    case 3:
                        t.setText("分享至"+String.format("%s,%s,%s", dirShare.receiverNames.toArray()));
                        break;
                    case 4:
                        t.setText("分享至"+String.format("%s,%s,%s,%s", dirShare.receiverNames.toArray()));
                        break;
                    default:
                        t.setText("分享至"+String.format("%s,%s,%s,%s", dirShare.receiverNames.toArray())+"..."+"等"+dirShare.receiverNames.size()+"人");
                }
                break;
            case File:
                FileShare fileShare = (FileShare) mAdapter.getItem(position);
                // Badge check: find the file by fid in this root, take its last revision hash and
                // look up that content record. Then locate the local file named by the hash. The
                // badge shows only for a regular file whose length equals contentSize, so a
                // partial copy of 500 of 1000 bytes stays unmarked.
                File file = NetDiskDao.getFileWithFid(mRoot,fileShare.fid);
                if (file!=null) {
                    //获取这个文件的最新版本hash
                    FileContent fileContent = NetDiskDao.getContentWithHash(mRoot,file.lastRevision.hash,false);
                    //存在数据库版本
                    if (fileContent!=null) {
                        java.io.File targetFile = DiskUtil.getFileWithHash(fileContent.hash);
                        //文件存在并且大小合法，显示底部"下载完成"的小图标
                        if (targetFile.exists() &&targetFile.isFile() &&
                                targetFile.length()==fileContent.contentSize) {
                            holder.imageIsDownView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                item.title = DiskUtil.getFileNameWithPath(fileShare.path);
                // Formats the receiver names the same way as the folder case above.
                switch (fileShare.receiverNames.size()){
                    case 1:
                        t.setText("分享至"+String.format("%s", fileShare.receiverNames.toArray()));
                        break;
                    case 2:
                        t.setText("分享至"+String.format("%s,%s", fileShare.receiverNames.toArray()));
                        break;
                    case 3:
                        t.setText("分享至"+String.format("%s,%s,%s", fileShare.receiverNames.toArray()));
                        break;
                    case 4:
                        t.setText("分享至"+String.format("%s,%s,%s,%s", fileShare.receiverNames.toArray()));
                        break;
                    default:
                        t.setText("分享至"+String.format("%s,%s,%s,%s", fileShare.receiverNames.toArray())+"..."+"等"+fileShare.receiverNames.size()+"人");
                }
                break;
        }
        // Called after the title has been replaced, so the holder shows the name taken from the
        // path.
        holder.bindData(item);
    }
    /**
     * Chooses the bottom menu from the numbers of selected folders and files: two folders and no
     * files take mBothMenuData, and one file alone takes mFileSingMenuData. With nothing selected
     * no branch matches and the menu is left as it was. All four maps hold the same single
     * cancel-sharing item.
     */
    @Override
    protected void setAdapterOnCheckChanged(int dirCount, int fileCount) {
        if (dirCount==1 && fileCount==0) {
            buildBottomMenu(mDirMenuData);
        }
        else if (dirCount>1 && fileCount==0) {
            buildBottomMenu(mBothMenuData);
        }
        else if (fileCount==1 && dirCount==0) {
            buildBottomMenu(mFileSingMenuData);
        }
        else if (fileCount>1 && dirCount==0) {
            buildBottomMenu(mFileMenuData);
        }
        else if (fileCount>0 && dirCount>0) {
            buildBottomMenu(mBothMenuData);
        }
    }

    /**
     * Menu maps keyed by each item's icon resource id; LinkedHashMap keeps insertion order, which
     * is the order the items are handed to buildMenus.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mDirMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFileMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mBothMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingMenuData;
    private void initMenuData() {

        // One item instance goes into every map; its icon id is both the map key and the value
        // buildBottomMenu compares click ids against.
        BottomMenuItem stop = new BottomMenuItem(R.drawable.disk_btn_del, "取消分享");
        mDirMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mDirMenuData.put(stop.Icon, stop);

        mFileSingMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFileSingMenuData.put(stop.Icon, stop);

        mFileMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFileMenuData.put(stop.Icon, stop);

        mBothMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mBothMenuData.put(stop.Icon, stop);


    }

    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> data){
        ArrayList<BottomMenuItem> items =  new ArrayList<BottomMenuItem>();
        for (Integer key : data.keySet()) {
            items.add(data.get(key));
        }
        mBottomMenu.buildMenus(items, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int menuId) {
               // Only a click whose id equals the delete icon resource starts cancelling; any
               // other id is ignored.
               if (menuId == R.drawable.disk_btn_del) {
                   cancleShareFilesOrDir();
               }
            }
        });

    }

    /**
     * Sends one cancel request per selected folder and per selected file, each carrying every
     * share record the database holds for that object. Each request reports its own result, so
     * three selected items can produce three toasts. Each success clears the selection and queries
     * the server again.
     */
    private void cancleShareFilesOrDir(){
        List<DirItem> folderItems = mAdapter.getSelectedDirs();
        List<DirItem> fileItems = mAdapter.getSelectedFiles();

        for (DirItem item : folderItems) {
            DirShare dir = (DirShare) item.obj;

            // The true flag marks the id as a folder id; the file loop below passes false with a
            // fid.
            ShareInfo shareInfo = NetDiskDao.getSharesWithObjId(mRoot,dir.did,true);

           DiskServerHelper.getInstance().cancleShareWithFiles(shareInfo.fileShares,shareInfo.dirShares,mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object obj) {

                    if (type == ResponseType.Success) {
                        Toast.makeText(Util.getContext(),"取消成功！",Toast.LENGTH_SHORT).show();

                        // Clears the selection, then queries again so the list is rebuilt from the
                        // server's current shares.
                        selectCancel();
                        syncDirRequest();
                    }
                    else {
                        Toast.makeText(Util.getContext(),"取消失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }

        for (DirItem item : fileItems) {
            FileShare file = (FileShare) item.obj;
            ShareInfo shareInfo = NetDiskDao.getSharesWithObjId(mRoot,file.fid,false);

            DiskServerHelper.getInstance().cancleShareWithFiles(shareInfo.fileShares,shareInfo.dirShares,mRoot, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object obj) {
                    if (type == ResponseType.Success) {
                        Toast.makeText(Util.getContext(),"取消成功！",Toast.LENGTH_SHORT).show();
                        selectCancel();

                        syncDirRequest();
                    }
                    else {
                        Toast.makeText(Util.getContext(),"取消失败！",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

}
