/*
 * Lists contacts to choose for a discussion group, with the logged-in user removed. One
 * constructor takes contacts, the other takes contact ids and looks each one up through
 * ContactDao. Both constructors change the collection passed in. Rows show a head image and a
 * name, and a click gives the callback the current position and the contact's name.
 */
package cn.rennevex.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 选择谈论组人员
 */

public class ChooseDiscussionPersonAdapter extends RecyclerView.Adapter<ChooseDiscussionPersonAdapter.PersonViewHolder>{

    private ArrayList<Contact> m_Groups;

    private OnItemClickLitener mOnItemClickLitener;

    /**
     * The given list is kept and changed in place, so the caller's list loses the logged-in
     * contact too.
     */
    public ChooseDiscussionPersonAdapter(ArrayList<Contact> oGroups){
        m_Groups = oGroups;
        // ArrayList.remove(Object) drops only the first entry that equals the looked-up contact,
        // so it depends on Contact equality. If no entry matches, the list is left unchanged.
        m_Groups.remove(ContactDao.getContact(ClientConfigDao.LastLogonContactId.get()));    //把自己移除
    }

    public ChooseDiscussionPersonAdapter(List<Long> lstContactId){
        m_Groups = new ArrayList<Contact>();

        // A boxed Long is removed here, so this matches by value rather than by index, and it
        // changes the caller's list.
        lstContactId.remove(Long.valueOf(ClientConfigDao.LastLogonContactId.get())); //把自己移除
        Iterator iterator = lstContactId.iterator();
        while(iterator.hasNext()){
            // Each Long becomes an int by way of its decimal string, for example 42L gives "42"
            // and then 42. An id outside the int range throws NumberFormatException.
            m_Groups.add(ContactDao.getContact(Integer.valueOf(Integer.parseInt(String.valueOf(((Long) iterator.next()).longValue())))));
        }
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.choose_person_item, null);
        v.setLayoutParams(
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT)
        );
        return new PersonViewHolder(v);
    }

    @Override
    public void onBindViewHolder(PersonViewHolder holder, int position) {
        // The list is not checked for null entries, so a contact that the lookup did not find
        // cannot be bound here.
        final Contact contact = m_Groups.get(position); // 联系人Model

        ImageUtility.DisplayHeadImage(holder.iv_heade, contact.getId(), 640);
        holder.tv_userName.setText(contact.getName());
        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Taken when the click happens, so it matches the row's current place in the
                    // layout.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos, contact.getName());
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        return m_Groups.size();
    }

    public class PersonViewHolder extends RecyclerView.ViewHolder {

        public ImageView iv_heade;
        public TextView tv_userName;

        public PersonViewHolder(View view) {
            super(view);
            iv_heade = (ImageView) view.findViewById(R.id.avatar_iv);
            tv_userName = (TextView) view.findViewById(R.id.group_count_tv);
        }
    }
    public interface OnItemClickLitener
    {
        public void onItemClick(View view, int position, String text);
    }

}
