/*
 * Supplies sticky headers for a list of chat group members. Each position's header id is the first
 * character of its sort letter, and each header view is a TextView showing that item's sort
 * letter. Positions with no usable letter all get id 0.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.model.ChooseChatGroupMemberInfo;
import cn.rennevex.widget.recyclerview.decoration.StickyHeaderDecoration;

import java.util.List;

public class GroupMemberStickyHeaderAdapter implements StickyHeaderDecoration.IStickyHeaderAdapter<GroupMemberStickyHeaderAdapter.HeaderHolder> {

    private LayoutInflater mInflater;
    List<ChooseChatGroupMemberInfo> mData;

    public GroupMemberStickyHeaderAdapter(Context context, List<ChooseChatGroupMemberInfo> list) {
        this.mInflater = LayoutInflater.from(context);
        mData = list;
    }

    @Override
    public long getHeaderId(int position) {

        // Missing data, out-of-range positions, and null or empty sort letters all map to id 0.
        if (mData == null) return 0;

        if (position < 0 || position >= mData.size()) {
            return 0;
        }

        String sortLetter = mData.get(position).getSortLetter();
        if (sortLetter == null || sortLetter.isEmpty()) {
            return 0;
        }
        // The char widens to its code value as the id, so a letter 'A' gives 65.
        return sortLetter.charAt(0);
    }

    @Override
    public HeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        View view = mInflater.inflate(R.layout.sticky_header_item, parent, false);
        return new HeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderHolder viewholder, int position) {

        // Binding is skipped when the data, the item or its letter is null, which leaves whatever
        // text the header view already had.
        if (mData == null || mData.get(position) == null || mData.get(position).getSortLetter() == null) return;
        viewholder.header.setText(mData.get(position).getSortLetter());
    }

    class HeaderHolder extends RecyclerView.ViewHolder {
        public TextView header;

        public HeaderHolder(View itemView) {
            super(itemView);
            // The root of the inflated sticky_header_item is cast directly, so that layout's root
            // must be a TextView.
            this.header = (TextView) itemView;
        }
    }
}
