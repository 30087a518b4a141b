/*
 * Lists the current root's outgoing link shares, both folders and files, and lets the user open a
 * share's detail screen or cancel selected shares. The list is always drawn from the local
 * database. syncDirRequest asks the server for the root's share links, writes the reply into the
 * database through NetDiskDao.updateLinkShare, and then initDbData reloads the adapter from the
 * database. Each pull-to-refresh or UI refresh event repeats that round trip.
 * setAdapterOnCheckChanged builds a bottom menu from the selected folder and file counts; its only
 * action cancels the selected shares and then syncs again.
 */
package cn.rennevex.netdisk.fragment;

import ND.QueryShareLinkResponse;
import ND.ShareLinkItem;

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
import cn.rennevex.netdisk.event.EventArgs;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.DirLinkInfo;
import cn.rennevex.netdisk.model.DirLinkShare;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileLinkShare;
import cn.rennevex.netdisk.ui.ShareDetailActivity;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.Util;

import im.ResponseType;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class OutShareLinkFragment extends DirFragment {
    private RecyclerView mListView;
    /**
     * These four menu maps are keyed by icon resource id and chosen by the shape of the selection
     * in setAdapterOnCheckChanged; initMenuData fills each one with the same single cancel-share
     * item.
     */
    private LinkedHashMap<Integer, BottomMenuItem> mDirMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFileSingMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mFileMenuData;
    private LinkedHashMap<Integer, BottomMenuItem> mBothMenuData;
    /**
     * The root set here scopes every database query, server request and intent in this fragment.
     */
    public OutShareLinkFragment(String root,String did)
    {
        mRoot=root;
        mDirId=did;
    }
    /**
     * Android re-creates fragments through this constructor; the net disk's screen then shows its
     * first tab in this one's place.
     */
    public OutShareLinkFragment() {
    }
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setAdapterOnCheckChanged reads the menu maps, so they are built before anything else.
        initMenuData();
        View layout = inflater.inflate(R.layout.nd_all_file, null);

        mBottomMenu = layout.findViewById(R.id.bottom_menu);
        mListView = layout.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));
        // A pull re-runs the server sync. The load-more callback is left empty, since
        // syncDirRequest always replaces the whole list.
        initPullRefreshView(layout, true, false, new IPullRefresh() {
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
                View view = LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false);
                // mAdapter is read inside this callback, so it has already been assigned by the
                // time the RecyclerView asks for a holder.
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
                // The adapter position decides whether the row is a folder share or a file share.
                // Either way, the share's id goes to ShareDetailActivity with isDir set to match
                // and shareType 1. A null item shows a detail-message dialog instead.
                DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
                switch (type) {
                    case Dir: {
                        DirLinkShare dir = (DirLinkShare) mAdapter.getItem(position);
                        if (dir == null) {
                            DialogUtil.showFileDitailFileMsg();
                        } else {
                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                            intent.putExtra("id", dir.did);
                            intent.putExtra("mRoot", mRoot);
                            intent.putExtra("isDir", true);
                            intent.putExtra("shareType", 1);
                            getContext().startActivity(intent);
                        }
                    }
                    break;
                    case File: {
                        FileLinkShare file = (FileLinkShare) mAdapter.getItem(position);
                        if (file == null) {
                            DialogUtil.showFileDitailFileMsg();
                        } else {
                            Intent intent = new Intent(getContext(), ShareDetailActivity.class);
                            intent.putExtra("id", file.fid);
                            intent.putExtra("mRoot", mRoot);
                            intent.putExtra("isDir", false);
                            intent.putExtra("shareType", 1);
                            getContext().startActivity(intent);
                        }
                    }
                    break;
                }
            }

        });

        // Cached rows from the database appear at once; the server request then refreshes them
        // when its reply arrives.
        initDbData();
        syncDirRequest();
        return layout;
    }
    @Override
    protected void onUiRefreshNotify(Object sender,EventArgs args){
        syncDirRequest();
    }
    private void initDbData() {
        // Rebuilds the adapter wholesale: both share lists for the root are converted to DirItems
        // and replace the old data, followed by a full notifyDataSetChanged.
        DirLinkInfo linkInfo = NetDiskDao.getLinkSharesWithRoot(mRoot);
        List<DirLinkShare> dirLinkShares = linkInfo.dirLinkShares;
        List<FileLinkShare> fileLinkShares = linkInfo.fileLinkShares;

        List<DirItem> dirItems = mAdapter.toDirItems(dirLinkShares);
        List<DirItem> fileItems = mAdapter.toDirItems(fileLinkShares);
        mAdapter.setData(dirItems, fileItems);
        mAdapter.notifyDataSetChanged();
    }
    private void syncDirRequest() {
        if(mPullRefresh!=null)
        {
            // The refresh spinner is stopped right away, not when the reply arrives.
            mPullRefresh.setRefreshing(false);
        }
        DiskServerHelper.getInstance().queryShareLinkRequestWithRoot(mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType type, Object obj) {
                // Only a success reply touches the database and the list; for any other response
                // type the cached rows stay as they are.
                if (type == ResponseType.Success) {
                    QueryShareLinkResponse response = (QueryShareLinkResponse) obj;
                    List<ShareLinkItem> items = response.items;
                    NetDiskDao.updateLinkShare(mRoot, items);
                    initDbData();
                }
            }
        });
    }
    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position) {
        DirItem dirItem = mAdapter.getDirItem(position);
        // Every row shows the share-type label. Only the password field decides it: a non-null
        // password gives "私密" (private), and null gives "公开" (public).
        TextView topTitleView=(TextView)holder.itemView.findViewById(R.id.tv_shareTo);
        topTitleView.setVisibility(View.VISIBLE);
        DirAdapter.ObjectType type = mAdapter.getTypeByPosition(position);
        switch (type)
        {
            case Dir:
            {
                DirLinkShare dirLinkShare=(DirLinkShare)mAdapter.getItem(position);
                // The row title is replaced by the name taken from the share's stored path.
                dirItem.title=DiskUtil.getFileNameWithPath(dirLinkShare.dirPath);
                if(dirLinkShare.sharePassword!=null)
                {
                    topTitleView.setText("私密");
                }
                else
                {
                    topTitleView.setText("公开");
                }
            }
            break;
            case File:
            {
                FileLinkShare fileLinkShare=(FileLinkShare)mAdapter.getItem(position);
                // The downloaded mark is shown only when three things exist: the shared file, the
                // content record for its last revision, and a local file of exactly contentSize
                // bytes. If any of them is missing, the mark is skipped.
                File file= NetDiskDao.getFileWithFid(mRoot,fileLinkShare.fid);
                if(file!=null)
                {
                    FileContent content= NetDiskDao.getContentWithHash(mRoot,file.lastRevision.hash,false);
                    if(content!=null)
                    {
                        java.io.File tempFile = DiskUtil.getFileWithHash(content.hash);
                        if(tempFile.exists()&&tempFile.isFile()&&tempFile.length()==content.contentSize)
                        {
                            holder.imageIsDownView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                dirItem.title=DiskUtil.getFileNameWithPath(fileLinkShare.dirPath);
                if(fileLinkShare.sharePassword!=null)
                {
                    topTitleView.setText("私密");
                }
                else
                {
                    topTitleView.setText("公开");
                }
            }
            break;
        }
        holder.bindData(dirItem);
    }
    protected void setAdapterOnCheckChanged(int dirCount ,int fileCount)
    {
        if(dirCount==1&&fileCount==0)
        {
            buildBottomMenu(mDirMenuData);
        }
        else if (dirCount>1&&fileCount==0)
        {
            buildBottomMenu(mBothMenuData);
        }
        else if (fileCount == 1 && dirCount == 0) {
            buildBottomMenu(mFileSingMenuData);
        } else if (fileCount > 1 && dirCount == 0) {
            buildBottomMenu(mFileMenuData);
        } else if (fileCount>0&&dirCount>0){
            buildBottomMenu(mBothMenuData);
        }
    }
    private void initMenuData() {
        // One item object goes into all four maps under its icon id, which is also the value the
        // click handler in buildBottomMenu matches on.
        BottomMenuItem delMenu = new BottomMenuItem(R.drawable.disk_btn_del, "取消分享");
        mDirMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mDirMenuData.put(delMenu.Icon, delMenu);

        mFileSingMenuData = new LinkedHashMap<Integer, BottomMenuItem>();
        mFileSingMenuData.put(delMenu.Icon, delMenu);

        mFileMenuData=new LinkedHashMap<Integer, BottomMenuItem>();
        mFileMenuData.put(delMenu.Icon, delMenu);
        mBothMenuData=new LinkedHashMap<Integer, BottomMenuItem>();
        mBothMenuData.put(delMenu.Icon, delMenu);
    }
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> menuData) {
        // LinkedHashMap keeps insertion order, so buttons appear in the order initMenuData added
        // them.
        ArrayList<BottomMenuItem> menuList = new ArrayList<BottomMenuItem>();
        for (Integer key : menuData.keySet()) {
            menuList.add(menuData.get(key));
        }
        mBottomMenu.buildMenus(menuList, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int mIcon) {
                if (mIcon == R.drawable.disk_btn_del) {
                    cancleShareFilesOrDir();
                }

            }
        });
    }
    private void cancleShareFilesOrDir(){
        // Selected rows carry their share objects in obj. Folders and files are cast to their
        // share types and sent together in one cancel request.
        List<DirItem> dirItems=mAdapter.getSelectedDirs();
        List<DirItem> fileItems=mAdapter.getSelectedFiles();
        List<DirLinkShare> dirList=new ArrayList<DirLinkShare>();
        List<FileLinkShare>  fileList=new ArrayList<FileLinkShare>();
        for(DirItem dirItem:dirItems)
        {
            dirList.add((DirLinkShare)dirItem.obj);
        }
        for(DirItem dirItem:fileItems)
        {
            fileList.add((FileLinkShare)dirItem.obj);
        }
        DiskServerHelper.getInstance().cancleLinkShareWithFiles(fileList, dirList, mRoot, new DiskServerSession.ISendCallback() {
            @Override
            public void SendFinished(ResponseType type, Object obj) {
                if(type==ResponseType.Success)
                {
                    // On success the selection is cleared and the list is fetched from the server
                    // again, so cancelled shares drop out. On failure the selection is kept.
                    Toast.makeText(Util.getContext(),"取消成功！",Toast.LENGTH_SHORT).show();
                    selectCancel();
                    syncDirRequest();
                }
                else
                {
                    Toast.makeText(Util.getContext(),"取消失败！",Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
