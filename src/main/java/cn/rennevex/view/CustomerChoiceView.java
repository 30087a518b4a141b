/*
 * Lets the user pick customers, one or many, from a letter-grouped list with search, a letter side
 * bar and a field for the conversation name. Init builds these parts and calls Refresh, which
 * loads all customers or a search result into contacts. Refresh then sorts them by upper-cased
 * full spelling and installs an AlphaSortAdapter whose rows come from getCellView. Selected ids
 * live in m_Participants, which is the caller's own list when one was passed, and row taps add or
 * remove ids and update the title count. The title's right button pops the view and returns the
 * typed name and the ids through the callback.
 */
package cn.rennevex.view;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.AlphaSortAdapter;
import cn.rennevex.control.AlphaSideBar;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.SearchControlView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.Contact;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CustomerChoiceView extends NavigationView {

    AlphaSortAdapter m_Adapter;
    ListView m_ListView;
    SearchControlView m_SearchView;
    /**
     * Holds the name field's latest text; stays null if the field is never edited.
     */
    String m_ConversationName;
    private AlphaSideBar alphaSideBar;
    private TextView textDialog;
    private ISelectedCallback callback;
    /**
     * Is the caller's list when one is passed, so selections change that list directly.
     */
    List<Long> m_Participants;
    /**
     * Sorted by upper-cased full spelling; the section lookups below rely on that order.
     */
    ArrayList<Contact> contacts;
    public boolean isSearch;

    /**
     * true allows many selections; false keeps exactly one by clearing the list before each pick.
     */
    private boolean m_IsChoiceIsMore = true;

    public CustomerChoiceView(boolean isMore, List<Long> sourceParticipants, ISelectedCallback callback) {
        super(Util.getContext());
        this.callback = callback;
        // A null list becomes an empty one, so later contains and add calls never meet null.
        if (sourceParticipants == null) {
            this.m_Participants = new ArrayList<Long>();
        } else {
            this.m_Participants = sourceParticipants;
        }
        this.m_IsChoiceIsMore = isMore;
        Init();
    }

    public CustomerChoiceView(boolean isMore, ISelectedCallback selectedCallback) {
        this(isMore, new ArrayList<Long>(), selectedCallback);
    }

    private void Init() {
        LinearLayout view = (LinearLayout) Inflate(R.layout.main_customer);
        addView(view);
        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });
        m_SearchView.SetHint(ServerConfig.EcmSearchCustomer.get());
        view.addView(m_SearchView, 0);

        EditText editText = (EditText) findViewById(R.id.editText_conversation_name);
        // Only afterTextChanged stores a value; the other two callbacks are required by
        // TextWatcher and do nothing.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                m_ConversationName = editable.toString();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        alphaSideBar = (AlphaSideBar) findViewById(R.id.sideBar);
        textDialog = (TextView) findViewById(R.id.dialog);
        alphaSideBar.setTextView(textDialog);
        //设置右侧触摸监听
        alphaSideBar.setOnTouchingLetterChangedListener(new AlphaSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // -1 means no contact starts with the touched letter, so the list stays where it
                // is.
                if (position != -1) {
                    m_ListView.setSelection(position);
                }

            }
        });

        m_ListView = (ListView) findViewById(R.id.listView_customer);
        m_ListView.setDivider(null);
        m_ListView.setDividerHeight(0);
        Refresh();
    }

    @Override
    public void Refresh() {
        String filter = m_SearchView.getText().toString().trim();
        if (filter.length() == 0) {
            isSearch = false;
            // Customers are screened by SafeManager and then sorted before the adapter is built,
            // because the header and jump logic assume sorted order.
            contacts = SafeManager.getContactBySafeLevel(ContactDao.getCustomers());
            Collections.sort(contacts, new CustomComparator());
            m_Adapter = new AlphaSortAdapter<Contact>(contacts, new AlphaSortAdapter.IGetView<Contact>() {
                @Override
                public View getView(Contact source, int position, View cellView) {
                    return getCellView(position, cellView);
                }
            });
            m_ListView.setAdapter(m_Adapter);
        } else {
            SearchAll(filter);
        }
        // Runs on every refresh, searches included, so the title and its button are always set up.
        UpdateSelectCount();
    }

    public void UpdateSelectCount() {
        // For example, three selected ids give the title 已选3人.
        UpdateTitle(String.format("已选%d人", m_Participants.size()));
    }

    public View getCellView(final int position, View cellView) {

        final Contact contact = (Contact) m_Adapter.getItem(position);
        // The cast to long makes boxing yield a Long, which matches the Long entries in
        // m_Participants; an Integer would never be equal to them.
        final Long contactId = (long) contact.getId();
        // Recycled rows are reused, so every field below is reset to keep a previous contact's
        // state from showing.
        if (cellView == null) {
            cellView = Inflate(R.layout.listviewitem_contact_choice, null);
        }
        RoundedImageView imgHead = (RoundedImageView) cellView.findViewById(R.id.imageView_avaya_choice);
        ImageUtility.DisplayHeadImage(imgHead, contact.getId(), 64);

        TextView tvGroupTitle = (TextView) cellView.findViewById(R.id.textview_grouptitle_choice);
        // A header letter shows only on the first row of its letter. With sorted spellings AN,
        // BAI, BO, row 1 shows B, while row 2 finds its first B at index 1 and hides its header.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            tvGroupTitle.setVisibility(View.VISIBLE);
            tvGroupTitle.setText(contact.getFullSpell().toUpperCase().substring(0, 1));
        } else {
            tvGroupTitle.setVisibility(View.GONE);
        }

        TextView textView = (TextView) cellView.findViewById(R.id.TextView_name_choice);
        textView.setText(contact.getName());

        CheckBox checkbox = (CheckBox) cellView.findViewById(R.id.checkbox_content_choice);

        // The 20dp square size and 28dp right margin are applied again on each bind.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.getDipPx(20f), Util.getDipPx(20f));
        params.setMargins(0, 0, Util.getDipPx(28f), 0);
        checkbox.setLayoutParams(params);

        LinearLayout listContainer = (LinearLayout) cellView.findViewById(R.id.list_container_choice);
        // Cleared first because the row may be recycled from a checked contact, then checked only
        // if this id is selected.
        checkbox.setChecked(false);
        if (IsContactSelected(contactId)) {
            checkbox.setChecked(true);
        }
        listContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cbContent = (CheckBox) v.findViewById(R.id.checkbox_content_choice);
                // Multi mode toggles this id; checking for the id before remove leaves the list
                // unchanged when the id is absent.
                if (m_IsChoiceIsMore) {
                    if (cbContent.isChecked()) {
                        cbContent.setChecked(false);
                        if (IsContactSelected(contactId)) {
                            m_Participants.remove(contactId);
                        }
                    } else {
                        cbContent.setChecked(true);
                        m_Participants.add(contactId);
                    }
                    UpdateSelectCount();
                } else {
                    //  清空其他全部勾选
                    ClearAllCheckBox();
                    // ClearAllCheckBox has emptied the list, so single mode ends with exactly this
                    // one id selected.
                    cbContent.setChecked(true);
                    m_Participants.add(contactId);
                    UpdateSelectCount();
                }
            }
        });
        return cellView;
    }

    boolean IsContactSelected(long contactId) {
        // A linear contains on the list, using Long equality after the argument is boxed.
        return m_Participants.contains(contactId);
    }

    private void SearchAll(String filter) {
        isSearch = true;
        //判断filter是否为数字
        if (filter.matches("^[0-9]*$")) {
            // A digits-only filter is looked up as a phone number and anything else goes to the
            // general filter. Both results are screened by SafeManager, like the full list.
            contacts = SafeManager.getContactBySafeLevel(ContactDao.getContactsByPhoneNumber(filter, "3", true));
        } else {
            contacts = SafeManager.getContactBySafeLevel(ContactDao.getContactsByFilter(filter, "3", true));
        }
        Collections.sort(contacts, new CustomComparator());
        m_Adapter = new AlphaSortAdapter<Contact>(contacts, new AlphaSortAdapter.IGetView<Contact>() {
            @Override
            public View getView(Contact source, int position, View cellView) {
                return CustomerChoiceView.this.getCellView(position, cellView);
            }
        });
        m_ListView.setAdapter(m_Adapter);
    }

    public int getPositionForSection(int section) {
        // Scans for the first contact whose upper-cased spelling starts with the given char code
        // and returns -1 when none does. Sorted contacts make that first match the start of the
        // group.
        for (int i = 0; i < contacts.size(); i++) {
            String sortStr = contacts.get(i).getFullSpell().toUpperCase();
            char firstChar = sortStr.charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public int getSectionForPosition(int position) {
        // Returns the first letter as its char code, the same form getPositionForSection compares
        // against.
        return contacts.get(position).getFullSpell().toUpperCase().charAt(0);
    }

    @Override
    public void UpdateTitle(String title) {
        super.UpdateTitle(title);
        Button button = (Button) findViewById(R.id.button_mm_title_right);
        button.setVisibility(View.VISIBLE);
        // The listener is replaced on each title update, so the last one set is the one that runs.
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this view, then reports the selection with the name typed in the name field.
                Pop();
                callback.OnSelected(m_ConversationName, m_Participants);
            }
        });
    }

    public void ClearAllCheckBox() {
        // Only rows attached to the ListView are unchecked here; off-screen rows show the cleared
        // state when rebound, because m_Participants is emptied below.
        for (int i = 0; i < m_ListView.getChildCount(); i++) {
            View view = m_ListView.getChildAt(i);
            CheckBox cbContent = (CheckBox) view.findViewById(R.id.checkbox_content_choice);
            if (cbContent != null && cbContent.isChecked()) {
                cbContent.setChecked(false);
            }
        }
        m_Participants.clear();
    }


    public interface ISelectedCallback {
        void OnSelected(String name, List<Long> participants);
    }

    static class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact obj1, Contact obj2) {
            String o1_spell = obj1.getFullSpell();
            String o2_spell = obj2.getFullSpell();
            // Upper-casing both spellings makes the order case-insensitive; compareTo then orders
            // by UTF-16 code units.
            return o1_spell.toUpperCase().compareTo(o2_spell.toUpperCase());
        }
    }
}
