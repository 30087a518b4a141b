/*
 * Shows and edits the member list and chat settings of the conversation open in the current
 * MessageView, as one navigation page. The constructor copies the conversation's participants into
 * m_Participants and m_OldParticipants. It builds m_ShowParticipants, the grid's cells, with add
 * and remove placeholder cells at the end, and inflates a footer of setting rows. Member edits
 * change only m_Participants and the grid; nothing reaches the server until the title bar's
 * confirm button runs SubmitChange, which either turns a single chat into a new discussion group
 * or sends a membership-change message built by GetParticipantsInfo. Footer actions (no-disturb,
 * pin, favorite, rename, clear, exit) act right away, and while pushed the page rebuilds the grid
 * on UiEventManager.ChatGroup events.
 */
package cn.rennevex.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.adapter.MultipleColumnAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImSession;
import cn.rennevex.manager.PersonalSettingManage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Organization;
import cn.rennevex.netdisk.MainActivity;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.netdisk.view.SwitchButton;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.RoundedImageView;

import im.AddFavoriteRequest;
import im.CType;
import im.DeleteFavoriteRequest;
import im.FavoriteInfo;
import im.MediaType;
import im.MessageType;
import im.ResponseType;
import im.TagType;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ManageContactGroup extends NavigationView implements
		IEventListener<EventArgs> {
	/**
	 * Backing list of the grid adapter; it is only cleared and refilled, never reassigned, so an
	 * adapter built over it keeps seeing every edit.
	 */
	private List<ContactInfo> m_ShowParticipants; // 显示用联系人列表
	/**
	 * Created on the first Refresh and replaced with a new instance in EventReceived.
	 */
	MultipleColumnAdapter<ContactInfo> m_Adapter;
	private ListView m_ContactListView;
	private TextView m_NameShowView;
	private MessageView m_MessageView;
	/**
	 * Working member list, changed by the picker and the delete badges; on submit it is compared
	 * against m_OldParticipants to describe the change.
	 */
	private List<Long> m_Participants; // 新联系人列表
	private ImConversation m_Conversation;

	/**
	 * Negative IDs mark the two placeholder cells, so they can never collide with a member ID;
	 * GetGridCellView treats any negative ID as a placeholder when deciding whether to reuse a
	 * view.
	 */
	private final long CONTACT_TYPE_ADD = -100; // 添加按钮占位ID
	private final long CONTACT_TYPE_REMOVE = -200; // 移除按钮占位ID
	List<Long> m_OldParticipants; // 旧联系人列表

	/**
	 * Set only in the constructor, when the first participant is the logged-on user; it gates the
	 * remove placeholder and long-press delete mode.
	 */
	private boolean m_IsAdminMode;

	/**
	 * One grid cell: a member ID or a placeholder ID, plus whether its delete badge is shown.
	 */
	private static class ContactInfo {
		long ContactId;
		boolean IsRemoveMode;

		ContactInfo(long id) {
			ContactId = id;
			IsRemoveMode = false;
		}
	}

	public ManageContactGroup() {
		super(Util.getContext());

		// Falls back to a new MessageView when none is current; the rest of the constructor
		// dereferences its conversation, so one must be available either way.
		m_MessageView = MessageView.CurrentView();
		if (m_MessageView == null)
			m_MessageView = new MessageView(Util.getContext());

		m_Participants = new ArrayList<Long>();
		m_Participants.addAll(m_MessageView.getConversation()
				.GetParticipants());

		m_Conversation = m_MessageView.getConversation();

		m_OldParticipants = new ArrayList<Long>(); // 保存原始联系人列表，用于提交时对比改变
		m_OldParticipants.addAll(m_Participants);

		m_ShowParticipants = new ArrayList<ContactInfo>();
		// Example: in a Group conversation with participants [5, 9] where contact 9 is not in
		// ContactDao, only 5 gets a cell; conversations of other types keep every member.
		for (long part : m_Participants) {
			// 这几类会话中找不到联系人的成员不显示
			if ((m_Conversation.ConversationType == CType.Multiple
					|| m_Conversation.ConversationType == CType.Department
					|| m_Conversation.ConversationType == CType.Group || m_Conversation.ConversationType == CType.Single)
					&& ContactDao.getContact(Integer.valueOf("" + part)) == null) {
				continue;
			}

			m_ShowParticipants.add(new ContactInfo(part));
		}

		// 判断是否是管理员模式
		if (m_Participants.size() > 0
				&& m_Participants.get(0) == ClientConfigDao.LastLogonContactId
						.get()) {
			m_IsAdminMode = true;
		}

		// For News, System and Single, only the first cell whose ID equals the logged-on user is
		// dropped; the three cases share one body, so no break is needed.
		switch (m_Conversation.ConversationType) {
		case News:
		case System:
		case Single: {
			// 单聊和公众号不显示自己
			RemoveShowParticipant(ClientConfigDao.LastLogonContactId.get());
		}
		}

		// Runs last because the footer and placeholders read m_Conversation and m_IsAdminMode,
		// which are set above.
		CreatePersonLayout();
	}

	/**
	 * 获取联系人变化信息
	 */
	public static String GetParticipantsInfo(List<Long> oldParticipants,
			List<Long> newParticipants, CType conversationType) {
		// Computes the difference both ways with List.contains, so each occurrence of a missing ID
		// is listed. Example: old [1,2,3] and new [1,3,4] give outside [2] and inside [4],
		// producing a removal line, a newline, then an invitation line; "讨论组" is used for
		// Multiple, "群聊" for every other type. Identical lists return an empty string, which
		// SubmitChange reads as no change.
		ArrayList<Long> outside = new ArrayList<Long>();
		ArrayList<Long> inside = new ArrayList<Long>();

		String typestr = "群聊";
		switch (conversationType) {
		case Multiple:
			typestr = "讨论组";
			break;
		default:
			break;
		}

		for (Long item : oldParticipants) {
			if (newParticipants.contains(item) == false)
				outside.add(item);
		}

		for (Long item : newParticipants) {
			if (oldParticipants.contains(item) == false)
				inside.add(item);
		}
		// 被移出和新加入的联系人名称
		String outinf = ConversationDao.DisplayName(outside);
		String ininf = ConversationDao.DisplayName(inside);

		StringBuilder info = new StringBuilder();

		// A line is added only when the display-name lookup returns non-empty text, so the result
		// may hold zero, one or two lines.
		if (!outinf.equals("")) {
			info.append(String.format("您将%s移出%s", outinf, typestr));
		}

		if (!ininf.equals("")) {
			if (info.length() > 0)
				info.append("\n");

			info.append(String.format("您邀请%s加入%s", ininf, typestr));
		}

		return info.toString();

	}

	// 从显示联系人列表中移除指定联系人
	private void RemoveShowParticipant(long userid) {
		// Removes only the first match; breaking right after the remove keeps the for-each
		// iterator from advancing over the modified list, which would throw
		// ConcurrentModificationException.
		for (ContactInfo part : m_ShowParticipants) {
			if (part.ContactId == userid) {
				m_ShowParticipants.remove(part);
				break;
			}
		}
	}

	/**
	 * 加载列表 点击呼出选人弹窗
	 */

	private void CreatePersonLayout() {

		// The list layout has to be added before findViewById can find the ListView inside it.
		addView(Inflate(R.layout.manage_chatting_contacts));
		m_ContactListView = (ListView) findViewById(R.id.listView_contact_group);
		m_ContactListView.setDivider(new ColorDrawable(Color.WHITE));
		// A press on the list, while the list view carries no tag, clears delete mode on every
		// cell; returning false lets the list still scroll and deliver item clicks.
		m_ContactListView.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN
						&& v.getTag() == null) {
					for (ContactInfo info : m_ShowParticipants) {
						info.IsRemoveMode = false;
					}

					Refresh();
				}
				return false;
			}
		});

		// The footer is added before Refresh first sets the adapter, since ListView on older
		// Android versions accepts footers only before setAdapter.
		addFooterView();

		if (!isInvalidOperation())
			// 添加虚拟按钮：添加和移除按钮放在列表最后
			AddTempButton();

		Refresh();
	}

	/**
	 * True for System, News, Group and Department conversations, and for any other type whose
	 * Status is "4"; it blocks renaming, the add and remove placeholders, long-press deletion and
	 * notifying members on exit.
	 */
	private boolean isInvalidOperation() {
		switch (m_Conversation.ConversationType) {
		case System:
		case News:
		case Group:
		case Department:
			return true;
		default:
			if (m_Conversation.Status.equals("4"))
				return true;
		}

		return false;
	}

	/**
	 * Wires every footer row. Visibility is decided in layers, with later blocks overriding
	 * earlier ones, so the order of the blocks below matters.
	 */
	private void addFooterView() {
		View footerview = Inflate(R.layout.contact_group_footer, null);
		m_ContactListView.addFooterView(footerview);

		// 名称
		View nameview = footerview
				.findViewById(R.id.layout_contact_group_name);
		// 清空聊天内容
		View clearview = footerview
				.findViewById(R.id.layout_contact_group_clear_chat);
		// 查找聊天内容
		View findview = footerview
				.findViewById(R.id.layout_contact_group_find_chat);
		// 群共享
		View filetransview = footerview
				.findViewById(R.id.layout_contact_group_GroupNetDisk);

		// 管理群
		View managementview = footerview
				.findViewById(R.id.layout_contact_group_management);

		// 退出群
		View exitview = footerview
				.findViewById(R.id.layout_contact_group_exit);

		// 消息免打扰
		View disturbLayout = footerview
				.findViewById(R.id.layout_contact_disturb);
		View disturbLine = footerview.findViewById(R.id.disturb_line);
		
		// The no-disturb and pin rows start hidden and are shown below only when personal settings
		// are enabled; no-disturb also needs a Multiple, Group or Department conversation.
		disturbLayout.setVisibility(View.GONE);
		disturbLine.setVisibility(View.GONE);
		
		// 消息置顶
		View topLayout = footerview.findViewById(R.id.layout_contact_top);
		topLayout.setVisibility(View.GONE);

		// 关注
		View favoriteLayout = footerview
				.findViewById(R.id.layout_contact_favorite);
		View favorite_line = footerview.findViewById(R.id.favorite_line);
		
		// 如果允许个性化设置
		if (Util.IsEnablePersonalData()) {
			topLayout.setVisibility(View.VISIBLE);
			
			if (m_Conversation.ConversationType == CType.Multiple
					|| m_Conversation.ConversationType == CType.Group
					|| m_Conversation.ConversationType == CType.Department) {
				disturbLayout.setVisibility(View.VISIBLE);
				disturbLine.setVisibility(View.VISIBLE);
			}
		} else {
			footerview.findViewById(R.id.ll_conversation_setting).setVisibility(
					View.GONE);
		}

		if ("4".equals(m_Conversation.Status)) {
			// 状态为4的会话不显示会话设置
			footerview.findViewById(R.id.ll_conversation_setting).setVisibility(
					View.GONE);
		}

		// 免打扰设置
		SwitchButton noDisturbSwitch = (SwitchButton) footerview
				.findViewById(R.id.checkbox_no_disturb);
		noDisturbSwitch.setAnimationDuration(100);
		noDisturbSwitch.setThumbSize(Util.getDipPx(55), Util.getDipPx(55));
		noDisturbSwitch.setChecked(m_Conversation.NoDisturb);
		noDisturbSwitch
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Saves the flag together with the conversation's current SortIndex so the
						// pin state is kept, then mirrors it into the open MessageView's
						// conversation and redraws that view's title.
						PersonalSettingManage.instance()
								.setConversationSetting(
										m_Conversation.Id,
										isChecked,
										m_Conversation.SortIndex);
							
						if(MessageView.CurrentView() != null) {
							MessageView.CurrentView().getConversation().NoDisturb = isChecked;
							MessageView.CurrentView().UpdateTitle(MessageView.CurrentView().getTitle(""));
						}
					}
				});

		// 会话置顶设置
		SwitchButton top_checkBox = (SwitchButton) footerview
				.findViewById(R.id.checkbox_top);
		top_checkBox.setAnimationDuration(100);
		top_checkBox.setThumbSize(Util.getDipPx(55), Util.getDipPx(55));
		// A conversation counts as pinned when its SortIndex is above 0.
		if (m_Conversation.SortIndex > 0) {
			top_checkBox.setChecked(true);
		}

		top_checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Pinning stores one more than the highest stored index, and unpinning stores 0.
				// Example: if GetMaxSortIndex returns 3, this conversation gets 4.
				int largest = 0;
				if (isChecked) {
					largest = ConversationDao.GetMaxSortIndex();
					largest++;
				}

				PersonalSettingManage.instance().setConversationSetting(
						m_Conversation.Id,
						m_Conversation.NoDisturb,
						largest);
			}
		});

		// 关注设置
		final SwitchButton favoriteCheckBox = (SwitchButton) footerview
				.findViewById(R.id.checkbox_favorite);
		favoriteCheckBox.setAnimationDuration(100);
		favoriteCheckBox.setThumbSize(Util.getDipPx(55), Util.getDipPx(55));
		if (FavoriteDao.getFavorite(m_Conversation.Id, TagType.Chat) != null) {
			favoriteCheckBox.setChecked(true);
		}

		favoriteCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// A progress dialog covers the request; every path below dismisses it,
						// either in the server callback or right away when there is no local
						// favorite to delete.
						final Dialog dialog = Util.ProgressLog();
						// Kept so the failure path can reattach this same listener after changing
						// the switch.
						final CompoundButton.OnCheckedChangeListener listener = this;
						dialog.show();
						if (isChecked) {
							// 关注会话
							AddFavoriteRequest request = new AddFavoriteRequest();
							request.setContact(ClientConfigDao.LastLogonContactId
									.get());

							FavoriteInfo info = new FavoriteInfo();
							info.setContent(m_Conversation.Id);
							info.setType(TagType.Chat);
							request.setInfo(info);

							ImManage.SerializeResult result = ImManage
									.Instance()
									.SerializeRequest(
											MessageType.AddFavorite,
											request, 0);
							ImManage.Instance().getServerSession()
									.Send(result, new ImSession.ISendCallback() {
										@Override
										public void SendFinished(
												ResponseType state,
												Object response) {
											dialog.dismiss();
											if (state == ResponseType.Success) {
												// On success only the personal data log is requested
												// again; unlike the delete path, nothing is written
												// to FavoriteDao here.
												PersonalSettingManage.instance().requestPersonDataLog();
												Util.Alert("关注成功", "");
											} else {
												Util.Alert("关注失败", "");
												// On failure the switch is put back to unchecked,
												// matching the server.
												favoriteCheckBox
														.setChecked(false);
											}
										}
									});
						} else {
							// 取消关注
							DeleteFavoriteRequest request = new DeleteFavoriteRequest();
							// The favorite ID needed for deletion comes from the local FavoriteDao
							// record; without a record nothing is sent and the change event below
							// is skipped.
							final FavoriteInfo info = FavoriteDao.getFavorite(
									m_Conversation.Id, TagType.Chat);
							if (info == null) {
								dialog.dismiss();
								return;
							}

							request.setContact(ClientConfigDao.LastLogonContactId
									.get());
							request.setFavoriteId(info.getFavoriteId());
							ImManage.SerializeResult result = ImManage
									.Instance()
									.SerializeRequest(
											MessageType.DeleteFavorite,
											request, 0);
							ImManage.Instance().getServerSession()
									.Send(result, new ImSession.ISendCallback() {
										@Override
										public void SendFinished(
												ResponseType state,
												Object response) {
											dialog.dismiss();
											if (state == ResponseType.Success) {
												// On success the local record is deleted, with the
												// favorite ID passed as a string.
												FavoriteDao.deleteServerFavorit(TagType.Chat, String.valueOf(info.getFavoriteId()));
												PersonalSettingManage.instance().requestPersonDataLog();
												Util.Alert("已取消关注", "");
											} else {
												Util.Alert("取消关注失败", "");
												// The listener is detached while the switch is
												// checked again, so restoring the state does not
												// start a new add request.
												favoriteCheckBox.setOnCheckedChangeListener(null);
												favoriteCheckBox.setChecked(true);
												favoriteCheckBox.setOnCheckedChangeListener(listener);
											}
										}
									});
						}
						
						// Fired as soon as a request has been sent, before the server replies.
						UiEventManager.FavoriteChanged.Fire(new EventArgs());
					}
				});

		// 按会话类型隐藏不可用的选项
		switch (m_Conversation.ConversationType) {
		// System and Single hide exit, rename, favorite and group-share rows; Group hides rename
		// and then falls through to Department, which hides exit and favorite.
		case System:
		case Single:
			// 单聊、系统会话不能退出会话
			exitview.setVisibility(View.GONE);
			nameview.setVisibility(View.GONE);
			favoriteLayout.setVisibility(View.GONE);
			favorite_line.setVisibility(View.GONE);
			filetransview.setVisibility(View.GONE);
			break;
		case Group:
			nameview.setVisibility(View.GONE);
			// 继续执行部门会话的处理
		case Department: {
			exitview.setVisibility(View.GONE);
			favoriteLayout.setVisibility(View.GONE);
			favorite_line.setVisibility(View.GONE);
			break;
		}
		}

		m_NameShowView = (TextView) footerview
				.findViewById(R.id.textView_contact_group_name);
		// The stored name is shown only when the conversation has a title; otherwise the label
		// keeps the layout's text.
		if (m_Conversation != null && !m_Conversation.isNoTitle()) {
			m_NameShowView.setText(m_Conversation.UsersName);
		}

		nameview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Checked again on click because the name row stays visible for a Multiple
				// conversation whose Status is "4".
				if (isInvalidOperation()) {
					Util.Alert("禁止操作", "");
					return;
				}

				ChangNameMethod();
			}
		});

		findview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				FindChatMessages();
			}
		});

		clearview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ClearAllMessages();
			}
		});

		filetransview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the shared-disk screen with this group's ID and name, then logs on to the
				// disk session if needed; the activity is started before that logon is requested.
				Intent intent = new Intent(Util.getContext(), MainActivity.class);
				intent.putExtra("GroupId", m_Conversation.Id);
				intent.putExtra("GroupName", m_Conversation.DisplayName);
				Util.getActiveActivity().startActivity(intent);
				
				// 网盘未登录时自动登录
				if(!DiskSessionManage.Instance().isLogon()) {
					DiskUtil.Logon();
				}
			}
		});

		// The management and share rows become visible only for Group conversations with the
		// matching feature flag; otherwise they keep the visibility set earlier or from the
		// layout.
		if (m_Conversation.ConversationType == CType.Group) {
			if (Util.IsEnableGroupManage()) {
				managementview.setVisibility(View.VISIBLE);
			}

			if (Util.IsEnableGroupNetDisk()) {
				filetransview.setVisibility(View.VISIBLE);
			}
		}

		managementview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// The conversation ID is joined with '&', so it follows any query the configured
				// URL already carries.
				String url = ServerConfig.GroupManagerUrl.get()
						+ "&conversationId=" + m_Conversation.Id;
				Intent intent = new Intent(Util.getContext(),
						WebBrowseActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("hideThirdMenus", true);

				Util.getContext().startActivity(intent);
			}
		});

		if (m_Conversation.Status.equals("4")) {
			// 状态为4的会话不能退出
			exitview.setVisibility(View.GONE);
		}
		exitview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				ExitConversation();
			}
		});
	}

	/**
	 * Pushes a search page for the same conversation; nothing happens when this page has no
	 * controller.
	 */
	private void FindChatMessages() {
		if (null == m_Conversation) {
			Util.Alert("会话为空", "操作提示");
			return;
		}

		if (null != getController()) {
			SearchChatView v = new SearchChatView(
					m_MessageView.getConversation(), m_MessageView);
			getController().Push(v, "查找聊天内容");
		}
	}

	private void ClearAllMessages() {
		String msg = "";
		if (m_Conversation.ConversationType == CType.Single) {
			// For a single chat the constructor has removed the user, so index 0 is the other
			// party when that party has a local contact.
			Contact contact = m_ShowParticipants.isEmpty() ? null : ContactDao.getContact((int) m_ShowParticipants
					.get(0).ContactId);
			// The other party is named only when a local contact with an account exists.
			if (contact != null && contact.getAccount() != null) {
				msg = String.format("确认删和%s的聊天记录吗", contact.getName());
			} else {
				msg = "确认删除聊天记录吗?";
			}
		} else {
			if (m_Conversation.ConversationType == CType.Multiple) {
				msg = "确认删除讨论组的聊天记录吗？";
			} else {
				msg = "确认删除群的聊天记录吗？";
			}
		}

		Util.Alert(msg, "操作提示", "清空聊天记录", "取消", new Util.FinishDelegate() {
			@Override
			public void OnFinish(Util.FinishResult result) {
				if (result == Util.FinishResult.YES) {
					if (m_Conversation == null) {
						return;
					}

					// Deletes every stored message, then adds one local PersonChange note saying
					// the history was cleared, reloads the chat view from the database and
					// refreshes the conversation list.
					ImMessageDao.DeleteConversationAllMessages(m_Conversation.Id);
					ImMessageDao.AddMessage(m_MessageView.getConversation()
							.BuildMessage(m_Conversation.Id,
									"已清空聊天记录", MediaType.PersonChange));
					m_MessageView.ShowDbMessages();
					
					MessageListView.RefreshMessages();
				}
			}
		});
	}

	/**
	 * Asks for confirmation and requires logon. Then, for every conversation type, it deletes the
	 * local conversation and its personal settings and pops the page.
	 */
	private void ExitConversation() {
		String msg;
		if (m_Conversation.ConversationType == CType.Multiple) {
			msg = "删除退出后，将不再接收此讨论组信息";
		} else {
			msg = "删除退出后，将不再接收此群聊信息";
		}

		Util.Alert(msg, "操作提示", "删除并退出", "取消", new Util.FinishDelegate() {
			@Override
			public void OnFinish(Util.FinishResult result) {
				if (result == Util.FinishResult.YES) {
					if (ImManage.Instance().isLogon()) {
						// The text "exitConversation" is the body of the PersonChange message sent
						// to the other members.
						String message = "exitConversation";

						ImMessage msg = m_MessageView.getConversation()
								.BuildMessage(
										m_MessageView.getConversation().Id,
										message, MediaType.PersonChange);

						// 删除本地数据
						ConversationDao.DeleteById(msg.ConversationId);

						// 移除会话
						ImManage.Instance().DeleteConversationById(
								msg.ConversationId);

						// For Group, Department and other types flagged by isInvalidOperation, no
						// message is sent; otherwise every participant except the logged-on user
						// is notified.
						if (!isInvalidOperation()) {
							// 通知除自己以外的其他成员
							List<Long> list = new ArrayList<Long>();
							for (Long id : m_Participants) {
								if (ClientConfigDao.LastLogonContactId.get() != id)
									list.add(id);
							}
							ImManage
									.Instance()
									.getServerSession()
									.SendMessage(
											m_MessageView.getConversation(),
											msg, list);
						}

						// 删除会话个性化设置
						PersonalSettingManage.instance()
								.deleteConversationSetting(m_Conversation.Id);

						UiEventManager.ConversationChanged
								.Fire(EventArgs.Empty);

						if (Util.IsIntegrateMode() == true)
							getController().PopChildren();
						else
							getController().PopAll(); // 退出群
					} else {
						Util.Alert("无法连接服务器", "操作提示");
					}
				}
			}
		});
	}

	/**
	 * Rename dialog: edits a name of at most 50 characters and, on save, sends a TitleChange
	 * message through the conversation.
	 */
	private void ChangNameMethod() {
		final Dialog dialog = new Dialog(Util.getContext(),
				R.style.dialog_no_title);
		LayoutInflater mInflater = LayoutInflater.from(Util.getContext());
		View view = mInflater.inflate(R.layout.dialog_edit_text, null);

		TextView title = (TextView) view.findViewById(R.id.dialog_title);
		final EditText etMsg = (EditText) view
				.findViewById(R.id.et_dialog_message);
		Button save = (Button) view.findViewById(R.id.dialog_save);
		Button cancel = (Button) view.findViewById(R.id.dialog_cancel);

		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(view);

		etMsg.addTextChangedListener(new TextWatcher() {
			// beforeLength and cursor carry state from the first two callbacks into
			// afterTextChanged.
			int beforeLength = 0;
			int cursor = 0;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				beforeLength = s.length();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cursor = start;
			}

			@Override
			public void afterTextChanged(Editable s) {
				int afterLength = s.length();
				int countLength = afterLength - beforeLength;
				// Cuts the overflow from the end of the text just inserted. Example: with 48
				// characters and 5 pasted at position 10, countLength is 5, overflow is 3 and
				// start is 12, so characters 12 to 14 are deleted, leaving 50 with the caret at
				// 12. The setText call runs this watcher again, but the text is then exactly 50
				// long, so nothing more is cut.
				int overflow = afterLength - 50;
				if (afterLength > 50) {
					int start = cursor + countLength - overflow;
					s = s.delete(start, cursor + countLength);
					etMsg.setText(s.toString());
					etMsg.setSelection(start);
					Util.Alert("已超出最大字数限制", "");
				}
			}
		});

		if (m_Conversation.ConversationType == CType.Multiple)
			title.setText("讨论组名称");
		else
			title.setText("群聊名称");

		if (m_Conversation.isNoTitle())
			etMsg.setText("");
		else
			etMsg.setText(m_Conversation.UsersName);

		etMsg.selectAll();
		etMsg.setFocusable(true);
		etMsg.setFocusableInTouchMode(true);
		etMsg.requestFocus();
		// The keyboard call runs on a Timer thread after a 200 ms delay; toggleSoftInput flips the
		// keyboard's current state rather than always opening it.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) Util
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 200);

		save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Save checks, in order: logon, a non-empty trimmed name, and an unchanged name,
				// which just closes the dialog; only then is the message sent.
				if (!ImManage.Instance().isLogon()) {
					Util.Alert("无法连接服务器", "操作提示");
					return;
				}

				String message = etMsg.getText().toString().trim();// 获取message框内容
				if (TextUtils.isEmpty(message)) {
					Util.Alert("命名不能为空", "操作提示");
					return;
				}

				ImConversation conversation = m_MessageView.getConversation();

				if (conversation != null) { // 获取会话
					if (m_Conversation.UsersName.equals(message)) {
						dialog.dismiss();
						return;
					} else {
						ImMessage titleMessage = conversation.BuildMessage(
								m_Conversation.Id, message,
								MediaType.TitleChange);
						// Text is also set directly on the built message.
						titleMessage.Text = message;
						conversation.SendMessage(titleMessage);
						// The footer label is updated right after sending, without waiting for any
						// reply.
						m_NameShowView.setText(message);
						UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
					}
				}

				dialog.dismiss();
			}
		});

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	private void GetAddButtonView(final LinearLayout itemview,
			ImageView imageview, TextView tvName) {

		((RoundedImageView) imageview)
				.setImageResource(R.drawable.button_romminfo_add);
		((RoundedImageView) imageview).setBorderWidth(Util.getContext()
				.getResources().getDimension(R.dimen.TwoDip));

		tvName.setText("添加");
		itemview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker gets the current working list and the original list; its callback
				// runs HandSelectedContact only while logged on.
				OrganizationChoiceView pv = new OrganizationChoiceView(
						Organization.INSIDE_ORGANIZATION, false, m_Participants,
						"选择", m_OldParticipants,
						new OrganizationChoiceView.ISelectedCallback() {
							@Override
							public void OnSelected(List<Long> participants) {
								if (ImManage.Instance().isLogon()) {
									HandSelectedContact(participants);
								} else {
									Util.Alert("无法连接服务器", "操作提示");
								}
							}
						});

				getController().Push(pv, "选择人员");
			}
		});
	}

	/**
	 * Replaces the working list with the picker's result and rebuilds the grid; no server call is
	 * made here.
	 */
	private void HandSelectedContact(List<Long> participants) {
		// 相同无变化判断
		boolean isSame = true;

		// The comparison is by position, so the same members in another order count as a change.
		// It compares against the current list.
		if (m_Participants.size() == participants.size()) {
			for (int i = 0; i < m_Participants.size(); i++) {
				if (!m_Participants.get(i).equals(participants.get(i))) {
					isSame = false;
					break;
				}
			}
		} else {
			isSame = false;
		}

		if (isSame)
			return;

		// An empty selection is ignored, so the working list can never be emptied through the
		// picker.
		if (participants.size() < 1) {
			return;
		} else {
			m_Participants = participants;

			// This limit check runs after m_Participants has been replaced; SubmitChange checks
			// the same limit again before anything is sent.
			if (m_Participants.size() > Util.getDiscussionMaxCount()) {
				Util.Alert(
						String.format("请选择%d人以内来创建讨论组",
								Util.getDiscussionMaxCount()),
						"系统提示");
				return;
			}

			// Unlike the constructor, every selected ID gets a cell here, even one with no local
			// contact, and the logged-on user is not dropped.
			m_ShowParticipants.clear();
			for (long part : m_Participants) {
				m_ShowParticipants.add(new ContactInfo(part));
			}

			AddTempButton();

			Refresh();
		}
	}

	/**
	 * Turns the title bar's right button into the confirm button; member edits made on this page
	 * are sent only when it is pressed.
	 */
	@Override
	public void UpdateTitle(String orginTitle) {
		super.UpdateTitle(orginTitle);
		Button configButton = (Button) findViewById(R.id.button_mm_title_right);
		configButton.setVisibility(View.VISIBLE);
		configButton.setText("确定");
		configButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SubmitChange();
			}
		});
	}

	private void SubmitChange() {
		if (m_Participants.size() > Util.getDiscussionMaxCount()) {
			Util.Alert(
					String.format("请选择%d人以内来创建讨论组",
							Util.getDiscussionMaxCount()),
					"系统提示");
			return;
		}

		// 获取和验证新联系人
		List<Long> newMembers = new ArrayList<Long>();

		long loginUserId = ClientConfigDao.LastLogonContactId.get();
		// Example: working list [7, 3, 9] with logged-on user 3 becomes [3, 7, 9]; if 3 were
		// missing, it would still be put at index 0 by the check below.
		for (Long item : m_Participants) { // 自己排在首位
			if (item == loginUserId)
				newMembers.add(0, item);
			else
				newMembers.add(item);
		}

		if (!newMembers.contains(loginUserId))
			newMembers.add(0, loginUserId);

		// 单聊改成讨论组
		if (newMembers.size() > 2
				&& (m_Conversation == null || m_Conversation.ConversationType == CType.Single)) {
			// A single chat (or no conversation) that grows beyond two members is not edited in
			// place. A new Multiple conversation with a freshly generated ID is created and the
			// invitation is sent to all of newMembers.
			ArrayList<Long> participants = new ArrayList<Long>();
			for (Long item : newMembers) {
				participants.add(item);
			}

			String name = ConversationDao.DisplayName(participants);
			String conversationid = Util.generateConversationId();

			ImConversation conversation = ImManage.Instance()
					.GetConversationById(conversationid, newMembers, "",
							CType.Multiple);

			String message = String.format("您邀请%s加入讨论组", name);
			ImMessage inviteMessage = m_MessageView.getConversation().BuildMessage(
					conversationid, message, MediaType.PersonChange);
			conversation.SendMessage(inviteMessage, newMembers);
			
			
			// Order matters: pop the pages above, start the new MessageView, fire the change
			// event, then pop this page.
			getController().PopChildren();
			MessageView.Start(conversationid, null, newMembers,
					MessageListView.GetMessageNavigation(), CType.Multiple);
			UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
			Pop();
			return;
		}


		// 联系人变化信息
		String info = GetParticipantsInfo(m_OldParticipants, m_Participants,
				m_Conversation.ConversationType);

		// The diff compares m_OldParticipants with m_Participants; an empty result means nothing
		// changed, and the page just closes.
		if (info.equals("")) {
			// 没有事件要发送
			Pop();
			return;
		} else {
			ImMessage changeMessage = m_MessageView.getConversation().BuildMessage(
					m_Conversation.Id, info, MediaType.PersonChange);
			// The conversation's participants are replaced before sending, and the change message
			// goes to the new list only, so removed members are not among the recipients passed
			// here.
			m_MessageView.getConversation().SetParticipants(m_Participants);
			m_MessageView.getConversation().SendMessage(changeMessage, m_Participants);
			m_MessageView.SetParticipants(m_Participants);
			UiEventManager.ConversationChanged.Fire(EventArgs.Empty);
		}

		Pop();
	}

	private void GetRemoveButtonView(final LinearLayout itemview,
			ImageView imageview, TextView tvName) {

		((RoundedImageView) imageview)
				.setImageResource(R.drawable.button_romminfo_remove);
		((RoundedImageView) imageview).setBorderWidth(Util.getContext()
				.getResources().getDimension(R.dimen.TwoDip));

		tvName.setText("移除");
		itemview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Marks every cell except the logged-on user, including the placeholders, whose
				// negative IDs never match; GetGridCellView then draws the placeholders blank.
				long loginUserId = ClientConfigDao.LastLogonContactId.get();
				for (ContactInfo part : m_ShowParticipants) {
					if (part.ContactId == loginUserId)
						continue;
					else
						part.IsRemoveMode = true;
				}
				Refresh();
			}
		});
	}

	/**
	 * Builds one grid cell. Placeholders get the add or remove button; members get an avatar, a
	 * name, click-to-detail, a long press that starts delete mode, and a delete badge.
	 */
	private View GetGridCellView(final ContactInfo contactInfo, View convertView) {

		ViewHolder holder;

		// Placeholder cells always inflate a fresh view instead of reusing convertView; member
		// cells reuse a passed-in view through its ViewHolder tag.
		if (convertView == null || contactInfo.ContactId < 0) {
			holder = new ViewHolder();
			convertView = Inflate(R.layout.contact_group_item, null);
			holder.itemView = (LinearLayout) convertView
					.findViewById(R.id.layout_contact_group_item);
			holder.delView = (LinearLayout) convertView
					.findViewById(R.id.layout_contact_group_item_delete);
			holder.avatarView = (RoundedImageView) convertView
					.findViewById(R.id.imageView_contact_group_head);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.textView_contact_group_name);
			holder.removeButton = (LinearLayout) convertView
					.findViewById(R.id.layout_contact_group_item_delete);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 处理移除标志
		if (contactInfo.IsRemoveMode == true) {
			holder.removeButton.setVisibility(View.VISIBLE);
		} else {
			holder.removeButton.setVisibility(View.GONE);
		}

		LinearLayout itemview = holder.itemView;
		LinearLayout delview = holder.delView;

		ImageView imageview = holder.avatarView;

		// Looked up before the placeholder checks; for negative placeholder IDs the result is not
		// used.
		final Contact contact = ContactDao
				.getContact((int) contactInfo.ContactId);

		TextView tvName = holder.tvName;
		// 默认不显示名字
		tvName.setText("");
		tvName.setVisibility(View.VISIBLE);

		// In delete mode a placeholder shows no image, no badge and the empty name set above.
		if (contactInfo.ContactId == CONTACT_TYPE_ADD) {
			// 添加人模式
			if (contactInfo.IsRemoveMode == true) {
				imageview.setImageBitmap(null);
				holder.removeButton.setVisibility(View.GONE);
			} else {
				GetAddButtonView(itemview, imageview, tvName);
			}
			return convertView;
		} else if (contactInfo.ContactId == CONTACT_TYPE_REMOVE && m_IsAdminMode == true) {
			// 移除人模式
			if (contactInfo.IsRemoveMode == true) {
				imageview.setImageBitmap(null);
				holder.removeButton.setVisibility(View.GONE);
			} else {
				GetRemoveButtonView(itemview, imageview, tvName);
			}
			return convertView;
		} else {
			ImageUtility.DisplayHeadImage(imageview, (int) contactInfo.ContactId, 96);
		}

		// Name fallback: with no local contact, or one with neither account nor name, the sender
		// name stored with messages is used, and "已被移除" when that is empty too.
		if (contact == null || (contact.getAccount() == null
				&& TextUtils.isEmpty(contact.getName()))) {
			String name = ImMessageDao.GetSenderName(String.valueOf(contactInfo.ContactId));
            if (TextUtils.isEmpty(name)) {
            	tvName.setText("已被移除");
            } else {
            	tvName.setText(name);
            }
        } else {
        	tvName.setText(contact.getName());
        }

		itemview.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// 无账号且无名称的联系人不打开详情
				if (contact == null || (contact.getAccount() == null
						&& contact.getName().equals(""))) {
					return;
				}

				IntentUtil.startContactDetailView(contact.getAccount());
			}

		});

		// Always consumes the long press; delete mode starts only for an admin, in a conversation
		// that is neither Single nor blocked by isInvalidOperation.
		itemview.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// 单聊和禁止操作的会话不允许删成员
				if (m_Conversation.ConversationType == CType.Single
						|| isInvalidOperation()) {
					return true;
				}

				if (m_IsAdminMode != true) {
					return true;
				}

				// 进行删除人员模式
				long loginUserId = ClientConfigDao.LastLogonContactId.get();
				for (ContactInfo part : m_ShowParticipants) {
					if (part.ContactId == loginUserId)
						continue;
					else
						part.IsRemoveMode = true;
				}
				Refresh();

				return true;
			}
		});

		delview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deleting needs logon and never removes the logged-on user; it changes only the
				// working list and the grid, and SubmitChange sends the result later.
				if (ImManage.Instance().isLogon()) {
					if (Long.valueOf(ClientConfigDao.LastLogonContactId.get()) != contactInfo
							.ContactId) {
						// Removes by value, passing a Long so List.remove(Object) is used rather
						// than removal by index.
						m_Participants.remove(Long.valueOf(contactInfo.ContactId));
						// Only the first matching cell is removed, breaking before the iterator
						// moves on.
						for (ContactInfo part : m_ShowParticipants) {
							if (part.ContactId == contactInfo.ContactId) {
								m_ShowParticipants.remove(part);
								break;
							}
						}

						Refresh();
					} else {
						Util.Alert("不能移除自己", "操作提示");
					}
				} else {
					return;
				}
			}
		});
		return convertView;
	}

	/**
	 * Holds the child views of one inflated cell; delView and removeButton refer to the same
	 * delete layout.
	 */
	private class ViewHolder {
		LinearLayout itemView;
		LinearLayout delView;
		RoundedImageView avatarView;
		TextView tvName;
		LinearLayout removeButton;
	}

	@Override
	public void Refresh() {
		// The first call creates the adapter over m_ShowParticipants and binds it; later calls
		// only notify, which works because that list is edited in place.
		if (m_Adapter == null) {
			m_Adapter = new MultipleColumnAdapter<ContactInfo>(
					m_ShowParticipants,
					new CommonTableAdapter.IGetView<ContactInfo>() {
						@Override
						public View getView(ContactInfo data,
								CellPosition position, View convertView) {
							return GetGridCellView(data, convertView);
						}
					}, 65);
			m_ContactListView.setAdapter(m_Adapter);
		} else
			m_Adapter.notifyDataSetChanged();
	}

	/**
	 * Appends the add placeholder, plus the remove placeholder for an admin in a non-Single
	 * conversation; callers run this after filling the members, so both cells sit at the end of
	 * the grid.
	 */
	private void AddTempButton() {
		m_ShowParticipants.add(new ContactInfo(CONTACT_TYPE_ADD)); // 添加按钮占位
		if (m_Conversation.ConversationType == CType.Single)
			return;
		else {
			if (m_IsAdminMode == true) {
				// 只有管理员才显示移除按钮
				m_ShowParticipants.add(new ContactInfo(CONTACT_TYPE_REMOVE));
			}
		}
	}

	@Override
	protected void OnPush(NavigationController controller) {
		super.OnPush(controller);
		// Listens for ChatGroup events only while on the navigation stack; OnPop unregisters the
		// listener.
		UiEventManager.ChatGroup.Add(this);
	}

	@Override
	protected void OnPop(NavigationController controller) {
		super.OnPop(controller);
		UiEventManager.ChatGroup.Remove(this);
	}

	@Override
	public void EventReceived(Object sender, EventArgs args) {
		// Rebuilds the grid from m_Participants without the constructor's hidden-member filter or
		// self removal, and binds a new adapter rather than notifying the old one.
		m_ShowParticipants.clear();
		for (long part : m_Participants) {
			m_ShowParticipants.add(new ContactInfo(part));
		}

		if (!isInvalidOperation()) {
			// 添加虚拟按钮：添加和移除按钮放在列表最后
			AddTempButton();
		}

		m_Adapter = new MultipleColumnAdapter<ContactInfo>(m_ShowParticipants,
				new CommonTableAdapter.IGetView<ContactInfo>() {
					@Override
					public View getView(ContactInfo data, CellPosition position,
							View convertView) {
						return GetGridCellView(data, convertView);
					}
				}, 65);

		m_ContactListView.setAdapter(m_Adapter);
	}

}
