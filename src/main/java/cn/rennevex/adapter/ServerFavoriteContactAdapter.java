/*
 * Shows a list of contacts, one row each with the contact's name and head image. Row views are
 * reused through a holder kept in each view's tag. The list is held by reference and can be
 * replaced with serFavoriteList.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class ServerFavoriteContactAdapter extends BaseAdapter {

    /**
     * Kept by reference, so changes made by the caller after construction show up here.
     */
    ArrayList<Contact> m_FavoriteContactList;
    private LayoutInflater m_Inflater;

    public ServerFavoriteContactAdapter(ArrayList<Contact> contactArrayList) {
        m_FavoriteContactList = contactArrayList;
        m_Inflater = LayoutInflater.from(Util.getContext());
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so the caller must trigger
     * the refresh.
     */
    public void serFavoriteList(ArrayList<Contact> contactArrayList) {
        m_FavoriteContactList = contactArrayList;
    }

    @Override
    public int getCount() {
        return m_FavoriteContactList.size();
    }

    @Override
    public Object getItem(int position) {
        return m_FavoriteContactList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Item item;
        // A row is inflated only when no view is recycled, and the holder in the tag spares later
        // lookups.
        if (convertView == null) {
            convertView = m_Inflater.inflate(R.layout.listviewitem_service_favorite, null);
            item = new Item();
            item.textView = (TextView) convertView.findViewById(R.id.textview_favorite_name);
            item.roundedImageView = (ImageView) convertView.findViewById(R.id.imageView_favorite_avaya);
            convertView.setTag(item);
        } else {
            item = (Item) convertView.getTag();
        }

        item.textView.setText(m_FavoriteContactList.get(position).getName());

        // The head image is keyed by contact id, and the same fixed value 96 is passed for every
        // row.
        ImageUtility.DisplayHeadImage(item.roundedImageView, m_FavoriteContactList.get(position).getId(), 96);

        return convertView;
    }

    /**
     * Holds the name text and image views of one row.
     */
    private class Item {
        private TextView textView;
        private ImageView roundedImageView;
    }

}
