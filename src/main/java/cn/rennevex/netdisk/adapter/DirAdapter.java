/*
 * Backs a RecyclerView list of folder and file entries held as DirItem wrappers, with a check box
 * per row for multi-selection. Callers convert model objects with toDirItems, load them with
 * setData and then refresh the view themselves. Creating, binding and releasing holders is handed
 * to an IDirViewHolder callback, and this class adds click, long-click and check listeners around
 * it. Check state lives on each DirItem, so selectAll, selectNone, the getSelected methods and the
 * check box listener all read and write the same m_Items list.
 */
package cn.rennevex.netdisk.adapter;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.model.Dir;
import cn.rennevex.netdisk.model.DirItem;
import cn.rennevex.netdisk.model.DirLinkShare;
import cn.rennevex.netdisk.model.DirShare;
import cn.rennevex.netdisk.model.File;
import cn.rennevex.netdisk.model.FileContent;
import cn.rennevex.netdisk.model.FileLinkShare;
import cn.rennevex.netdisk.model.FileShare;
import cn.rennevex.netdisk.model.Revision;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.NumberProgressBar;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

public class DirAdapter  extends RecyclerView.Adapter<DirAdapter.DirViewHolder> {

    private String TAG =  DiskAdapter.class.getSimpleName();

    /**
     * Supplied by the owner; it decides row layout and content for every holder this adapter
     * creates, binds or recycles.
     */
    public IDirViewHolder mDiskViewHolder;

    /**
     * Its order is the adapter position order; the same list instance is kept for the adapter's
     * lifetime and refilled in place by setData.
     */
    private List<DirItem> m_Items;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;
    private ICheckChangedListener mCheckChangedListener;


    public DirAdapter(IDirViewHolder diskViewHolder)
    {
        mDiskViewHolder = diskViewHolder;
        m_Items = new ArrayList<DirItem>();
    }

    public List<DirItem> getItems()
    {
        return m_Items;
    }

    /**
     * Marks every loaded item, folders and files alike, then asks the RecyclerView to rebind all
     * rows so the check boxes show the new state.
     */
    public  void  selectAll()
    {
        for(DirItem item: m_Items)
            item.isChecked = true;
        notifyDataSetChanged();
    }

    public  void  selectNone()
    {
        for(DirItem item: m_Items)
            item.isChecked = false;
        notifyDataSetChanged();
    }


    /**
     * Returns a new list of checked non-folder items in adapter order, empty when none is checked;
     * the DirItem objects in it are the adapter's own.
     */
    public List<DirItem>  getSelectedFiles()
    {
        List<DirItem> items =new ArrayList<DirItem>();
        for(DirItem item: m_Items)
        {
            if(item.isChecked == true && item.isDir == false)
                items.add(item);
        }
        return items;
    }

    /**
     * Same as getSelectedFiles but for checked folders; together the two lists hold every checked
     * item once.
     */
    public List<DirItem>  getSelectedDirs()
    {
        List<DirItem> items =new ArrayList<DirItem>();
        for(DirItem item: m_Items)
        {
            if(item.isChecked == true && item.isDir == true)
                items.add(item);
        }
        return items;
    }

    /**
     * Keeps input order and matches by exact getClass equality, so subclasses of the listed types
     * and any other objects are skipped silently, while a null element throws
     * NullPointerException.
     */
    public  List<DirItem>  toDirItems(Collection<?> objs )
    {
        List<DirItem> items =new ArrayList<DirItem>();
        for( Object obj: objs)
        {
            if(obj.getClass() == Dir.class)
                items.add(new DirItem((Dir) obj));
            if(obj.getClass() == File.class)
                items.add(new DirItem((File) obj));
            if(obj.getClass() == FileContent.class)
                items.add(new DirItem((FileContent) obj));
            if(obj.getClass() == DirShare.class)
                items.add(new DirItem((DirShare) obj));
            if(obj.getClass() == FileShare.class)
                items.add(new DirItem((FileShare) obj));
            if(obj.getClass() == DirLinkShare.class)
                items.add(new DirItem((DirLinkShare) obj));
            if(obj.getClass() == FileLinkShare.class)
                items.add(new DirItem((FileLinkShare) obj));
            if(obj.getClass() == Revision.class)
                items.add(new DirItem((Revision) obj));
        }
        return items;
    }


    /**
     * DirViewHolder is an inner class bound to this adapter instance, so the IDirViewHolder
     * callback builds holders through this method.
     */
    public DirViewHolder createHolder(View itemView)
    {
        return new DirViewHolder(itemView);
    }

    /**
     * Carries check marks across a reload by id: ids of checked old items are collected first,
     * then new items with those ids are checked. Example: old items 3 (checked) and 4, new items 4
     * and 3, leaves new item 3 checked; other new items keep their own flag. No refresh is
     * requested, so the caller must notify. Because the old list is cleared before copying,
     * targets must not be the list from getItems.
     */
    public  void  setData(List<DirItem> targets)
    {
        HashSet<Object> keys = new HashSet<Object>();
        for(DirItem item: m_Items)
        {
            if(item.isChecked == true)
                keys.add(item.id);
        }

        m_Items.clear();
        m_Items.addAll(targets);

        for(DirItem item: m_Items)
        {
            if(keys.contains(item.id) == true)
                item.isChecked = true;
        }
    }

    public  void  setData(List<DirItem> dirs, List<DirItem> files)
    {
         List<DirItem> targets =new  ArrayList<DirItem>();
        targets.addAll(dirs);
        targets.addAll(files);
        setData(targets);
    }

    // 创建新View，被LayoutManager所调用
    @Override
    public DirViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        Log.d(TAG, "onCreateViewHolder viewType" + viewType);

        return mDiskViewHolder.onCreateViewHolder(viewGroup,viewType);
    }



    @Override
    public void onViewRecycled(DirViewHolder holder) {
        super.onViewRecycled(holder);
        // Detaching the check listener here keeps the setChecked call in the next bindData from
        // firing the listener of the item this holder showed before.
        holder.reset();
        mDiskViewHolder.OnRecycleViewHolder(holder);
    }

    // 将数据与界面进行绑定的操作
    @Override
    public void onBindViewHolder(final DirViewHolder holder,final int position) {
        Log.d(TAG, "onBindViewHolder position" + position);
        // The callback binds first, so the click listeners set below replace any it put on
        // itemView.
        mDiskViewHolder.onBindViewHolder(holder, position);
        if (mOnItemClickListener != null) {
            // The position captured at this bind is what gets reported on click.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onItemClick(v, position);
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener(){
                @Override
                public boolean onLongClick(View v) {
                    mOnItemLongClickListener.onItemLongClick(v,position);
                    // Returning true consumes the press, so no normal click follows.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return m_Items.size();
    }

    /**
     * Returns the wrapped model object, not the DirItem; positions outside 0 to getItemCount()-1
     * throw IndexOutOfBoundsException.
     */
    public Object getItem(int position)
    {
        return m_Items.get(position).obj;
    }

    public DirItem getDirItem(int position)
    {
        return m_Items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnCheckChangedListener(ICheckChangedListener listener)
    {
        mCheckChangedListener  = listener;

    }

    public void setOnItemClickLongListener(OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }

    public enum ObjectType {
        Dir(0),
        File(1);
        // 定义私有变量
        private int value ;
        // 构造函数，枚举类型只能为私有
        private ObjectType( int value ) {
            this.value = value ;
        }
        public int getValue(){
            return  this.value ;
        }
    }

    public ObjectType getTypeByPosition(int position)
    {
        DirItem item =  getDirItem(position);
        return item.isDir?ObjectType.Dir:ObjectType.File;
    }


    /**
     * OnRecycleViewHolder is called after reset, when the holder has already lost its check
     * listener and hidden its transfer widgets.
     */
    public interface IDirViewHolder
    {

        DirViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType);

        void onBindViewHolder(final DirViewHolder holder,final int position);

        void OnRecycleViewHolder(final DirViewHolder holder);
    }


    // 自定义的ViewHolder，持有每个Item的的所有界面元素
    public class DirViewHolder extends RecyclerView.ViewHolder  {

        public final ImageView imageType;
        public final TextView txtName;
        public final TextView txtTime;
        public final TextView txtSize;
        public final CheckBox checkBox;
        public final NumberProgressBar mProgressWithText;
        public final ImageView imageIsDownView;
        public final Button btnTransferState;

        public Object tag;

        public DirViewHolder(View view) {
            super(view);
            // 获取子项目界面元素的id
             imageType = (ImageView) view.findViewById(R.id.imageView_control_file_image_type);
             txtName = (TextView) view.findViewById(R.id.textView_control_file_name);
             txtTime = (TextView) view.findViewById(R.id.textView_control_file_downloadTime);
             txtSize = (TextView) view.findViewById(R.id.textView_control_file_size);
             checkBox = (CheckBox) view.findViewById(R.id.check_file_choice);
             mProgressWithText = (NumberProgressBar) view.findViewById(R.id.file_download_progress);
             imageIsDownView = (ImageView) view.findViewById(R.id.imageView_control_file_IsDown);
             btnTransferState = (Button) view.findViewById(R.id.button_nd_file_transfer_state);

        }

        public void reset()
        {
            checkBox.setOnCheckedChangeListener(null);
            imageIsDownView.setVisibility(View.GONE);
            mProgressWithText.setVisibility(View.GONE);
            btnTransferState.setVisibility(View.GONE);
        }

        /**
         * Only non-share items get an icon here: folders the folder drawable, files one picked
         * from the title's extension; share items keep whatever icon the view already shows.
         */
        public  void  bindData(final DirItem item)
        {
            this.txtName.setText(item.title);
            if(item.isShareType ==false) {
                if (item.isDir == true)
                    this.imageType.setImageResource(R.drawable.disk_fileicon_folder150);
                else {

                    imageType.setImageResource(DiskUtil.getFileExtensionIcon(item.title));
                }
            }

            this.txtSize.setText(DiskUtil.getSizeString(item.size));
            this.txtTime.setText(DiskUtil.dateToString(item.modifyTime));
            // The saved state is applied before the new listener is attached, so restoring it
            // reports no change.
            this.checkBox.setChecked(item.isChecked);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b)
                {
                    // Every toggle recounts all checked items in the list instead of keeping
                    // running totals, so the counts stay right after selectAll, selectNone or
                    // setData changed flags directly.
                    item.isChecked = b;
                    int checkedDirCount = 0;
                    int checkedFileCount = 0;
                    int checkItemCount = 0;
                    for (DirItem tmp : m_Items)
                    {
                       if(tmp.isChecked )
                       {
                           checkItemCount++;
                           if(tmp.isDir )
                           {
                               checkedDirCount++;
                           }
                           else {
                               checkedFileCount++;
                           }
                       }
                    }

                    // True only when this toggle checked the item and it is the sole checked one.
                    // Example: checking a file with nothing else checked reports (0, 1, true);
                    // then checking a folder gives (1, 1, false); unchecking the file leaves one
                    // checked item yet reports (1, 0, false) because this item is now unchecked.
                    boolean isOnlyOneItem = item.isChecked == true && checkItemCount ==1;

                    if(mCheckChangedListener != null)
                    {
                        mCheckChangedListener.onCheckChanged(checkedDirCount, checkedFileCount,isOnlyOneItem);
                    }

                }
            });
        }
    }




    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    // 长按事件监听器的接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }


    /**
     * Receives the selection totals after each check box toggle on a bound row.
     */
    public interface ICheckChangedListener
    {
        void  onCheckChanged(int checkedDirCount,int checkedFileCount,boolean  isOnlyOneItem);
    }

}
