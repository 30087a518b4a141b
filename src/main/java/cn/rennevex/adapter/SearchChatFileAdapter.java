/*
 * Feeds chat-file search results into a recycler list with two kinds of row, month tags and file
 * messages. Each item reports its own type, which picks the view holder, and file rows get the
 * message view given at construction.
 */
package cn.rennevex.adapter;

import android.content.Context;
import android.view.ViewGroup;

import cn.rennevex.model.SearchChatFileInfo;
import cn.rennevex.view.MessageView;
import cn.rennevex.viewholder.SearchChatFileTagViewHolder;
import cn.rennevex.viewholder.SearchChatFileViewHolder;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;
import cn.rennevex.widget.recyclerview.adapter.RecyclerArrayAdapter;

import java.security.InvalidParameterException;

public class SearchChatFileAdapter  extends RecyclerArrayAdapter<SearchChatFileInfo> {

    /**
     * Handed to every file-row holder this adapter creates.
     */
    private MessageView mMessageView;

    public SearchChatFileAdapter(Context context, MessageView v) {
        super(context);
        mMessageView = v;
    }

    @Override
    public int getViewType(int position) {
        // The type comes from the item itself, so the data and not the position decides which
        // holder is built.
        return getItem(position).getItemType();
    }

    @Override
    public BaseViewHolder OnCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder holder;

        // TYPE_YEARMONTHTAG is a tag row and TYPE_IMMESSAGE is a file row. Any other type throws,
        // so items must report only one of these two.
        if(viewType == SearchChatFileInfo.TYPE_YEARMONTHTAG) {
            holder = new SearchChatFileTagViewHolder(parent);
        } else if(viewType == SearchChatFileInfo.TYPE_IMMESSAGE) {
            holder = new SearchChatFileViewHolder(parent, mMessageView);
        } else {
            throw new InvalidParameterException();
        }

        return holder;
    }
}
