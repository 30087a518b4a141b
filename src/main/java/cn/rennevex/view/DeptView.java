/*
 * Shows the contents of one organization node in a list: in browse mode the child organizations
 * and contacts under m_OrganisationId, in search mode the contacts matching a text or digit query.
 * The constructor inflates the layout and calls Refresh, which picks the mode from m_Search. Both
 * paths filter the contacts through SafeManager, keep one contact per account and hand the result
 * to an OrganisationAdapter on the list view.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.rennevex.R;
import cn.rennevex.adapter.OrganisationAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.manager.SafeManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.Util;

import java.util.ArrayList;

public class DeptView extends LinearLayout
{
	private NavigationController m_Controller;
	private int m_OrganisationId;
	private String m_Search;

	public DeptView(int m_OrganisationId, NavigationController nc) 
	{
		super(Util.getContext());
		this.m_Controller = nc;
		this.m_OrganisationId = m_OrganisationId;
		m_Search = "";
		Init();
	}

	/**
	 * Only stores the query; the list changes on the next Refresh call, where a non-empty string
	 * switches to SearchAll.
	 */
	public void SetSearchString(String search) 
	{
		this.m_Search = search;
	}
	
	LayoutInflater m_Inflater;
	ListView m_ListView;
	private void Init() 
	{
		m_Inflater = LayoutInflater.from(Util.getContext());
		View view_organization = m_Inflater.inflate(R.layout.main_organization, null);
		this.addView((LinearLayout) view_organization);
		
		m_ListView = (ListView)findViewById(R.id.ListView_Organization);
		// Runs only for customer logons and before the first Refresh, the same flag that is passed
		// to the lookups there.
		if(Util.isCustomerLogon())
			OrganizationDao.InitRelationData();
		Refresh();
	}

	public void Refresh()
	{
		if (m_Search.length() == 0) {
			ArrayList<Organization> orgs = OrganizationDao.getOrganizationsByParentId(m_OrganisationId, false, Util.isCustomerLogon());
			ArrayList<Contact> contacts = ContactDao.getContactsByOrganizationId(m_OrganisationId);
			orgs = SafeManager.getOrganizationsBySafeLevel(orgs);
			contacts = SafeManager.getContactBySafeLevel(contacts);

			// Keeps the first contact for each account and drops later ones; for accounts a, b, a
			// the result holds the first a and b. List.contains makes this quadratic in the
			// contact count.
			ArrayList<String> accounts = new ArrayList<String>();
			ArrayList<Contact> contactsSafe = new ArrayList<Contact>();
			for (Contact t : contacts) {
				if (!accounts.contains(t.getAccount())) {
					accounts.add(t.getAccount());
					contactsSafe.add(t);
				}
			}
			ArrayList<Organization> chatGroups = new ArrayList<Organization>();
			OrganisationAdapter adapter = new OrganisationAdapter(orgs, chatGroups, contactsSafe, null, null, m_Controller, "1", Util.isCustomerLogon());
			adapter.SetOrganization(m_OrganisationId);
			// The adapter is attached only when this string resource reads "false"; otherwise the
			// list keeps whatever adapter it already had.
			if (getResources().getString(R.string.main_organization_view_hint_organization).equals("false")) {
				m_ListView.setAdapter(adapter);
			}
		} else {
			SearchAll(m_Search);
		}
	}
	private void SearchAll(String search)
	{
		// Список групп (отделов будет всегда пустым)
		ArrayList<Organization> orgs = new ArrayList<Organization>();
		
		ArrayList<Contact> cs = new ArrayList<Contact>();
		// Digits-only queries such as "138" go to the phone number lookup, and anything else such
		// as "li" goes to the general filter; Refresh never passes an empty string here.
		if (search.matches("^[0-9]*$")){
			cs = ContactDao.getContactsByPhoneNumber(search,"1", Util.isCustomerLogon());
		}
		else{
			cs = ContactDao.getContactsByFilter(search,"1", Util.isCustomerLogon());
		}
		cs = SafeManager.getContactBySafeLevel(cs);
		ArrayList<String> accounts = new ArrayList<String>();
		ArrayList<Contact> contactsSafe = new ArrayList<Contact>();
		for (Contact t : cs) {
			if (!accounts.contains(t.getAccount())) {
				accounts.add(t.getAccount());
				contactsSafe.add(t);
			}
		}
		
		// Search results carry no organizations, since both organization lists are empty, and
		// isSearch is set on the adapter before it is attached.
		OrganisationAdapter adapter = new OrganisationAdapter(new ArrayList<Organization>(), orgs, contactsSafe, null, null, m_Controller,"1",Util.isCustomerLogon());
        adapter.isSearch = true;
		m_ListView.setAdapter(adapter);
	}
}
