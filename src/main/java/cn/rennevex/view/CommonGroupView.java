/*
 * A navigation page that shows three collapsible ListViews inside a ScrollView: organizations from
 * OrganizationDao.getOrganizationsByOneSelf(false), organizations from the same call with true,
 * and discussion conversations from ConversationDao. Above them sit entry rows for friend circles,
 * service numbers, a group-management web page and, when enabled, a devices view. Init inflates
 * the layout, wires the fold toggles, restores their saved state from ClientConfigDao and applies
 * the GroupMode. It then calls Refresh, which rebuilds every adapter from the DAOs.
 * Message-progress and public-log-finish events rerun Refresh through BatchRefresh under the
 * shared key "commongroup". The two listeners are added in the constructor and removed in OnPop.
 */
package cn.rennevex.view;

import android.content.Context;
import android.content.Intent;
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
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.OrganizationDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import im.CType;
import im.MediaType;

import java.util.ArrayList;
import java.util.List;

public class CommonGroupView extends NavigationView implements
		IEventListener<MessageEventArgs> {
	LayoutInflater m_Inflater;
	ListView m_ListOrgView,m_ListGroupView,m_ListDiscussionView;
	/**
	 * All keeps every section; GroupAndDiscussion hides the organization header and list; OnlyDept
	 * hides the group and discussion sections and the new-discussion row, keeps the organization
	 * list open and disables its header.
	 */
	enum GroupMode {All,GroupAndDiscussion,OnlyDept}
	GroupMode m_GroupMode = GroupMode.All;
	private NavigationController m_Controller;
	private View mFriendView;
	private View mServiceNumView;
	private View mPersonalGroupView;
	private PublicLog mPublicLog;
	/**
	 * Set by each Refresh to the number of organizations returned by the group query.
	 */
	private int mGroupsSize;
	private DevicesView mMyDevicesView;
	private boolean mShowMyDevice = true;

	/**
	 * Init runs before the listeners are registered, so the first Refresh happens synchronously
	 * during construction and no event can arrive before the views exist.
	 */
	public CommonGroupView(NavigationController controller, GroupMode mode) {
		super(Util.getContext(),false);
		this.m_Controller = controller;
		m_GroupMode = mode;
		mPublicLog = new PublicLog();
		Init();
		UiEventManager.MessageProgress.Add(this);
		UiEventManager.PublicLogFinish.Add(mPublicLog);
	}
	
	/**
	 * Must run after the layout has been added as a child, because findViewById only searches this
	 * view's descendants. Each row pushes a new page onto the shared controller or starts an
	 * activity.
	 */
	void initMultielementView(){
		mFriendView = findViewById(R.id.layout_container_friend);
		((TextView)findViewById(R.id.TextView_name)).setText(ServerConfig.GetFriendCircleName() + "好友");
		mFriendView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				FriendCirclesView friendView = new FriendCirclesView(Util.getContext());
				m_Controller.Push(friendView, ServerConfig.GetFriendCircleName() + "好友");
			}
		});
		
		mServiceNumView = findViewById(R.id.layout_container_ServiceNumber);
		mServiceNumView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ServiceNumberListView serviceNumView = new ServiceNumberListView(Util.getContext());
				m_Controller.Push(serviceNumView, getContext().getString(R.string.common_group_serviceNumber_name));
			}
		});
		
		mPersonalGroupView = findViewById(R.id.layout_group_list);
		mPersonalGroupView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toWebBrowser = new Intent(Util.getContext(),WebBrowseActivity.class);
				toWebBrowser.putExtra("url", ServerConfig.MyGroupUrl.get());
				toWebBrowser.putExtra("hideThirdMenus", true);
				Util.getContext().startActivity(toWebBrowser);
			}
		});
	}
	
	private void Init() {
		m_Inflater = LayoutInflater.from(Util.getContext());
		// Inflating with attachToRoot false and then calling addView lets the inflated root take
		// layout params generated for this parent.
		ScrollView scrollLayoutView = (ScrollView) m_Inflater.inflate(R.layout.common_group, this, false);
		addView(scrollLayoutView);
		
		initMultielementView();
		
		m_ListOrgView = (ListView) findViewById(R.id.listView_my_orgs);
		m_ListGroupView = (ListView) findViewById(R.id.listView_my_groups);
		m_ListDiscussionView = (ListView) findViewById(R.id.listView_my_discussion);

		final View orgLayoutView = findViewById(R.id.layout_my_orgs);
		ImageView im_my_org = (ImageView) findViewById(R.id.iv_my_orgs);
		im_my_org.setVisibility(View.VISIBLE);
		final ImageView imageView = (ImageView) findViewById(R.id.image_my_orgs);
		// Each click flips the list between VISIBLE and GONE, swaps the arrow drawable and
		// persists 1 for folded or 0 for open, so the next instance restores the same state.
		orgLayoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (m_ListOrgView.getVisibility() == View.VISIBLE) {
					m_ListOrgView.setVisibility(View.GONE);
					imageView.setBackgroundResource(R.drawable.folding);
					ClientConfigDao.FoldingMyDept.set(1);
				} else {
					m_ListOrgView.setVisibility(View.VISIBLE);
					imageView.setBackgroundResource(R.drawable.unfolding);
					ClientConfigDao.FoldingMyDept.set(0);
				}
			}
		});
		
		final View groupsLayoutView = findViewById(R.id.layout_my_groups);
		final ImageView image_my_groups = (ImageView) findViewById(R.id.image_my_groups);
		groupsLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_ListGroupView.getVisibility() == View.VISIBLE) {
					m_ListGroupView.setVisibility(View.GONE);
					image_my_groups.setBackgroundResource(R.drawable.folding);
					ClientConfigDao.FoldingMyGroup.set(1);
				} else {
					m_ListGroupView.setVisibility(View.VISIBLE);
					image_my_groups.setBackgroundResource(R.drawable.unfolding);
					ClientConfigDao.FoldingMyGroup.set(0);
				}
			}
		});
		final View groupsHeaderView = findViewById(R.id.layout_my_groups);
		final TextView groupTitleView = (TextView) findViewById(R.id.textView_my_groups);
		groupTitleView.setText(String.format("%s群组",ServerConfig.GetOrganizationTabTitle()));
		
		final View discussionLayoutView = findViewById(R.id.layout_my_discussion);
		final ImageView image_my_discussion = (ImageView) findViewById(R.id.image_my_discussion);
		final ImageView ivNoDiscussionLine = (ImageView) findViewById(R.id.iv_no_discussion_line);
		final View vDiscussionLine = findViewById(R.id.v_discussion);
		// Besides folding, this toggle swaps two separators: folded shows vDiscussionLine and
		// hides ivNoDiscussionLine, open does the reverse.
		discussionLayoutView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (m_ListDiscussionView.getVisibility() == View.VISIBLE) {
					m_ListDiscussionView.setVisibility(View.GONE);
					image_my_discussion.setBackgroundResource(R.drawable.folding);
					ClientConfigDao.FoldingMyDiscussion.set(1);
					ivNoDiscussionLine.setVisibility(View.GONE);
					vDiscussionLine.setVisibility(View.VISIBLE);
				} else {
					m_ListDiscussionView.setVisibility(View.VISIBLE);
					image_my_discussion.setBackgroundResource(R.drawable.unfolding);
					ClientConfigDao.FoldingMyDiscussion.set(0);
					ivNoDiscussionLine.setVisibility(View.VISIBLE);
					vDiscussionLine.setVisibility(View.GONE);
				}
			}
		});
		
		final View newG = findViewById(R.id.layout_new_discussion);
		newG.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CreateChat();
			}
		});
		
		// Any stored value other than 0 counts as folded, so an unexpected value such as 2 opens
		// the page with the list collapsed.
		if (ClientConfigDao.FoldingMyDept.get() == 0) {
			m_ListOrgView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.unfolding);
		} else {
			m_ListOrgView.setVisibility(View.GONE);
			imageView.setBackgroundResource(R.drawable.folding);
		}
		if (ClientConfigDao.FoldingMyGroup.get() == 0) {
			m_ListGroupView.setVisibility(View.VISIBLE);
			image_my_groups.setBackgroundResource(R.drawable.unfolding);
		} else {
			m_ListGroupView.setVisibility(View.GONE);
			image_my_groups.setBackgroundResource(R.drawable.folding);
		}
		if (ClientConfigDao.FoldingMyDiscussion.get() == 0) {
			m_ListDiscussionView.setVisibility(View.VISIBLE);
			image_my_discussion.setBackgroundResource(R.drawable.unfolding);
		} else {
			m_ListDiscussionView.setVisibility(View.GONE);
			image_my_discussion.setBackgroundResource(R.drawable.folding);
		}
		
		// This runs after the saved fold state is restored, so the mode wins. For example,
		// OnlyDept shows the organization list even when FoldingMyDept is 1, and the disabled
		// header stops it from being folded again.
		switch (m_GroupMode) {
		case GroupAndDiscussion:

			m_ListOrgView.setVisibility(View.GONE);
			orgLayoutView.setVisibility(View.GONE);
	
			break;
		case All:
			break;
			
		case OnlyDept:
			m_ListGroupView.setVisibility(View.GONE);
			m_ListDiscussionView.setVisibility(View.GONE);
			groupsLayoutView.setVisibility(View.GONE);
			discussionLayoutView.setVisibility(View.GONE);
			newG.setVisibility(View.GONE);
			im_my_org.setVisibility(View.GONE);
			m_ListOrgView.setVisibility(View.VISIBLE);
			imageView.setBackgroundResource(R.drawable.unfolding);
			orgLayoutView.setEnabled(false);
			break;
		default:
			break;
		}
		
		mShowMyDevice = (m_GroupMode == GroupMode.OnlyDept || !Util.IsEnableMyDevice()) ? false : true;
		// Fills all lists and sets mGroupsSize, which the check below reads.
		Refresh();
		
		if (mGroupsSize <= -1) {
			groupsLayoutView.setVisibility(View.GONE);
			groupsHeaderView.setVisibility(View.GONE);
			groupTitleView.setVisibility(View.GONE);
			m_ListGroupView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both listeners added in the constructor are removed here.
	 */
	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		// Without these removals the event manager would keep delivering events to a page that is
		// no longer on the stack, and its Refresh would still run.
		UiEventManager.MessageProgress.Remove(this);
		UiEventManager.PublicLogFinish.Remove(mPublicLog);
	}

	/**
	 * Rebuilds every adapter from fresh DAO queries on each call rather than updating in place.
	 * The organization list is loaded only in All and OnlyDept modes. The group and discussion
	 * lists are loaded even when the mode hides them.
	 */
	@Override
	public void Refresh() {
		if(Util.IsShowFriendCircle())
			mFriendView.setVisibility(View.VISIBLE);
		else
			mFriendView.setVisibility(View.GONE);
		
		if(Util.IsShowServiceNumber())
			mServiceNumView.setVisibility(View.VISIBLE);
		else
			mServiceNumView.setVisibility(View.GONE);
		
		if(Util.IsEnableGroupManage())
			mPersonalGroupView.setVisibility(View.VISIBLE);
		else
			mPersonalGroupView.setVisibility(View.GONE);
		
		if (m_GroupMode == GroupMode.All || m_GroupMode == GroupMode.OnlyDept) {
			ArrayList<Organization> organizationList = OrganizationDao.getOrganizationsByOneSelf(false);
			CommonTableAdapter adapter = new CommonTableAdapter<Organization>(
					organizationList, new CommonTableAdapter.IGetView<Organization>() {

						@Override
						public View getView(Organization arg1,
								CellPosition position, View arg3) {
							return getOrgCellView(arg1, arg3);
						}
					});
			m_ListOrgView.setAdapter(adapter);
			setListViewHeightBasedOnChildren(m_ListOrgView);
		}
		
		ArrayList<Organization> gList = OrganizationDao.getOrganizationsByOneSelf(true);
		// Recorded on each call so that code run after Refresh can react to the group count.
		mGroupsSize = gList.size();
		
		CommonTableAdapter adapter = new CommonTableAdapter<Organization>(gList,
				new CommonTableAdapter.IGetView<Organization>() {

					@Override
					public View getView(Organization arg1,
							CellPosition position, View arg3) {
						return getGroupCellView(arg1, arg3);
					}
				});
		m_ListGroupView.setAdapter(adapter);
		setListViewHeightBasedOnChildren(m_ListGroupView);

		
		// Looks up the same ListView that Init already stored.
		m_ListDiscussionView = (ListView) findViewById(R.id.listView_my_discussion);

		ArrayList<ImConversation> discussionList = ConversationDao.GetDiscussionConversations();
		CommonTableAdapter discussionAdapter = new CommonTableAdapter<ImConversation>(
				discussionList, new CommonTableAdapter.IGetView<ImConversation>() {

					@Override
					public View getView(ImConversation arg1,
							CellPosition position, View arg3) {
						return getDiscussionCellView(arg1, arg3);
					}
				});
		discussionAdapter.setIsBackground(false);
		m_ListDiscussionView.setAdapter(discussionAdapter);
		setListViewHeightBasedOnChildren(m_ListDiscussionView);		
		LinearLayout linearLayout = (LinearLayout)findViewById(R.id.layout_common_group);
		// The devices view is inserted at child index 4 only when none exists yet, so repeated
		// Refresh calls never stack duplicates. It is removed and cleared when the mode or the
		// feature flag no longer allows it. addView with an index throws if layout_common_group
		// has fewer than 4 children.
		if(m_GroupMode != GroupMode.OnlyDept && Util.IsEnableMyDevice()) {
			if(mMyDevicesView==null) {
				mMyDevicesView = new DevicesView();
				linearLayout.addView(mMyDevicesView,4);
			}
		}
		else {
			if(mMyDevicesView!=null) {
				linearLayout.removeView(mMyDevicesView);
				mMyDevicesView=null;
			}
		}
	}

	/**
	 * Pushes a member picker; the callback turns the selection into a new multi-person
	 * conversation.
	 */
	public void CreateChat() {
		OrganizationChoiceView orgChoiceView = new OrganizationChoiceView(
				Organization.INSIDE_ORGANIZATION, "1", Util.isCustomerLogon(), new OrganizationChoiceView.ISelectedCallback() {

					@Override
					public void OnSelected(List<Long> selectMembers) {
						// When not connected, only an alert is shown and no conversation is
						// created.
						if (ImManage.Instance().isConnected()) {
							ArrayList<Long> allMembers = new ArrayList<Long>();
							long curId = ClientConfigDao.LastLogonContactId
									.get();
							for (Long id : selectMembers) {
								// The Long is unboxed here, so this compares numeric values rather
								// than references. The current user is moved to the front; for
								// example, selecting [7, 3] with curId 3 yields [3, 7].
								if (id == curId) {
									allMembers.add(0, id);
								} else {
									allMembers.add(id);
								}
							}
							// Guarantees the current user is always first. Selecting [7] with
							// curId 3 becomes [3, 7].
							if (!allMembers.contains(curId)) {
								// 如果讨论组未包含自己，就默认添加第一位
								allMembers.add(0, curId);
							}
							// Because the current user is always present, a size below 2 means
							// nobody else was picked, whether the selection was [] or only the
							// user. The upper bound counts the user too.
							if (allMembers.size() < 2) {
								Util.Alert("您没有选中任何人", "系统提示");
							} else if (allMembers.size() > Util
									.getDiscussionMaxCount()) {
								Util.Alert(String.format("请选择%d人以内来创建讨论组",
										Util.getDiscussionMaxCount()), "系统提示");
							} else {
								// A freshly generated id and a null title mark this as a new
								// conversation.
								MessageView.Start(Util.generateConversationId(),
										null, allMembers,
										MessageListView.GetMessageNavigation(),
										CType.Multiple);
							}
						} else {
							Util.Alert("无法连接服务器", "操作提示");
						}
					}
				});
		m_Controller.Push(orgChoiceView, "新建讨论组");
	}

	/**
	 * Uses the view-holder pattern: a row is inflated and its child views looked up once, then
	 * reused via the tag. The click listener is reset on every bind, so a recycled row opens the
	 * conversation it is currently showing.
	 */
	private View getDiscussionCellView(final ImConversation conversation, View convertView) {
		DiscussionHolder holder;
		if (convertView == null) {
			holder = new DiscussionHolder();
			convertView = m_Inflater.inflate(R.layout.listviewitem_common_group, null);
			holder.ivCommonGroup = (ImageView)convertView.findViewById(R.id.iv_common_group_line);
			holder.nameView = (TextView) convertView.findViewById(R.id.textView_name);
			holder.countView = (TextView) convertView.findViewById(R.id.textView_count);
			convertView.setTag(holder);
		} else {
			holder = (DiscussionHolder) convertView.getTag();
		}
		holder.ivCommonGroup.setVisibility(View.VISIBLE);
		// Shows DisplayName when isNoTitle() is true and UsersName otherwise.
		if (conversation.isNoTitle()){
			holder.nameView.setText(conversation.DisplayName);
		} else {
			holder.nameView.setText(conversation.UsersName);
		}
		
		holder.countView.setText(String.format("人员%d", conversation
				.GetParticipants().size()));
		convertView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The message navigation is passed only when a MessageListView instance exists;
				// otherwise the conversation is started with null navigation.
				if(MessageListView.getInstance() != null)
					MessageView.Start(conversation.Id, conversation.DisplayName, conversation.GetParticipants(), MessageListView.GetMessageNavigation(), conversation.ConversationType);
				else
					MessageView.Start(conversation.Id, conversation.DisplayName, conversation.GetParticipants(), null, conversation.ConversationType);
			}
		});
		return convertView;
	}
	
	/**
	 * Binds a group row, reusing the holder stored in the row's tag.
	 */
	private View getGroupCellView(final Organization organization,
			View view) {
		GroupHolder holder;
		if (view == null) {
			holder = new GroupHolder();
			view = m_Inflater.inflate(R.layout.listviewitem_common_group, null);
			holder.blockImage = (TextView) view.findViewById(R.id.avatar_iv);
			holder.nameView = (TextView) view.findViewById(R.id.textView_name);
			holder.countView = (TextView) view
					.findViewById(R.id.textView_count);
			view.setTag(holder);
		} else {
			holder = (GroupHolder) view.getTag();
		}
		holder.blockImage.setBackgroundResource(R.color.title_color);
		holder.nameView.setText(organization.getName());
		holder.countView.setText(String.format("人员%d",
				organization.getPersonCount()));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Members are queried when the row is clicked, not when it is bound, so they
				// reflect the DAO at that moment.
				List<Contact> contacts = ContactDao
						.getContactsByOrganizationId(organization.getId());
				List<Long> contactIds = new ArrayList<Long>();
				for (Contact contact : contacts) {
					contactIds.add((long) contact.getId());
				}
				// The conversation id is the hex MD5 of "org_" plus the organization id, for
				// example "org_12" for id 12. The same organization therefore always maps to the
				// same group conversation.
				MessageView.Start(
						Util.ToHexString(Util.Md5OfBuffer(String.format(
								"org_%d", organization.getId()).getBytes())),
						organization.getName(), contactIds,
						MessageListView.GetMessageNavigation(), CType.Group);
			}
		});

		return view;
	}

	/**
	 * Binds an organization row. A new LayoutParams with 26dp left and 200dp right margins is
	 * applied on every bind, so a recycled row always gets the same name layout.
	 */
	private View getOrgCellView(final Organization organization, View view) {
		OrgCellHolder holder;
		if (view == null) {
			holder = new OrgCellHolder();
			view = m_Inflater
					.inflate(R.layout.listviewitem_common_group, null);
			holder.nameView = (TextView) view.findViewById(R.id.textView_name);
			holder.countView = (TextView) view
					.findViewById(R.id.textView_count);
			view.setTag(holder);
		} else {
			holder = (OrgCellHolder) view.getTag();
		}
		int leftMarginPx = Util.getDipPx(26);
		int rightMarginPx = Util.getDipPx(200);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT,
				android.widget.LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(leftMarginPx, 0, rightMarginPx, 0);
		holder.nameView.setLayoutParams(lp);
		holder.nameView.setText(organization.getName());
		holder.countView.setText(String.format("人员%d",
				organization.getPersonCount()));
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Opens the organization's detail page on the shared controller, titled with its
				// name.
				OrganizationView orgView = new OrganizationView(organization.getId(), m_Controller);
				m_Controller.Push(orgView, organization.getName());
			}
		});

		return view;
	}

	/**
	 * Only the first row is measured, using unspecified specs (0, 0), and its height is multiplied
	 * by the row count, so this assumes all rows are equally tall. Dividers are added between rows
	 * only. For example, 3 rows of 60px with 1px dividers give 180 + 2 = 182; an empty adapter
	 * gives 0. A list with no adapter is left unchanged.
	 */
	public void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null) {
			return;
		}
		int totalHeight = 0;
		if (listAdapter.getCount() > 0) {
			View listItem = listAdapter.getView(0, null, listView);
			listItem.measure(0, 0);
			totalHeight = listItem.getMeasuredHeight()
					* listView.getAdapter().getCount();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight
				+ (listView.getDividerHeight() * Math.max(0, listView.getAdapter()
						.getCount() - 1));
		listView.setLayoutParams(params);
	}

	/**
	 * Removes the same two listeners as the overriding OnPop, for callers that pop without a
	 * controller.
	 */
	public void OnPop() {
		UiEventManager.MessageProgress.Remove(this);
		UiEventManager.PublicLogFinish.Remove(mPublicLog);
	}

	/**
	 * All three holder types cache views from the same row layout. Each list has its own adapter
	 * and holder type, so rows are recycled only within one list. blockImage is a TextView at
	 * avatar_iv and only receives a background color.
	 */
	private class GroupHolder {
		TextView blockImage;
		TextView nameView;
		TextView countView;
	}

	private class OrgCellHolder {
		TextView nameView;
		TextView countView;
	}
	
	private class DiscussionHolder {
		ImageView ivCommonGroup;
		TextView nameView;
		TextView countView;
	}

	/**
	 * Only events sent by MessageProgress are handled, and a null message is ignored. Refreshes
	 * are posted under the same key and delay as PublicLog's, so bursts from both sources merge.
	 */
	@Override
	public void EventReceived(Object sender, MessageEventArgs e) {
		if (sender == UiEventManager.MessageProgress) {

			ImMessage msg = e.message;
			if (msg == null)
				return;
			switch (msg.State) {

			case SendingServer:
			case HeaderReceived:
			case Received:
			case ReceiveReaded:
				BatchRefresh.PostRefreshWorker("commongroup", 1000, new Runnable() {
					@Override
					public void run() {
						Refresh();// 批量刷新，确保1秒内只刷新一次
					}
				});
				break;
			default:
				break;
			}
			
			// Checked independently of the state switch, so a message matching both conditions
			// posts twice. Both posts share the same key, so they still merge.
			if (e.message.MediaType_2 == MediaType.TitleChange  || 
				e.message.MediaType_2 == MediaType.PersonChange ||
				e.message.MediaType_2 == MediaType.SystemMessage|| 
				e.message.MediaType_2 == MediaType.RemovePerson)
			{
				BatchRefresh.PostRefreshWorker("commongroup", 1000, new Runnable() {
					@Override
					public void run() {
						Refresh();
					}
				});
			}
		}
	}
	

	/**
	 * A separate inner listener is needed because the outer class already implements
	 * IEventListener with MessageEventArgs. Java cannot implement the same generic interface twice
	 * with different type arguments.
	 */
	private class PublicLog implements IEventListener<EventArgs>{
		@Override
		public void EventReceived(Object sender, EventArgs e) {
			if(sender == UiEventManager.PublicLogFinish){
				BatchRefresh.PostRefreshWorker("commongroup", 1000, new Runnable() {
					@Override
					public void run() {
						Refresh();
					}
				});
			}
			
		}
	}
	
	private void hideSoftInputWindow() {
		InputMethodManager imm = (InputMethodManager) Util.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Any view in this page's window supplies a valid token; flags 0 requests the default hide
		// behavior.
		imm.hideSoftInputFromWindow(m_ListOrgView.getWindowToken(), 0);
	}
}
