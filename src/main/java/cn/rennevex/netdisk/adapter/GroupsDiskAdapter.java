/*
 * Lists group conversations by display name together with each group's used disk space, fetched
 * from the disk server the first time a group is shown. Sizes are cached per conversation id in a
 * static map shared by every instance, so a fetched size is shown at once by later binds and other
 * adapters. A row whose size is not cached starts an asynchronous usage request, and the callback
 * updates the row only if its holder still shows the same group.
 */
package cn.rennevex.netdisk.adapter;

import ND.QueryUsageResponse;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.im.ImConversation;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.util.DiskUtil;

import im.ResponseType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class GroupsDiskAdapter extends RecyclerView.Adapter<GroupsDiskAdapter.ItemViewHolder> implements View.OnClickListener
{

    /**
     * Static caches keyed by conversation id; ConcurrentHashMap allows access from several threads
     * without extra locking and takes neither null keys nor null values.
     */
    public static  ConcurrentHashMap<String,Long> sGroupDiskSizeDatas = new ConcurrentHashMap<>();
    public static  ConcurrentHashMap<String, ImConversation> sGroupConversationDatas = new ConcurrentHashMap<>();
    private OnItemClickListener mOnItemClickListener = null;
    private List<ImConversation> mGroups = new ArrayList<>();

    /**
     * Holds the caller's list itself, not a copy, so later changes to it appear at the next bind
     * or count.
     */
    public GroupsDiskAdapter(final List<ImConversation> groups)
    {
        this.mGroups = groups;
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.nd_control_file, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder holder, final int position)
    {
        if (mOnItemClickListener != null)
        {
            holder.itemView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        mOnItemClickListener.onItemClick(v, position);
                    }
                });
        }

         ImConversation tempConersation = mGroups.get(position);
        // A null entry returns early, leaving the rest of the row as the recycled holder last
        // showed it.
        if (null == tempConersation) {
            return;
        }
        //图标暂时用默认图片

        holder.mGroupName.setText(tempConersation.DisplayName);

        if (sGroupDiskSizeDatas == null) {
            sGroupDiskSizeDatas = new ConcurrentHashMap<>();
        }
        // Only ids without a cached size send a usage request. The callback writes to the holder
        // captured at this bind only while it is still bound to the same id.
        holder.mGroupDiskSize.setTag(tempConersation.Id);
        if (sGroupDiskSizeDatas.get(tempConersation.Id) == null) {
            // Cleared first so a recycled row does not show another group's size while the request
            // is pending.
            holder.mGroupDiskSize.setText("");
            DiskServerHelper.getInstance().getUsageRequest(tempConersation.Id, new DiskServerSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType type, Object obj) {
                    if(type == ResponseType.Success){
                        QueryUsageResponse r = (QueryUsageResponse) obj;
                        // The size is cached even when the row has since moved to another group,
                        // so the next bind of this group needs no request.
                        sGroupDiskSizeDatas.put(tempConersation.Id,r.getUsedSize());
                    }else {
                        if(tempConersation != null
                                && sGroupDiskSizeDatas != null){
                            // ConcurrentHashMap does not accept null values
                            sGroupDiskSizeDatas.remove(tempConersation.Id);
                        }
                    }
                    // The text changes only when a size is cached. After a failure the row stays
                    // blank.
                    if(tempConersation != null && tempConersation.Id.equals(holder.mGroupDiskSize.getTag())){
                        Long usedSize = sGroupDiskSizeDatas.get(tempConersation.Id);
                        if(usedSize != null){
                            holder.mGroupDiskSize.setText(DiskUtil.getSizeString(usedSize.longValue()));
                        }
                    }

                }
            });
        } else {
            // Cache hit: formatted straight from the stored value, with no request.
            holder.mGroupDiskSize.setText(DiskUtil.getSizeString(sGroupDiskSizeDatas.get(tempConersation.Id).longValue()));
        }
    }


    @Override
    public int getItemCount()
    {
        return mGroups.size();
    }

    @Override
    public void onClick(View v)
    {
        // Expects the clicked view's tag to be an Integer position; a null tag throws
        // NullPointerException and another type ClassCastException.
        if (mOnItemClickListener != null)
        {
            //注意这里使用getTag方法获取position
            mOnItemClickListener.onItemClick(v, (int) v.getTag());
        }
    }
    /**
     * 创建ViewHolder
     */
    class ItemViewHolder extends RecyclerView.ViewHolder
    {
        final ImageView  imageType;
        final TextView  mGroupName;
        final TextView  mGroupDiskSize;

        ItemViewHolder(View itemView)
        {
            super(itemView);
            imageType=itemView.findViewById(R.id.imageView_control_file_image_type);
            mGroupName=itemView.findViewById(R.id.textView_control_file_name);
            mGroupDiskSize = (TextView) itemView.findViewById(R.id.tv_item_info);


        }
    }

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        this.mOnItemClickListener = listener;
    }

    /**
     * Swaps the list reference without notifying the RecyclerView, so the caller must refresh it.
     */
    public void setData(List<ImConversation> imConversationgroups){
        this.mGroups = imConversationgroups;
    }
}
