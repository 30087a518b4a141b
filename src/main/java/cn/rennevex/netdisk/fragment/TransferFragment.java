/*
 * Lists the transfer records of one root, uploads when isSend is true and downloads otherwise, and
 * lets the user start, pause or resume each one and delete selected ones. onCreateView builds the
 * delete menu, loads records from NetDiskDao, binds them through DirAdapter and registers
 * FileEvent on UiEventManager.fileProgress; onDestroy removes it. mHolders maps each record's hash
 * to its currently bound view holder. bindViewHolder adds entries, recycling removes them, and
 * FileEvent looks holders up there to update progress and buttons. Each FileContent's status, set
 * when it is bound and again by progress events, decides what a tap on the transfer button does.
 */
package cn.rennevex.netdisk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.adapter.DirAdapter;
import cn.rennevex.netdisk.dao.NetDiskDao;
import cn.rennevex.netdisk.event.FileEventArgs;
import cn.rennevex.netdisk.event.IEventListener;
import cn.rennevex.netdisk.event.UiEventManager;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskTransferManage;
import cn.rennevex.netdisk.im.DiskTransferStatus;
import cn.rennevex.netdisk.model.BottomMenuItem;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.BottomMenu;
import cn.rennevex.util.FileUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class TransferFragment extends DirFragment {
    private RecyclerView mListView;
    /**
     * Maps a content hash to the holder now showing it. Binding a hash again replaces the earlier
     * holder.
     */
    HashMap<String,DirAdapter.DirViewHolder> mHolders = new HashMap<String,DirAdapter.DirViewHolder>();
    private String mRoot;
    /**
     * Picks upload records (true) or download records (false) from NetDiskDao and picks which
     * server call the transfer button makes.
     */
    private boolean mIsSend;
    private FileEvent mFileEvent;
    /**
     * Keyed by icon resource id; that same id comes back as menuId in buildBottomMenu's click
     * listener.
     */
    private LinkedHashMap<Integer,BottomMenuItem> mFilesMenuData;

    public TransferFragment(String root,boolean isSend){
        mRoot=root;
        mIsSend=isSend;
    }

    /**
     * Android re-creates fragments through this constructor; the net disk's screen then shows its
     * first tab in this one's place.
     */
    public TransferFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        initMenuData();//初始化菜单项
        View view = inflater.inflate(R.layout.nd_all_norefresh_file, null);
        mBottomMenu=view.findViewById(R.id.bottom_menu);
        mListView = view.findViewById(R.id.recyclerView);
        mListView.setLayoutManager(new LinearLayoutManager(getContext()));//设置线性布局样式
        // Records are loaded once here. They are reloaded only after a deletion or a completed
        // transfer.
        List<FileContent> mItems = NetDiskDao.getContentsIsUpload(mRoot,mIsSend);
        initAdapter(mItems);//列表填充数据
        buildBottomMenu(mFilesMenuData);// 初始化底部菜单
        mFileEvent=new FileEvent();
        // The listener stays registered until onDestroy removes it. Without that removal, progress
        // events would keep reaching this fragment's holders.
        UiEventManager.fileProgress.add(mFileEvent);
        return view;
    }

    @Override
    public void onDestroy() {
        UiEventManager.fileProgress.remove(mFileEvent);
        super.onDestroy();
    }

    private void initAdapter(List<FileContent> items){
        mAdapter = new DirAdapter(new DirAdapter.IDirViewHolder() {
            @Override
            public DirAdapter.DirViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.nd_control_item_file, parent, false);
                return mAdapter.createHolder(view);
            }

            @Override
            public void onBindViewHolder(DirAdapter.DirViewHolder holder, int position) {
                bindViewHolder(holder,position);
            }

            @Override
            public void OnRecycleViewHolder(DirAdapter.DirViewHolder holder) {
                // Dropping the hash when a holder is recycled keeps progress events from writing
                // into a row that now shows another record.
                FileContent fileContent = (FileContent)holder.tag;
                mHolders.remove(fileContent.hash);
            }
        });
        mAdapter.setData(mAdapter.toDirItems(items));
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new DirAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                switch(mAdapter.getTypeByPosition(position)){
                    case File:
                        FileContent fileContent = (FileContent)mAdapter.getItem(position);
                        // Only a finished record with a revision opens. When
                        // FileUtility.isFilesDir(path) is false it opens the source path itself;
                        // otherwise it opens the local copy named by the revision hash.
                        if(fileContent!=null && fileContent.isFinish && fileContent.revision!=null){
                            String path = fileContent.uploadSourcePath;
                            if (!FileUtility.isFilesDir(path)){
                                DiskUtil.openFile(path,path,getActivity());
                            }else{
                                DiskUtil.openFileHashName(fileContent.revision.hash,fileContent.uploadSourceName,getActivity());
                            }
                        }else {
                            // An unfinished upload row ignores the tap; an unfinished download row
                            // shows a toast.
                            if (mIsSend)return;
                            DialogUtil.toastMsg("未完成下载！");
                        }
                        break;
                }
            }
        });
    }

    private void bindViewHolder(DirAdapter.DirViewHolder holder, int position){
        DirItem dirItem = mAdapter.getDirItem(position);

        FileContent fileContent = (FileContent)dirItem.obj;

        holder.tag = fileContent;
        mHolders.put(fileContent.hash,holder);

        // A finished record hides the transfer button. The downloaded mark appears only when a
        // revision exists.
        if(fileContent.isFinish){
            fileContent.status=DiskTransferStatus.Finished;
            holder.btnTransferState.setVisibility(View.GONE);
            if (fileContent.revision!=null)
              holder.imageIsDownView.setVisibility(View.VISIBLE);
        }else{
            // Upload progress comes from the stored finishSize, while download progress is the
            // current size of the partial file at uploadSourcePath.
            long FinishedSize;
            if(mIsSend){
                FinishedSize = fileContent.finishSize;
            }else{
                FinishedSize = FileUtility.FileSize(fileContent.uploadSourcePath);
            }

             // Zero bytes means the transfer never started (Init). Otherwise it counts as
             // interrupted: 25 MB of 100 MB shows 25%.
             if(FinishedSize==0){
                 fileContent.status=DiskTransferStatus.Init;
             }else{
                 fileContent.status= DiskTransferStatus.Disconnected;
                 holder.mProgressWithText.setVisibility(View.VISIBLE);
                 holder.mProgressWithText.setProgress((int)((double)FinishedSize/fileContent.contentSize*100));
             }
            holder.btnTransferState.setVisibility(View.VISIBLE);
        }

       // Only Disconnected and Init set a label; a finished record's button is already hidden.
       switch (fileContent.status){
            case Disconnected:
                holder.btnTransferState.setText("继续");
                break;
            case Init:
                if(mIsSend){
                    holder.btnTransferState.setText("上传");
                }else{
                    holder.btnTransferState.setText("下载");
                }
                break;
        }

        holder.btnTransferState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // During an active stream, a tap cancels it. Any other status starts or resumes
                // the transfer through DiskServerHelper. status itself changes only when FileEvent
                // receives the next progress event.
                switch (fileContent.status){
                    case ReceivingStream:
                    case SendingStream:
                        holder.btnTransferState.setText("继续");
                        DiskTransferManage.instance().cancel(fileContent.hash);
                        break;
                    default:
                        if(mIsSend){
                            DiskServerHelper.getInstance().uploadContentWithPath(mRoot,fileContent.uploadParent,fileContent.hash,false,fileContent.uploadSourceName,fileContent.uploadSourcePath);
                        }else{
                            DiskServerHelper.getInstance().downloadContentWithHash(mRoot,fileContent.uploadParent,fileContent.hash,fileContent.contentSize,fileContent.uploadSourceName,false);
                        }
                        holder.btnTransferState.setText("暂停");
                        break;
                }
            }
        });

        // bindData runs after the tag, status and button setup above.
        holder.bindData(dirItem);
    }

    private void initMenuData(){
        BottomMenuItem deleteMenuItem=new BottomMenuItem(R.drawable.disk_btn_del,"删除");
        mFilesMenuData = new LinkedHashMap<Integer,BottomMenuItem>();
        mFilesMenuData.put(deleteMenuItem.Icon,deleteMenuItem);
    }

    /**
     * Menu items follow the map's insertion order. Each item's icon id doubles as its menu id.
     */
    public void buildBottomMenu(LinkedHashMap<Integer, BottomMenuItem> mFilesMenuData){
        ArrayList<BottomMenuItem> menus = new ArrayList<BottomMenuItem>();
        //封装menus
        for (Integer key : mFilesMenuData.keySet()) {
            menus.add(mFilesMenuData.get(key));
        }
        mBottomMenu.buildMenus(menus, new BottomMenu.OnMenuItemClickListener() {
            @Override
            public void onItemClick(int menuId) {
                switch (menuId){
                    case R.drawable.disk_btn_del:
                        List<DirItem> dirItems = mAdapter.getSelectedFiles();
                        for (DirItem item :dirItems) {
                            FileContent fileContent = (FileContent)item.obj;
                            // For each selected record: cancel any running transfer, delete the
                            // local file stored under its hash, delete its database row and remove
                            // the item at that path.
                            DiskTransferManage.instance().cancel(fileContent.hash);
                            DiskUtil.deleteFile(DiskUtil.getFilePathWithHash(fileContent.hash));
                            NetDiskDao.deleteContentWithHash(mRoot,fileContent.hash);
                            FileUtility.removeItemAtPath(DiskUtil.getFilePathWithHash(fileContent.hash));
                        }
                        // After deletion the list is reloaded from the database and the selection
                        // mode is cleared.
                        List<FileContent> items = NetDiskDao.getContentsIsUpload(mRoot,mIsSend);
                        mAdapter.setData(mAdapter.toDirItems(items));
                        mAdapter.notifyDataSetChanged();
                        selectCancel();
                        break;
                }
            }
        });
    }

    private class FileEvent implements IEventListener<FileEventArgs>{
        @Override
        public void EventReceived(Object sender, FileEventArgs args) {
            // Events for hashes with no bound holder are ignored, so off-screen rows pick up their
            // state only on their next bind.
            DirAdapter.DirViewHolder holder = mHolders.get(args.hash);
            if(holder != null){
                // An incomplete transfer shows its progress and a pause or resume button. A
                // complete one hides both, shows the mark and reloads the list. Setting the
                // adapter again rebinds every visible row.
                if(args.finishedSize!=args.totalSize){
                    holder.mProgressWithText.setVisibility(View.VISIBLE);
                    holder.btnTransferState.setVisibility(View.VISIBLE);
                    if(args.status==DiskTransferStatus.Disconnected){
                        holder.btnTransferState.setText("继续");
                    }else{
                        holder.btnTransferState.setText("暂停");
                    }
                }else{
                    holder.btnTransferState.setVisibility(View.GONE);
                    holder.mProgressWithText.setVisibility(View.GONE);
                    holder.imageIsDownView.setVisibility(View.VISIBLE);

                    List<FileContent> items = NetDiskDao.getContentsIsUpload(mRoot,mIsSend);
                    mAdapter.setData(mAdapter.toDirItems(items));
                    mListView.setAdapter(mAdapter);
                }
                // For example, 512 of 2048 bytes gives 25%.
                holder.mProgressWithText.setProgress((int) (((double)(args.finishedSize)/args.totalSize)*100));
                FileContent fileContent = (FileContent)holder.tag;
                // Storing the event's status makes the next tap on this row act on the latest
                // state.
                fileContent.status=args.status;
            }
        }
    }
}
