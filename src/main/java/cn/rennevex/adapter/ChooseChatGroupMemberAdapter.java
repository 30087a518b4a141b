/*
 * Lists the chat group members that can be chosen, each row showing a head image and a name. It
 * also acts as the section indexer for an alphabet sidebar. A click reports the row's current
 * position together with the contact's name, account and id to the registered callback.
 * getSections walks the items in order and starts a new section each time the sort letter changes.
 * While doing so it fills two maps, section to first position and position to section. The two
 * lookup methods read these maps, so they work only after getSections has run at least once.
 */
package cn.rennevex.adapter;

import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.model.ChooseChatGroupMemberInfo;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.widget.easyrecyclerviewsidebar.helper.EasyRecyclerSectionIndexer;
import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasyImageSection;
import cn.rennevex.widget.easyrecyclerviewsidebar.sections.EasySection;

import java.util.ArrayList;
import java.util.List;

public class ChooseChatGroupMemberAdapter extends RecyclerView.Adapter<ChooseChatGroupMemberAdapter.PersonViewHolder> implements EasyRecyclerSectionIndexer<EasySection> {

    private ArrayList<ChooseChatGroupMemberInfo> mGroups;

    private OnItemClickLitener mOnItemClickLitener;

    public ChooseChatGroupMemberAdapter(ArrayList<ChooseChatGroupMemberInfo> groups) {
        mGroups = groups;
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public PersonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without a parent, so its layout params are set by hand to full width
        // and content height.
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

        // A null list leaves the holder as it is.
        if (mGroups == null) {
            return;
        }

        // Rows without a contact are cleared and get no click listener.
        final Contact contact = mGroups.get(position).getContact();
        if (contact == null) {
            holder.iv_heade.setImageDrawable(null);
            holder.tv_userName.setText(null);
            holder.itemView.setOnClickListener(null);
            return;
        }

        // Loads the head image by contact id. The 96 is passed straight through to ImageUtility.
        ImageUtility.DisplayHeadImage(holder.iv_heade, contact.getId(), 96);
        holder.tv_userName.setText(contact.getName());

        // 如果设置了回调，则设置点击事件
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not when the row is bound, so
                    // it reflects the current layout even after items move.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos, contact.getName(),contact.getAccount(),contact.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return mGroups.size();
    }

    class PersonViewHolder extends RecyclerView.ViewHolder {

        ImageView iv_heade;
        TextView tv_userName;

        PersonViewHolder(View view) {
            super(view);
            iv_heade = (ImageView) view.findViewById(R.id.avatar_iv);
            tv_userName = (TextView) view.findViewById(R.id.group_count_tv);
        }
    }
    public interface OnItemClickLitener
    {
        void onItemClick(View view, int position,String text,String account,int id);
    }

    /**
     * Returns the item itself, not a copy. An out-of-range position throws from the list.
     */
    public ChooseChatGroupMemberInfo getItem(int position) {
        return mGroups.get(position);
    }


    private List<EasySection> easySections;
    /**
     * positionOfSection maps a section index to the first position in it. sectionOfPosition maps
     * every position to its section index. Both are rebuilt on each getSections call.
     */
    private SparseIntArray positionOfSection, sectionOfPosition;

    @Override
    public List<EasySection> getSections() {
        // Clears the cached sections so the result reflects only the current items.
        resetSectionCache();

        int countChatGroup = this.getItemCount();
        if (countChatGroup < 1)
            return easySections;

        for (int i = 0; i < countChatGroup; i++) {
            String firstLetter = getItem(i).getSortLetter();
            // Always points at the last section added, or at 0 while none exist.
            int section = easySections.size() == 0 ? 0 : easySections.size() - 1;

            // Once a section exists this branch always runs. It starts a new section when the last
            // one is an image section or has a different letter. For example, letters A, A, B give
            // sections [A, B], positionOfSection {0:0, 1:2} and sectionOfPosition {0:0, 1:0, 2:1}.
            if (section < easySections.size()) {
                if (easySections.get(section) instanceof EasyImageSection) {
                    easySections.add(new EasySection(firstLetter));
                    positionOfSection.put(++section, i);
                } else if (!easySections.get(section).letter.equals(firstLetter)) {
                    easySections.add(new EasySection(firstLetter));
                    positionOfSection.put(++section, i);
                }
            } else if (section == 0) {
                easySections.add(new EasySection(firstLetter));
                positionOfSection.put(section, i);
            }
            // Every position is recorded, including those that join an existing section.
            sectionOfPosition.put(i, section);

        }
        return easySections;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // SparseIntArray.get returns 0 for a section index that was never recorded.
        return positionOfSection.get(sectionIndex);
    }

    @Override
    public int getSectionForPosition(int position) {
        // A position not seen by the last getSections call maps to section 0.
        return sectionOfPosition.get(position);
    }

    /**
     * Creates the list and maps lazily and empties them, so repeated calls never pile up stale
     * entries.
     */
    private void resetSectionCache() {
        if (easySections == null) {
            easySections = new ArrayList<>();
        }

        if (easySections.size() > 0) {
            easySections.clear();
        }

        if (sectionOfPosition == null) {
            sectionOfPosition = new SparseIntArray();
        }
        if (sectionOfPosition.size() > 0) {
            sectionOfPosition.clear();
        }

        if (positionOfSection == null) {
            positionOfSection = new SparseIntArray();
        }

        if (positionOfSection.size() > 0) {
            positionOfSection.clear();
        }
    }
}
