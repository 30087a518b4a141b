/*
 * Shows a navigation page with the user's own departments, groups and discussion conversations,
 * each in a collapsible section inside one scroll view. The constructor registers for the
 * logon-finished event and builds the page through Init. Init restores each section's saved fold
 * state, hides sections according to GroupMode, and ends with Refresh. Refresh rebuilds every
 * list's adapter from the DAOs, then sizes each ListView so all its rows lay out inside the
 * ScrollView. Tapping a row opens a chat or pushes an organization page onto the shared
 * NavigationController, and popping the page unregisters the event listener.
 */
package cn.rennevex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import im.CType;

import java.util.ArrayList;
import java.util.List;

public class MyDeptView extends NavigationView implements IEventListener
{
    /**
     * Shared navigation stack: the choice view and organization pages are pushed onto it, and it
     * is handed on to each OrganizationView.
     */
    private NavigationController m_Controller;


    /**
     * All shows every section; GroupAndDiscussion hides the department section; OnlyDept hides
     * groups, discussions and the new-discussion row, and also hides the department arrow and
     * disables its header.
     */
    public enum GroupMode
    {
        All, GroupAndDiscussion,OnlyDept
    }

    GroupMode m_GroupMode = GroupMode.All;
    LayoutInflater m_Inflater;
    ListView m_ListOrgView;
    ListView m_ListGroupView;
    ListView m_ListDiscussionView;

    /**
     * The listener registered here is removed again by both OnPop and Pop, so either way of
     * leaving the page unregisters it.
     */
    public MyDeptView(NavigationController controller,GroupMode mode)
    {
        super(Util.getContext(), false);
        UiEventManager.PublicLogFinish.Add(this);
        m_Controller = controller;
        m_GroupMode = mode;
        Init();
    }

    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        UiEventManager.PublicLogFinish.Remove(this);
    }

    @Override
    public void Pop() {
        super.Pop();
        UiEventManager.PublicLogFinish.Remove(this);
    }

    private void Init()
    {
        m_Inflater = LayoutInflater.from(Util.getContext());
        // The view is inflated without attaching and then added by hand; the findViewById calls
        // below work only after addView makes it a child of this view.
        ScrollView sv = (ScrollView) m_Inflater.inflate(R.layout.common_group, this, false);
        addView(sv);
        m_ListOrgView = (ListView) findViewById(R.id.listView_my_orgs);
        m_ListGroupView = (ListView) findViewById(R.id.listView_my_groups);
        m_ListDiscussionView = (ListView) findViewById(R.id.listView_my_discussion);

        findViewById(R.id.v_my_dept).setVisibility(View.GONE);
        ((ImageView)findViewById(R.id.iv_my_dept)).setVisibility(View.GONE);

        findViewById(R.id.v_dept_title_line).setVisibility(View.GONE);
        findViewById(R.id.v_my_dept_line).setVisibility(View.VISIBLE);

        View deptHeader = findViewById(R.id.layout_my_orgs);
        final ImageView deptArrow = (ImageView) findViewById(R.id.image_my_orgs);
        // Each header tap flips the list's visibility, swaps the arrow drawable and saves the fold
        // flag (1 folded, 0 expanded), which Init reads back on the next build.
        deptHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_ListOrgView.getVisibility() == View.VISIBLE) {
                    m_ListOrgView.setVisibility(View.GONE);
                    deptArrow.setBackgroundResource(R.drawable.folding);
                    ClientConfigDao.FoldingMyDept.set(1);
                } else {
                    m_ListOrgView.setVisibility(View.VISIBLE);
                    deptArrow.setBackgroundResource(R.drawable.unfolding);
                    ClientConfigDao.FoldingMyDept.set(0);
                }
            }
        });

        View groupHeader = findViewById(R.id.layout_my_groups);
        final ImageView groupArrow = (ImageView) findViewById(R.id.image_my_groups);
        groupHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_ListGroupView.getVisibility() == View.VISIBLE) {
                    m_ListGroupView.setVisibility(View.GONE);
                    groupArrow.setBackgroundResource(R.drawable.folding);
                    ClientConfigDao.FoldingMyGroup.set(1);
                } else {
                    m_ListGroupView.setVisibility(View.VISIBLE);
                    groupArrow.setBackgroundResource(R.drawable.unfolding);
                    ClientConfigDao.FoldingMyGroup.set(0);
                }
            }
        });

        TextView textGroup = (TextView) findViewById(R.id.textView_my_groups);
        // The group section title is prefixed with the organization tab title from the server
        // configuration.
        textGroup.setText(String.format("%s群组", ServerConfig.GetOrganizationTabTitle()));

        View discussionHeader = findViewById(R.id.layout_my_discussion);
        final ImageView discussionArrow = (ImageView) findViewById(R.id.image_my_discussion);
        discussionHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_ListDiscussionView.getVisibility() == View.VISIBLE) {
                    m_ListDiscussionView.setVisibility(View.GONE);
                    discussionArrow.setBackgroundResource(R.drawable.folding);
                    ClientConfigDao.FoldingMyDiscussion.set(1);
                } else {
                    m_ListDiscussionView.setVisibility(View.VISIBLE);
                    discussionArrow.setBackgroundResource(R.drawable.unfolding);
                    ClientConfigDao.FoldingMyDiscussion.set(0);
                }
            }
        });

        View newDiscussionItem = findViewById(R.id.layout_new_discussion);
        newDiscussionItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CreateChat();
            }
        });

        // Restores the saved fold state; any value other than 0 counts as folded.
        if (ClientConfigDao.FoldingMyDept.get() == 0) {
            m_ListOrgView.setVisibility(View.VISIBLE);
            deptArrow.setBackgroundResource(R.drawable.unfolding);
        } else {
            m_ListOrgView.setVisibility(View.GONE);
            deptArrow.setBackgroundResource(R.drawable.folding);
        }

        if (ClientConfigDao.FoldingMyGroup.get() == 0) {
            m_ListGroupView.setVisibility(View.VISIBLE);
            groupArrow.setBackgroundResource(R.drawable.unfolding);
        } else {
            m_ListGroupView.setVisibility(View.GONE);
            groupArrow.setBackgroundResource(R.drawable.folding);
        }

        if (ClientConfigDao.FoldingMyDiscussion.get() == 0) {
            m_ListDiscussionView.setVisibility(View.VISIBLE);
            discussionArrow.setBackgroundResource(R.drawable.unfolding);
        } else {
            m_ListDiscussionView.setVisibility(View.GONE);
            discussionArrow.setBackgroundResource(R.drawable.folding);
        }

        // Runs after the fold states are restored, so the mode's hiding overrides whatever was
        // saved for those sections.
        if (m_GroupMode == GroupMode.GroupAndDiscussion) {
            m_ListOrgView.setVisibility(View.GONE);
            deptHeader.setVisibility(View.GONE);
        }else if (m_GroupMode == GroupMode.OnlyDept) {
            m_ListGroupView.setVisibility(View.GONE);
            m_ListDiscussionView.setVisibility(View.GONE);
            groupHeader.setVisibility(View.GONE);
            discussionHeader.setVisibility(View.GONE);
            newDiscussionItem.setVisibility(View.GONE);

            deptArrow.setVisibility(View.GONE);
            deptHeader.setEnabled(false);
        }

        // The devices view is inserted at index 0, above the other sections, except in OnlyDept
        // mode.
        if (m_GroupMode != GroupMode.OnlyDept && Util.isVisibleMyDevices()) {
            LinearLayout mainUsersGroup = (LinearLayout) findViewById(R.id.layout_common_group);
            mainUsersGroup.addView(new DevicesView(),0);
        }

        Refresh();
    }

    @Override
    public void Refresh()
    {
        // The department adapter is built only in modes that show departments, while groups and
        // discussions are rebuilt on every call even when hidden.
        if (m_GroupMode == GroupMode.All || m_GroupMode == GroupMode.OnlyDept) {
            // The boolean picks which set of the user's organizations to load: false here for
            // departments, true below for groups.
            ArrayList<Organization> orgs = OrganizationDao.getOrganizationsByOneSelf(false);
            CommonTableAdapter<Organization> adapter = new CommonTableAdapter<Organization>(orgs, new CommonTableAdapter.IGetView<Organization>() {
                @Override
                public View getView(Organization organization, CellPosition position, View convertView) {
                    return getOrgCellView(organization, convertView);
                }
            });
            adapter.setIsBackground(false);
            m_ListOrgView.setAdapter(adapter);
            // Must run after setAdapter, because the height is computed from the adapter that is
            // now set.
            setListViewHeightBasedOnChildren(m_ListOrgView);
        }
        ArrayList<Organization> groups = OrganizationDao.getOrganizationsByOneSelf(true);
        CommonTableAdapter<Organization> groupAdapter = new CommonTableAdapter<Organization>(groups, new CommonTableAdapter.IGetView<Organization>()
        {
            @Override
            public View getView(Organization organization, CellPosition position, View convertView) {
                return getGroupCellView(organization, convertView);
            }
        });
        groupAdapter.setIsBackground(false);
        m_ListGroupView.setAdapter(groupAdapter);
        setListViewHeightBasedOnChildren(m_ListGroupView);

        // Looks the discussion list up again by the same id that Init used.
        m_ListDiscussionView = (ListView) findViewById(R.id.listView_my_discussion);
        ArrayList<ImConversation> discussions = ConversationDao.GetDiscussionConversations();
        CommonTableAdapter<ImConversation> discussionAdapter = new CommonTableAdapter<ImConversation>(discussions,
                new CommonTableAdapter.IGetView<ImConversation>() {
                    @Override
                    public View getView(ImConversation conversation, CellPosition position, View convertView) {
                        return getDiscussionCellView(conversation, convertView);
                    }
                });
        discussionAdapter.setIsBackground(false);
        m_ListDiscussionView.setAdapter(discussionAdapter);
        setListViewHeightBasedOnChildren(m_ListDiscussionView);
    }

    public void CreateChat() {
        // Pushes a contact picker; on selection it builds the participant list with the user's own
        // id first and opens a new multi-user conversation.
        OrganizationChoiceView choiceView = new OrganizationChoiceView(Organization.INSIDE_ORGANIZATION, "1", Util.isCustomerLogon(), new OrganizationChoiceView.ISelectedCallback() {
            @Override
            public void OnSelected(List<Long> ids) {
                if(!ImManage.Instance().isConnected()){
                    Util.Alert("无法连接服务器", "操作提示");
                    return;
                }
                // The own id is moved to index 0 and the others keep their selection order. For
                // example, ids [7,3] with myId 3 give [3,7]. If the own id is missing it is
                // prepended, so [7] also gives [3,7].
                List<Long> sorted = new ArrayList<Long>();
                long myId = ClientConfigDao.LastLogonContactId.get();
                for (Long id : ids) {
                    if(id == myId) {
                        sorted.add(0,id);
                    } else {
                        sorted.add(id);
                    }
                }
                if(!sorted.contains(myId)){
                    sorted.add(0, myId);
                }
                // After the own id is added, a size under 2 means nobody else was picked. For
                // example, an empty selection gives [myId], size 1, and shows the alert.
                if (sorted.size() < 2) {
                    Util.Alert("您没有选中任何人", "系统提示");
                } else {
                    // A fresh conversation id is generated for every new discussion.
                    MessageView.Start(Util.generateConversationId(), null, sorted, MessageListView.GetMessageNavigation(), CType.Multiple);
                }
            }
        });
        m_Controller.Push(choiceView,"新建讨论组");
    }

    /**
     * A recycled row is reused as is; only the text and the click listener are rebound on each
     * call.
     */
    private View getDiscussionCellView(final ImConversation conversation, View v) {
        if (v == null) {
            v = m_Inflater.inflate(R.layout.listviewitem_common_group, null);
        }

        TextView name = (TextView) v.findViewById(R.id.textView_name);
        // isNoTitle true shows DisplayName, otherwise the participants' UsersName.
        if (conversation.isNoTitle())
        {
            name.setText(conversation.DisplayName);
        } else {
            name.setText(conversation.UsersName);
        }
        TextView count = (TextView) v.findViewById(R.id.textView_count);
        count.setText(String.format("人员%d", conversation.GetParticipants().size()));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The message navigation is passed only while a MessageListView instance exists;
                // otherwise the chat starts with null.
                if (MessageListView.getInstance() != null) {
                    MessageView.Start(conversation.Id, null, conversation.GetParticipants(),
                            MessageListView.GetMessageNavigation(), conversation.ConversationType);
                } else {
                    MessageView.Start(conversation.Id, null, conversation.GetParticipants(),
                            null, conversation.ConversationType);
                }
            }
        });


        return v;
    }

    private View getGroupCellView(final Organization organization, View v) {
        if (v == null) {
            v = m_Inflater.inflate(R.layout.listviewitem_common_group, null);
        }

        TextView name = (TextView) v.findViewById(R.id.textView_name);
        name.setText(organization.getName());
        TextView count = (TextView) v.findViewById(R.id.textView_count);
        count.setText(String.format("人员%d", organization.getPersonCount()));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<Contact> contactArray = ContactDao.getContactsByOrganizationId(organization.getId());
                List<Long> members = new ArrayList<Long>();
                for (Contact contact : contactArray) {
                    members.add((long) contact.getId());
                }
                // The conversation id is the hex MD5 of "org_<id>", so the same group always maps
                // to the same id: group 42 always hashes "org_42". Members are read from
                // ContactDao at tap time.
                MessageView.Start(Util.ToHexString(Util.Md5OfBuffer(String.format("org_%d", organization.getId()).getBytes())), organization.getName(), members,
                        MessageListView.GetMessageNavigation(), CType.Group);
            }
        });

        return v;
    }

    private View getOrgCellView(final Organization organization, View v) {
        if (v == null) {
            v = m_Inflater.inflate(R.layout.listviewitem_common_group, null);
        }

        TextView name = (TextView) v.findViewById(R.id.textView_name);
        name.setText(organization.getName());

        // Only department rows turn this divider on; group and discussion rows leave it as the
        // layout sets it.
        v.findViewById(R.id.iv_my_dept_line).setVisibility(View.VISIBLE);

        TextView count = (TextView) v.findViewById(R.id.textView_count);
        count.setText(String.format("人员%d", organization.getPersonCount()));

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the department's own page on the same controller, titled with its name.
                OrganizationView orgView = new OrganizationView(organization.getId(),m_Controller, Util.getCurrentContactType(), false);
                m_Controller.Push(orgView, organization.getName());
            }
        });

        return v;
    }

    /**
     * Gives a ListView inside a ScrollView the full height of all its rows. Only the first row is
     * measured and its height is multiplied by the count, which assumes every row has the same
     * height. For example, 3 rows of 60px with 1px dividers give 180 + 2 = 182. An empty adapter
     * gives height 0.
     */
    public void setListViewHeightBasedOnChildren(ListView listView) {
        // 获取ListView对应的Adapter
        ListAdapter listAdapter = listView.getAdapter();  // 获得当前listview的适配器
        if (listAdapter == null) {
            return;
        }

        Integer totalHeight = 0;
        if (listAdapter.getCount() > 0) {
            View listItem0 = listAdapter.getView(0, null, listView);
            // Both specs are 0, which is MeasureSpec.UNSPECIFIED, so the row reports its natural
            // height.
            listItem0.measure(0, 0);
            totalHeight = listItem0.getMeasuredHeight() * listAdapter.getCount();
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + (listView.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
        listView.setLayoutParams(params);
    }

    @Override
    public void EventReceived(Object sender, Object e) {
        // The refresh is handed to BatchRefresh under a fixed key with a 500 timeout instead of
        // running directly.
        if(sender == UiEventManager.PublicLogFinish){
            BatchRefresh.PostRefreshTimeout("refreshMyDeptView", 500, new Runnable() {
                @Override
                public void run() {
                    Refresh();
                }
            });
        }
    }

    private void hideSoftInputWindow() {
        InputMethodManager inputMethodManager = (InputMethodManager) Util.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(m_ListOrgView.getWindowToken(), 0);
    }
}
