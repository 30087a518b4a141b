/*
 * Shows a list of conversations with one row each: a name and a head image. Row views are reused
 * through a holder kept in each view's tag. The list is held by reference and can be swapped with
 * serFavoriteList. The row name comes from DisplayName or UsersName, chosen by isNoTitle.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.im.ImConversation;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class ServerFavoriteChatAdapter extends BaseAdapter {

    ArrayList<ImConversation> m_FavoriteChatList;
    private LayoutInflater m_Inflater;

    public ServerFavoriteChatAdapter(ArrayList<ImConversation> chatArrayList) {
        // The list is kept by reference, not copied, so the caller's later changes show up here.
        m_FavoriteChatList = chatArrayList;
        // The inflater comes from the context that Util returns, not from the parent view.
        m_Inflater = LayoutInflater.from(Util.getContext());
    }

    /**
     * Only replaces the reference and does not call notifyDataSetChanged, so the caller must
     * trigger the refresh.
     */
    public void serFavoriteList(ArrayList<ImConversation> chatArrayList) {
        m_FavoriteChatList = chatArrayList;
    }

    @Override
    public int getCount() {
        return m_FavoriteChatList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_FavoriteChatList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Item item;
        // A row is inflated only when there is no view to recycle. Storing the holder as the tag
        // lets recycled rows skip findViewById.
        if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.listviewitem_service_favorite, null);
            item = new Item();
            item.textView = (TextView) convertView.findViewById(R.id.textview_favorite_name);
            item.roundedImageView = (ImageView) convertView.findViewById(R.id.imageView_favorite_avaya);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }

        ImConversation currentChat = m_FavoriteChatList.get(position);
        if(currentChat.isNoTitle()) {
            item.textView.setText(currentChat.DisplayName);
        } else {
            item.textView.setText(currentChat.UsersName);
        }

        // The head image is chosen from the conversation id together with its participants.
        ImageUtility.DisplayHeadImage(item.roundedImageView, currentChat.Id, currentChat.GetParticipants());

        return convertView;
    }

    /**
     * Caches the two child views of one row.
     */
    private class Item {
        private TextView textView;
        private ImageView roundedImageView;
    }

}
