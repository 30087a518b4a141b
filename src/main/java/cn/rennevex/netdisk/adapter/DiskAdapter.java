/*
 * Shows one DirectoryInfo as a RecyclerView list with all subdirectories first and then all files,
 * mapping each adapter position to a type and to an index within the matching list.
 * getItemViewType turns a position into an ObjectType value, and RecyclerAdapterDelegate uses that
 * value to find the inner adapter that creates and binds the row. After type-specific binding, an
 * optional IBindViewHolder callback runs, then the click listeners are attached. Both constructors
 * run setData first, so the lists are non-null before any count or lookup.
 */
package cn.rennevex.netdisk.adapter;

import ND.DirectoryInfo;
import ND.File;
import ND.RevisionInfo;
import ND.SubDirInfo;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.netdisk.util.DiskUtil;

import java.util.ArrayList;

public class DiskAdapter extends RecyclerView.Adapter {

    private final String TAG =  DiskAdapter.class.getSimpleName();

    private RecyclerAdapterDelegate mAdapterDelegate;
    private DirectoryInfo mDirectory;
    private Context mContext;

    public IBindViewHolder mCallBindViewHolder;

    public DiskAdapter(Context context, DirectoryInfo dir) {
        initAdapter(context,dir);
    }


    public DiskAdapter(Context context, DirectoryInfo dir, IBindViewHolder c) {
        initAdapter(context,dir);
        mCallBindViewHolder = c;
    }

    /**
     * The two inner adapters are registered under the same integer codes getItemViewType returns,
     * which is how onCreateViewHolder finds them.
     */
    private void initAdapter(Context context, DirectoryInfo dir) {
        mContext = context;
        setData(dir);
        mAdapterDelegate = new RecyclerAdapterDelegate();
        mAdapterDelegate.Add(new DirAdapter(), ObjectType.Dir.getValue());
        mAdapterDelegate.Add(new FileAdapter(), ObjectType.File.getValue());

    }

    /**
     * Replaces missing subDirs or files lists with empty ones on the given object itself, so the
     * size sums never meet null; the RecyclerView is not notified here.
     */
    public void setData(DirectoryInfo targets)
    {
        mDirectory = targets;

        if(mDirectory.subDirs == null)
            mDirectory.subDirs = new ArrayList<>();

        if(mDirectory.files == null)
            mDirectory.files = new ArrayList<>();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        Log.d(TAG, "onCreateViewHolder viewType=" + viewType);

        return mAdapterDelegate.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        Log.d(TAG, "onBindViewHolder viewType=" + holder.getItemViewType() + " position=" + position);

        mAdapterDelegate.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return getTypeByPosition(position).getValue();
    }

    @Override
    public int getItemCount()
    {
        // With 3 subdirectories and 2 files this is 5: positions 0 to 2 are folders and 3 to 4 are
        // files.
        return mDirectory.subDirs.size() + mDirectory.files.size();
    }

    /*
     * get object by position
     */
    public Object getItem(int position)
    {
        // Yields a SubDirInfo for folder positions and a File for the rest; positions at or past
        // getItemCount throw from the list lookup.
        ObjectType type = getTypeByPosition(position);

        Object obj =null;

            switch (type)
        {
            case Dir:
                obj = mDirectory.subDirs.get(GetObjectPosition(position));
                break;
            case File:
                obj = mDirectory.files.get(GetObjectPosition(position));
                break;
        }
        return obj;
    }

    /*
    * position  定位的 item 是dir 还是file
    */
    public ObjectType getTypeByPosition(int position)
    {
        // Any position at or past the folder count is treated as a file, without checking it
        // against the file count.
        if(position >= mDirectory.subDirs.size())
            return ObjectType.File;
        else
            return ObjectType.Dir;
    }

    int GetObjectPosition(int position)
    {
        // With 3 subdirectories, position 5 maps to files index 2 and position 1 to subDirs index
        // 1.
        return  position >= mDirectory.subDirs.size()? position - mDirectory.subDirs.size() :position;
    }

    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void setOnItemClickLongListener(OnItemLongClickListener listener)
    {
        mOnItemLongClickListener = listener;
    }


    /**
     * Stores the per-type adapters in a sparse array keyed by ObjectType value and routes creation
     * by view type and binding by position.
     */
    class RecyclerAdapterDelegate {


        private SparseArrayCompat<IRecyclerAdapter> mAdapters;
        public RecyclerAdapterDelegate()
        {
            mAdapters = new SparseArrayCompat<>();
        }

        public void Add(IRecyclerAdapter adapter,int key)
        {
            mAdapters.put(key, adapter);
        }

        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

            // Only keys 0 and 1 are registered; any other viewType finds no adapter and fails with
            // NullPointerException.
            return mAdapters.get(viewType).onCreateViewHolder(viewGroup, viewType);
        }

        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ObjectType type = getTypeByPosition(position);

            mAdapters.get(type.getValue()).onBindViewHolder(holder, position);

            // Runs after the type adapter, so the owner's callback can adjust or overwrite what it
            // bound.
            if(mCallBindViewHolder != null)
            {
                mCallBindViewHolder.onBindViewHolder(holder,position);
            }

            if (mOnItemClickListener != null) {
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
                        // Consumes the long press so no normal click is also delivered.
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Dir 0 and File 1 serve both as row view types and as keys into the delegate's sparse array.
     */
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

    public interface IRecyclerAdapter
    {
        RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType);
        void onBindViewHolder(RecyclerView.ViewHolder holder,int position);
    }

    /**
     * Folder rows show the name and a folder drawable set as the icon's background, loaded through
     * the activity returned by DiskUtil.GetCurrentActivity.
     */
    class DirAdapter implements IRecyclerAdapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            return new DirViewHolder(LayoutInflater
                            .from(mContext)
                            .inflate(
                                    R.layout.nd_control_item_file,
                                    parent,
                                    false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,int position) {
            DirViewHolder dirViewHolder = (DirViewHolder) holder;

            SubDirInfo dirInfo = (SubDirInfo) getItem(position);

            dirViewHolder.tv.setText(dirInfo.name);

            dirViewHolder.imageView.setBackground(DiskUtil.GetCurrentActivity().getResources().getDrawable(R.drawable.disk_fileicon_folder150));

        }

        class DirViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView tv;

            public DirViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView_control_file_image_type);
                tv = itemView.findViewById(R.id.textView_control_file_name);
            }
        }
    }


    /**
     * Uses the same row layout as folders but shows only a name.
     */
    class FileAdapter implements IRecyclerAdapter
    {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


            return new FileViewHolder(LayoutInflater
                                            .from(mContext)
                                            .inflate(
                                                    R.layout.nd_control_item_file,
                                                    parent,
                                                    false));
        }



        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {


            FileViewHolder fileViewHolder = (FileViewHolder) holder;

            File fileInfo =(File) getItem(position);
            // The shown name comes from the last revision; a file with an empty revisions list
            // gives index -1 and throws IndexOutOfBoundsException, so each file needs at least one
            // revision.
            RevisionInfo rev = fileInfo.revisions.get(fileInfo.revisions.size()- 1);
            fileViewHolder.tv.setText(rev.name);
        }

        class FileViewHolder extends RecyclerView.ViewHolder {

            ImageView imageView;
            TextView tv;

            public FileViewHolder(View itemView) {
                super(itemView);
                imageView = itemView.findViewById(R.id.imageView_control_file_image_type);
                tv = itemView.findViewById(R.id.textView_control_file_name);
            }
        }
    }


    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Optional owner hook, called after each row's type-specific binding.
     */
    public interface IBindViewHolder
    {
        void  onBindViewHolder(final RecyclerView.ViewHolder holder,final int position);
    }

    // 长按事件监听器的接口
    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int postiton);
    }
}
