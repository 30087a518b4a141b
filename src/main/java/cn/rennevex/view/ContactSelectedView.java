/*
 * Lists the participants chosen for a conversation, lets the user drop any of them, and hands off
 * to OrganizationChoiceView to pick the final set. The constructor copies the incoming ids, minus
 * the logged-on user, into m_Participants, which every row and handler shares. Refresh rebuilds
 * the adapter from that list, and each remove checkbox changes it and calls Refresh again. When
 * pushed with nobody in the list, OnPush goes straight to the choice view; otherwise the title's
 * add button does so. On both paths the chosen ids come back with the logged-on user re-added and
 * sorted, and are passed to the callback.
 */
package cn.rennevex.view;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ContactSelectedView extends NavigationView {

    /**
     * May be null; both selection handlers check for null before calling it.
     */
    private final ISelectedCallback callback;
    ListView m_ListView;
    NavigationController m_Controller;
    /**
     * Holds no copy of the logged-on user's id until a selection completes, which is when that id
     * is added back.
     */
    private List<Long> m_Participants;

    public ContactSelectedView(List<Long> participants, ISelectedCallback callback) {
        super(Util.getContext());
        this.callback = callback;
        InitParticipants(participants);
        Init();
    }

    /**
     * Used when the list is empty: it pushes the choice view and pops this one, so going back
     * skips the empty list.
     */
    private void SkipGoView() {
        OrganizationChoiceView view = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, false, m_Participants, new OrganizationChoiceView.ISelectedCallback() {
            @Override
            public void OnSelected(List<Long> participants) {
                // Adopts the choice view's list as its own, so the add and the sort below change
                // that same list.
                m_Participants = participants;
                final boolean isContain = m_Participants.contains((long) ClientConfigDao.LastLogonContactId.get());
                if (!isContain) {
                    // The logged-on user is always in the result, e.g. choosing ids [9, 3] with
                    // own id 5 gives [3, 5, 9] after the sort.
                    m_Participants.add((long) ClientConfigDao.LastLogonContactId.get());
                }
                Collections.sort(m_Participants);
                if (callback != null) {
                    callback.Selected(m_Participants);
                }
            }
        });
        // Push runs first and this view then pops itself; m_Controller must already be set, which
        // OnPush does before calling here.
        m_Controller.Push(view, "选择人员");
        Pop();
    }

    private void InitParticipants(List<Long> participants) {
        m_Participants = new ArrayList<Long>();
        for (Long id : participants) {
            // Compares primitive long values, so every occurrence of the own id is dropped,
            // duplicates included.
            if (id.longValue() != ClientConfigDao.LastLogonContactId.get()) {
                m_Participants.add(id);
            }
        }
    }

    private void Init() {
        View vew = Inflate(R.layout.main_contact_selected);
        addView(vew);
        m_ListView = (ListView) findViewById(R.id.ListView_Contact);
        // A null divider with zero height leaves the rows flush against each other.
        m_ListView.setDivider(null);
        m_ListView.setDividerHeight(0);
        Refresh();
    }

    @Override
    public void Refresh() {
        CommonTableAdapter adapter = new CommonTableAdapter<Long>(m_Participants, new CommonTableAdapter.IGetView<Long>() {
            @Override
            public View getView(final Long source, CellPosition position, View cellView) {
                // Each id is resolved to a Contact again on every bind.
                final Contact contact = ContactDao.getContact(source.intValue());
                View view = cellView;
                // Reuses the recycled row when the list supplies one, and inflates a new one only
                // otherwise.
                if (view == null) {
                    view = Inflate(R.layout.listviewitem_contact_selected, null);
                }
                final ImageView imgHead = (ImageView) view.findViewById(R.id.imageView_avaya_selected);
                ImageUtility.DisplayHeadImage(imgHead, contact.getId(), 96);
                TextView textView = (TextView) view.findViewById(R.id.TextView_name_choice);
                textView.setText(contact.getName());
                // Tapping the avatar opens the contact's details by account, apart from removal.
                imgHead.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtil.startContactDetailView(contact.getAccount());
                    }
                });
                CheckBox checkBoxRemove = (CheckBox) view.findViewById(R.id.checkbox_content_choice);
                checkBoxRemove.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Because source is a boxed Long, remove(Object) drops the first equal id
                        // rather than an index; Refresh then rebuilds the adapter so the row goes
                        // away.
                        m_Participants.remove(source);
                        Refresh();
                    }
                });
                return view;
            }
        });
        m_ListView.setAdapter(adapter);
    }

    @Override
    public void UpdateTitle(String title) {
        // Sets the add-contact icon and shows the button whenever the title changes; its click
        // handler is attached separately in OnPush.
        ImageButton rightButton = (ImageButton) findViewById(R.id.imageButton_title_right);
        rightButton.setImageResource(R.drawable.mm_title_btn_add_contact_normal);
        rightButton.setVisibility(View.VISIBLE);
        super.UpdateTitle(title);
    }

    @Override
    protected void OnPush(NavigationController controller) {
        m_Controller = controller;
        // With an empty list this returns before wiring the add button and before the base OnPush
        // call, going straight to selection.
        if (m_Participants.size() == 0) {
            SkipGoView();
            return;
        }
        ImageButton rightButton = (ImageButton) findViewById(R.id.imageButton_title_right);
        rightButton.setImageResource(R.drawable.mm_title_btn_add_contact_normal);
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the current list, so the choice view opens with these people already
                // selected.
                OrganizationChoiceView view = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, false, m_Participants, new OrganizationChoiceView.ISelectedCallback() {
                    @Override
                    public void OnSelected(List<Long> participants) {
                        m_Participants = participants;
                        final boolean isContain = m_Participants.contains((long) ClientConfigDao.LastLogonContactId.get());
                        if (!isContain) {
                            m_Participants.add((long) ClientConfigDao.LastLogonContactId.get());
                        }
                        Collections.sort(m_Participants);
                        if (callback != null) {
                            callback.Selected(m_Participants);
                        }
                    }
                });
                m_Controller.Push(view, "选择人员");
                Pop();
            }
        });
        // Called last, after the button handler is set.
        super.OnPush(controller);
    }

    public interface ISelectedCallback {
        void Selected(List<Long> participants);
    }
}
