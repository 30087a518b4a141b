/*
 * Builds the detail page for one favorite or customer group as a table of sections: its members;
 * for non-customer groups a chat button and, when a resource allows, bulk SMS and email buttons;
 * then edit; and delete for groups other than ids 1 and 2. Static state ties the parts together.
 * m_Members and m_MembersOf record the member section of the last detail shown, MEMBERS_CHANGED
 * refills it whenever FavoriteChanged fires, and editTable is the table that gets redrawn.
 * m_IsCustomer is set on each show and later picks the conversation type and the edit page.
 * Actions that leave the page pop the children of the given controller.
 */
package cn.rennevex.view;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellSelectedDelegate;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.Section;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.FavoriteGroupDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.model.Contact;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.Util;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.mail.Address;

import im.CType;

import java.util.ArrayList;
import java.util.List;

public class FavoriteGroupDetail
{
	/**
	 * Set only at the end of ShowFavoriteGroupDetail, and only while Main has an instance;
	 * MEMBERS_CHANGED redraws it and the edit title callback retitles it.
	 */
	static EditTable editTable;
	/**
	 * Static, so the value from the most recent show applies to every listener of every detail
	 * page built here.
	 */
	public static boolean m_IsCustomer = false;
	/**
	 * Builds the CellInfo tree for favoriteGroup and shows it as a sub table of controller;
	 * isCustomer drops the operations section and selects customer types for editing and chatting.
	 */
	public static void ShowFavoriteGroupDetail(final FavoriteGroup favoriteGroup, final NavigationController controller, boolean isCustomer)
	{
		m_IsCustomer = isCustomer;
		
		CellInfo cellInfo = new CellInfo();
		cellInfo.setType(CellType.Group);
		cellInfo.setTitle(favoriteGroup.getName());
		// 人员: the group's members, each opening its contact detail; 编辑 changes them
		m_Members = cellInfo.AddSection();
		m_Members.Header = "人员";
		m_Members.DisplayHeader = true;
		// Must be set before FillMembers, which reads it to query the group's contacts.
		m_MembersOf = favoriteGroup.getId();
		FillMembers();
		// The static listener is registered here so that member edits saved from the edit page
		// refill this section.
		UiEventManager.FavoriteChanged.Add(MEMBERS_CHANGED);
		if(!m_IsCustomer)
		{
			Section section = cellInfo.AddSection();
			section.Header = "操作";
			section.DisplayHeader = true;
			CellInfo chatCellInfo = section.AddCell();
			chatCellInfo.setType(CellType.Button);
			// The title is "发起" followed by the message list's app page name when the list view
			// exists and the name is non-empty, and otherwise by the chatting_title string.
			if (MessageListView.getInstance() != null)
			{
				String appPageName = MessageListView.getInstance().GetMessageListAppPage().getName();
				if (appPageName != null && !appPageName.equals(""))
				{
					chatCellInfo.setTitle(String.format("发起%s", appPageName));
				}
				else
				{
					chatCellInfo.setTitle(String.format("发起%s", Util.getContext().getString(R.string.chatting_title)));
				}
			}
			else
			{
				chatCellInfo.setTitle(String.format("发起%s", Util.getContext().getString(R.string.chatting_title)));
			}
			chatCellInfo.setOnClick(new ButtonClickDelegate()
			{
				@Override
				public void ButtonClicked(CellInfo cellInfo)
				{
					// Both a logon and an open connection are required before a conversation
					// opens; if either is missing, the same alert is shown.
					if (!ImManage.Instance().isLogon())
					{
						Util.Alert("无法连接服务器", "操作提示");
						return;
					}
					if (!ImManage.Instance().isConnected())
					{
						Util.Alert("无法连接服务器", "操作提示");
						return;
					}
					long lastLogonId = ClientConfigDao.LastLogonContactId.get();
					ArrayList<Contact> contactList = ContactDao.getContactsByFavoriteGroupId(favoriteGroup.getId());
					if (contactList.size() == 0)
					{
						Util.Alert(String.format("%s没有直属人员", favoriteGroup.getName()), "操作提示");
						return;
					}

					boolean isUsersChanged = false; // 参与人是否发生变化
					List<Long> users = new ArrayList<Long>();
					// Builds the participant ids with the logged-on contact first; for example,
					// members 7, 3, 9 with self 3 give [3, 7, 9].
					for (Contact c : contactList)
					{
						long contactId = c.getId();
						if (c.getId() == lastLogonId)
						{
							// 本人始终放在第一位
							users.add(0, contactId);
						}
						else
						{
							users.add(contactId);
						}
					}
					// A group whose only member is the user is refused; otherwise the user is put
					// in front when not a member, so the list always includes the logged-on
					// contact.
					if (users.size() == 1 && users.get(0).equals(lastLogonId))
					{
						Util.Alert(String.format("%s只有您自己", favoriteGroup.getName()), "操作提示");
						return;
					}
					else
					{
						if (!users.contains(ClientConfigDao.LastLogonContactId.get()))
						{
							// 本人始终放在第一位
							users.add(0, (long) ClientConfigDao.LastLogonContactId.get());
						}
					}

					// When the group already has a conversation, the two participant lists are
					// compared in both directions, and any id missing on either side counts as a
					// change; for example, saved [3, 7] against current [3, 7, 9] is a change
					// because 9 is not saved.
					ImConversation conversation = ImManage.Instance().GetConversationById(favoriteGroup.getConversationId());
					if (conversation != null)
					{ // 已经有慢聊讨论组
						List<Long> savedUsers = conversation.GetParticipants();

						for (Long contactId : users)
						{
							if (!savedUsers.contains(contactId))
							{
								isUsersChanged = true;
								break;
							}
						}
						if (!isUsersChanged)
						{
							for (Long contactId : savedUsers)
							{
								if (!users.contains(contactId))
								{
									isUsersChanged = true;
									break;
								}
							}
						}

						if (isUsersChanged)
						{ // 和收藏组参与人不一致
							final ImConversation imConversation = conversation;

							AlertDialog.Builder talkOption = new AlertDialog.Builder(Util.getContext());
							talkOption.setTitle("提示");
							talkOption.setMessage("原会话参与人员已发生变化，是否新建会话?");
							// 继续使用 keeps the old conversation with its saved participants and
							// ignores the current member list.
							talkOption.setPositiveButton("继续使用", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{
									OpenMessageView(imConversation.Id, imConversation.UsersName,
											imConversation.GetParticipants());
									controller.PopChildren();
								}
							});
							talkOption.setNegativeButton("新建会话", new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialogInterface, int i)
								{
									String newConversationId = Util.generateConversationId();
									int favoriteGroupId = favoriteGroup.getId();

									// 新建会话 gives the group a fresh conversation id; only when the
									// update reports a row greater than zero does it open the
									// chat, fire FavoriteChanged and pop.
									if (FavoriteGroupDao.UpdateFavoriteGroupCId(favoriteGroupId, newConversationId) > 0)
									{
										OpenMessageView(newConversationId, favoriteGroup.getName(), users);
										// 广播通知收藏组List页面更新操作
										UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
										controller.PopChildren();
									}
								}
							});
							Dialog talkDialog = talkOption.create();
							talkDialog.show();
						}
						else
						{
							// 已有慢聊讨论组和收藏组参与人一致
							OpenMessageView(conversation.Id, conversation.UsersName, conversation.GetParticipants());
							controller.PopChildren();
						}
					}
					else
					{
						// With no stored conversation, the group's own conversation id is used as
						// is, together with the current participants.
						OpenMessageView(favoriteGroup.getConversationId(), favoriteGroup.getName(), users);
						controller.PopChildren();
					}
				}
			});

			// The SMS and email buttons are added only when the is_show_bulk_sms_and_mass_mails
			// string resource equals "true" exactly.
			if(Util.getContext().getString(R.string.is_show_bulk_sms_and_mass_mails).equals("true")){
			// 群发短信
			CellInfo shortMessages = section.AddCell();
			shortMessages.setType(CellType.Button);
			shortMessages.setTitle("群发短信");
			shortMessages.setOnClick(new ButtonClickDelegate()
			{

				@Override
				public void ButtonClicked(CellInfo arg0)
				{

					// Final so the permission callback can still send to these numbers after the
					// grant arrives.
					final ArrayList<String> phones = FavoriteGroupDao.getMobilesById(favoriteGroup.getId());
					if (phones.size() == 0)
					{
						Util.Alert(String.format("%s没有人员设置了默认手机", favoriteGroup.getName()), "操作提示");
						return;
					}

					// Without SEND_SMS the messages are sent only from grantSuccess, after request
					// SEND_SMS_CODE is granted.
					if(!ManifestUtil.checkSelfPermission(Manifest.permission.SEND_SMS)){
						ManifestUtil.requestPermissions(Manifest.permission.SEND_SMS,ManifestUtil.SEND_SMS_CODE,new ManifestUtil.IPermissionResponse() {
							@Override
							public void grantSuccess() {
								Util.SendShortMessages(phones);
							}
						});
					}else {
						Util.SendShortMessages(phones);
					}
				}
			});

			// 群发邮件
			CellInfo emails = section.AddCell();
			emails.setType(CellType.Button);
			emails.setTitle("群发邮件");
			emails.setOnClick(new ButtonClickDelegate()
			{

				@Override
				public void ButtonClicked(CellInfo arg0)
				{
					// Each key/value pair becomes an Address. With a default mail account, the
					// compose action opens addressed to them. Without one, or when no activity
					// handles compose, it falls back to Util.SendEmails with the group's plain
					// email list.
					final ArrayList<KeyValue> list = FavoriteGroupDao.getEmailsValuesById(favoriteGroup.getId());
					if (list.size() == 0)
					{
						Util.Alert(String.format("%s没有人员设置了默认邮箱", favoriteGroup.getName()), "操作提示");
						return;
					}
					ArrayList<Address> address = new ArrayList();
					for (KeyValue item : list)
					{
						Address addres = new Address(item.getKey(),item.getValue());
						address.add(addres);
					}

					Account account = Preferences.getPreferences(Util.getContext()).getDefaultAccount();
					try
					{

						if (account != null)
						{
							MessageActions.actionCompose(Util.getContext(), account, address);
						}
						else
						{
							Util.SendEmails(FavoriteGroupDao.getEmailsById((Integer) favoriteGroup.getId()));
						}
					}
					catch (ActivityNotFoundException e)
					{
						Util.SendEmails(FavoriteGroupDao.getEmailsById((Integer) favoriteGroup.getId()));
					}
				}
			});
			}
		}

		// 编辑
		Section sectionEdit = cellInfo.AddSection();
		CellInfo cellEdit = sectionEdit.AddCell();
		cellEdit.setTitle("编辑");
		cellEdit.setType(CellType.Button);
		cellEdit.setOnClick(new ButtonClickDelegate()
		{
			@Override
			public void ButtonClicked(CellInfo cellInfo)
			{
				// Member ids are read from the database at click time, so the edit page starts
				// from the saved state; its title callback retitles the shown table.
				ArrayList<Contact> contactList = ContactDao.getContactsByFavoriteGroupId(favoriteGroup.getId());
				List<Long> contactIds = new ArrayList<Long>();
				for (Contact contact : contactList)
				{
					contactIds.add((long) contact.getId());
				}
				
				// Customer groups open the editor with CUSTOMER_GROUP_TYPE, and the others with
				// INERT_GROUP_TYPE.
				if(m_IsCustomer)
				{
					//编辑客户组
					FavoriteGroupManage.ShowEditGroup(controller, "编辑客户组", favoriteGroup, contactIds, FavoriteGroup.CUSTOMER_GROUP_TYPE, new FavoriteGroupManage.ITitleCallBack()
					{
						@Override
						public void Title(String title)
						{
							editTable.UpdateTitle(title);
						}
					});
				}
				else
				{
					//编辑收藏组
					FavoriteGroupManage.ShowEditGroup(controller, "编辑收藏组", favoriteGroup, contactIds, FavoriteGroup.INERT_GROUP_TYPE, new FavoriteGroupManage.ITitleCallBack()
					{
						@Override
						public void Title(String title)
						{
							editTable.UpdateTitle(title);
						}
					});
				}
			}
		});

		// Groups with id 1 or 2 get no delete section at all.
		if (favoriteGroup.getId() != 1 && favoriteGroup.getId() != 2)
		{
			Section sectionDelete = cellInfo.AddSection();
			CellInfo cellDelete = sectionDelete.AddCell();
			cellDelete.setTitle("删除");
			cellDelete.setType(CellType.DeleteButton);
			cellDelete.setOnClick(new ButtonClickDelegate()
			{
				@Override
				public void ButtonClicked(CellInfo cellInfo)
				{
					AlertDialog.Builder talkOption = new AlertDialog.Builder(Util.getContext());
					talkOption.setTitle("提示");
					talkOption.setMessage(String.format("删除“%s”", favoriteGroup.getName()));
					talkOption.setPositiveButton("删除", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface dialogInterface, int i)
						{
							// Firing FavoriteChanged after the delete lets listening pages reload
							// before this detail is popped.
							FavoriteGroupDao.delete(favoriteGroup.getId());
							UiEventManager.FavoriteChanged.Fire(EventArgs.Empty);
							controller.PopChildren();
						}
					});
					talkOption.setNegativeButton("取消", null);
					Dialog talkDialog = talkOption.create();
					talkDialog.show();
				}
			});
		}

		// 显示Table
		if (Main.getInstance() != null)
		{
			editTable = EditTable.CreateSubTable(cellInfo, controller);
		}
	}
	/** The members section of the detail shown last, and its group's id. */
	static Section m_Members;
	/**
	 * Group id that FillMembers queries; overwritten by each show, so only the latest detail's
	 * members are tracked.
	 */
	static int m_MembersOf;
	/** Refills the members (编辑 saves them, then fires FavoriteChanged) and redraws the detail. */
	static final IEventListener<EventArgs> MEMBERS_CHANGED = new IEventListener<EventArgs>()
	{
		@Override
		public void EventReceived(Object sender, EventArgs e)
		{
			// The section is rebuilt from the database first; the table is redrawn only if one was
			// created.
			FillMembers();
			if (editTable != null)
				editTable.CreateTableContent();
		}
	};

	/**
	 * Clears m_Members and adds one text cell per contact of group m_MembersOf, titled with the
	 * name and valued with the organization name; selecting a cell opens that contact's detail by
	 * account. m_Members must already be set.
	 */
	private static void FillMembers()
	{
		m_Members.ClearCell();
		for (final Contact member : ContactDao.getContactsByFavoriteGroupId(m_MembersOf))
		{
			CellInfo memberCell = m_Members.AddCell();
			memberCell.setType(CellType.Text);
			memberCell.setTitle(member.getName());
			memberCell.setStringValue(member.getOrganizationName());
			memberCell.setOnCellSelected(new CellSelectedDelegate()
			{
				@Override
				public void CellSelected(CellInfo cell)
				{
					IntentUtil.startContactDetailView(member.getAccount());
				}
			});
		}
	}

	/**
	 * Starts the message view in the message list's navigation, typed Customer when m_IsCustomer
	 * is set and Multiple otherwise.
	 */
	private static void OpenMessageView(String conversationId, String usersName, List<Long> users)
	{
		if(m_IsCustomer)
		{
			//客户
			MessageView.Start(conversationId, usersName, users, MessageListView.GetMessageNavigation(), CType.Customer);
		}
		else
		{
			//收藏组
			MessageView.Start(conversationId, usersName, users, MessageListView.GetMessageNavigation(), CType.Multiple);
		}
	}
}
