/*
 * Shows the contacts of one customer favorite group as a list and keeps that list in step with
 * favorite changes. The caller supplies the group and its contacts, and the view binds that same
 * list object to an adapter. On a FavoriteChanged event it clears and refills the list from the
 * database, so the adapter only needs notifying. It listens for events only between being pushed
 * onto a navigation controller and being popped off it.
 */
package cn.rennevex.view;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Favorite;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.List;

public class CustomerFavoritesView extends NavigationView implements IEventListener<cn.rennevex.event.EventArgs> {
    ListView m_ListView;
    View m_NoFavoriteGroupView;
    /**
     * This is the list handed in by the constructor, and the adapter holds this same object, so it
     * is refilled in place rather than replaced.
     */
    ArrayList<Contact> m_Contacts;
    FavoriteGroup m_FavoriteGroup;
    List<Long> m_FavoriteParticipants;

    public CustomerFavoritesView(FavoriteGroup favGroup, ArrayList<Contact> contacts) {
        super(Util.getContext());
        m_Contacts = contacts;
        m_FavoriteGroup = favGroup;
        InitView();
    }

    private void InitView() {
        addView(Inflate(R.layout.main_organization));

        m_ListView = (ListView) findViewById(R.id.ListView_Organization);
        Refresh();
    }

    CommonTableAdapter<Contact> adapter;

    /**
     * Builds a new adapter over m_Contacts on each call. EventReceived reuses the adapter field
     * instead, so Refresh must have run once (InitView does this) before any event arrives.
     */
    @Override
    public void Refresh() {
        adapter = new CommonTableAdapter<>(m_Contacts, new CommonTableAdapter.IGetView<Contact>() {
            @Override
            public View getView(Contact contact, CellPosition position, View convertView) {
                return GetCellView(contact, convertView);
            }
        });

        m_ListView.setAdapter(adapter);
    }

    private View GetCellView(final Contact contact, View convertView) {
        View view = convertView;
        if (view == null) {
            view = Inflate(R.layout.listviewitem_contact, null);
        }

        TextView groupTitleView = (TextView) view.findViewById(R.id.textview_grouptitle);
        // Rows here never show the alphabetical group header that the shared contact row layout
        // carries.
        groupTitleView.setVisibility(View.GONE);

        ImageView imageView_avaya = (ImageView) view.findViewById(R.id.imageView_avaya);
        ImageUtility.DisplayHeadImage(imageView_avaya, contact.getId(), 96, contact.getImageVersion(), null);

        TextView signatureView = (TextView) view.findViewById(R.id.textView_contact_signature);
        signatureView.setVisibility(View.VISIBLE);
        signatureView.setText(contact.getOrganizationName());

        TextView TextView_name = (TextView) view.findViewById(R.id.TextView_name);
        TextView_name.setText(contact.getName());

        // The listener is set on every bind because a recycled row would otherwise keep the
        // listener for its previous contact.
        view.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                IntentUtil.startContactDetailView(contact.getAccount());
            }
        });

        return view;
    }

    @Override
    public void UpdateTitle(String message) {
        super.UpdateTitle(message);
        Button btn = (Button) findViewById(R.id.button_mm_title_right);
        btn.setText("详情");
        btn.setVisibility(View.VISIBLE);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Util.IsFastDoubleClick())
                    return;
                FavoriteGroupDetail.ShowFavoriteGroupDetail(m_FavoriteGroup, getController(), true);
            }
        });
    }

    @Override
    protected void OnPush(NavigationController controller) {
        super.OnPush(controller);
        UiEventManager.FavoriteChanged.Add(this);
    }

    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        UiEventManager.FavoriteChanged.Remove(this);
    }

    @Override
    public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
        if (sender == UiEventManager.FavoriteChanged) {
            // The group is re-read so that a renamed group updates the title. If the group is no
            // longer found, the old object and its id are kept.
            FavoriteGroup favGroup = FavoriteGroupDao.GetFavoriteGroupById(m_FavoriteGroup.getId());
            if (favGroup != null) {
                m_FavoriteGroup = favGroup;
            }

            ArrayList<Favorite> favList = FavoriteDao.GetFavoritesByGroupId(m_FavoriteGroup.getId());
            ArrayList<Integer> ids = new ArrayList<Integer>();
            for (Favorite fav : favList) {
                // Only favorites of type "1" contribute, and their collected IDs are resolved to
                // contacts. For example, two type "1" favorites plus one of another type yield at
                // most two contacts.
                if (fav.getType().equals("1")) {
                    ids.add(fav.getCollectedID());
                }
            }
            ArrayList<Contact> contacts = ContactDao.GetContactsByIds(ids);
            m_Contacts.clear();
            m_Contacts.addAll(contacts);
            adapter.notifyDataSetChanged();
            UpdateTitle(m_FavoriteGroup.getName());
        }
    }

}
