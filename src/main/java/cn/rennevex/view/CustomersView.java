/*
 * Lists customers sorted by the uppercase full spelling of their names, with a letter header above
 * the first row of each initial and a side bar that jumps to a letter. Refresh runs when the view
 * is built and on every change to the search text. Empty text loads all customers, and any other
 * text goes to SearchAll. Either path filters by safety level, sorts, and replaces both the
 * contacts field and the adapter, so the section lookups stay indexed in step with the adapter.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CustomersView extends NavigationView {
    AlphaSortAdapter m_Adapter;
    SearchControlView m_SearchView;
    
    ListView m_ListView;
    LayoutInflater inflater;

    /**
     * Must be the same list, in the same order, as the adapter's data, because header and side-bar
     * lookups index it by adapter position.
     */
    ArrayList<Contact> contacts;
    /**
     * True when the current list came from SearchAll, and false when it holds all customers.
     */
    public boolean isSearch;

    public CustomersView() {
        super(Util.getContext());
        Init();
    }

    private void Init() {
    	inflater = LayoutInflater.from(Util.getContext());
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.main_customer, null);
        this.addView(linearLayout);

        m_SearchView = new SearchControlView(new SearchControlView.ISearchCallback() {
            @Override
            public void AfterTextChanged(String text) {
                Refresh();
            }
        });

        linearLayout.addView(m_SearchView, 0);
        m_SearchView.SetHint(ServerConfig.EcmSearchCustomer.get());


        AlphaSideBar sideBar = (AlphaSideBar) findViewById(R.id.sideBar);
        sideBar.setTextView((TextView) findViewById(R.id.dialog));
        
        //设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new AlphaSideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                //该字母首次出现的位置
                int position = getPositionForSection(s.charAt(0));
                // A result of -1 means no customer starts with that letter, so the list stays
                // where it is.
                if(position != -1){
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
        String filterString = m_SearchView.getText().trim();
        if (filterString.length() == 0) {

            isSearch = false;
            contacts = ContactDao.getCustomers();
            contacts =  SafeManager.getContactBySafeLevel(contacts);

            // Sorting keeps all names with the same initial together, which the header logic in
            // getCellView relies on.
            Collections.sort(contacts, new CustomComparator());

            m_Adapter = new AlphaSortAdapter<>(contacts, new AlphaSortAdapter.IGetView<Contact>() {
                @Override
                public View getView(Contact item, int position, View convertView) {
                    return getCellView(position, convertView);
                }
            });
            m_ListView.setAdapter(m_Adapter);
        } else {
            SearchAll(filterString);
        }
    }

    public View getCellView(int position, View convertView) {
        View view = convertView;
        final Contact contact = (Contact) m_Adapter.getItem(position);
        if (view == null) {
            view = inflater.inflate(R.layout.listviewitem_contact, null);
        }

        ImageView imageView_avaya = (ImageView) view.findViewById(R.id.imageView_avaya);
        ImageUtility.DisplayHeadImage(imageView_avaya, contact.getId(), 64);
        TextView groupTitleView = (TextView) view.findViewById(R.id.textview_grouptitle);
        

        int section = getSectionForPosition(position);
        //如果当前位置等于该分类首次出现的位置 ，则设置可见
        if(position == getPositionForSection(section)){
            groupTitleView.setVisibility(View.VISIBLE);
            groupTitleView.setText(contact.getFullSpell().toUpperCase().substring(0,1));
        }else{
        	groupTitleView.setVisibility(View.GONE);
        }

        TextView TextView_name = (TextView) view.findViewById(R.id.TextView_name);
        TextView_name.setText(contact.getName());
        
        LinearLayout list_container = (LinearLayout) view.findViewById(R.id.list_container);
        list_container.setBackgroundResource(R.drawable.layout_listitem_custom);
        
        // The click handler is set on the inner container on every bind, so a recycled row opens
        // the contact it currently shows.
        list_container.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
            	IntentUtil.startContactDetailView(contact.getAccount());
            }
        });

        return view;
    }

    private void SearchAll(String str) {

        isSearch=true;
        // Text made only of digits searches by phone number, and anything else, such as "li" or
        // "138a", uses the general filter. Empty text never reaches here because Refresh handles
        // it.
        if(str.matches("^[0-9]*$")){
            contacts = ContactDao.getContactsByPhoneNumber(str,"3",true);
        }else {

            contacts = ContactDao.getContactsByFilter(str,"3",true);
        }

        contacts = SafeManager.getContactBySafeLevel(contacts);

        Collections.sort(contacts, new CustomComparator());

        m_Adapter = new AlphaSortAdapter<>(contacts, new AlphaSortAdapter.IGetView<Contact>() {
            @Override
            public View getView(Contact item, int position, View convertView) {
                return getCellView(position, convertView);
            }
        });
        m_ListView.setAdapter(m_Adapter);
    }

    /**
     * Scans the list in order for the first contact whose uppercase full spelling starts with the
     * given character. For BAI, BAO, CHEN, section 'C' gives 2 and 'D' gives -1.
     */
    public int getPositionForSection(int section) {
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
        // The char is returned as an int, so it compares directly with the argument of
        // getPositionForSection.
        return contacts.get(position).getFullSpell().toUpperCase().charAt(0);
    }

    //按全拼排序
    static class CustomComparator implements Comparator<Contact> {
        @Override
        public int compare(Contact a, Contact b) {
            // Case is ignored because both sides are uppercased. Names with equal spellings keep
            // their relative order, since Collections.sort is stable.
            return a.getFullSpell().toUpperCase().compareTo(b.getFullSpell().toUpperCase());
        }
    }

}
