/*
 * Builds and shows a contact's detail screen. ShowContactDetail loads the contact's phones,
 * emails, IM numbers, addresses and job titles from the DAOs and assembles them into one group
 * CellInfo. Each Section in that group gets its own click handlers, and the finished group goes to
 * EditTable.CreateSubTable with the given navigation controller. The add* helpers each append one
 * section and return it so the caller can set its header. The user-status cell is filled
 * asynchronously by UpdateContactStatus through a QueryClientInfo request on the IM server
 * session. The static m_contact is set first in ShowContactDetail and read later by
 * BuildFriendCell and several click handlers.
 */
package cn.rennevex.view;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.control.ButtonClickDelegate;
import cn.rennevex.control.CellGravity;
import cn.rennevex.control.CellInfo;
import cn.rennevex.control.CellSelectedDelegate;
import cn.rennevex.control.CellType;
import cn.rennevex.control.EditTable;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.Section;
import cn.rennevex.dao.AddressDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.EmailDao;
import cn.rennevex.dao.ImDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Email;
import cn.rennevex.model.FavoriteGroup;
import cn.rennevex.model.InstanceMessage;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.Phone;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.compose.MessageActions;
import com.melletix.k9.mail.Address;
import com.welsanex.friendcircle.views.UserCircleActivity;

import im.CType;
import im.ExtStatus;
import im.InternalAppType;
import im.MessageType;
import im.QueryClientInfoRequest;
import im.QueryClientInfoResponse;
import im.ResponseType;

import java.util.ArrayList;
import java.util.List;

/**
 * Every member is static and m_contact is the only field, so all screens built here share that one
 * contact reference.
 */
public class ContactDetail
{
	/**
	 * Adds one PhoneNumber cell per phone and tags each cell with the contact id taken from the
	 * group cell's int value. Tapping a cell dials it, asking for CALL_PHONE first when that
	 * permission is missing.
	 */
	static Section addPhones(List<Phone> phones, CellInfo cellInfo)
	{
		// ShowContactDetail stores the contact id in the group cell's int value before calling
		// this.
		int contactId = cellInfo.getIntValue();
		cellInfo.getTitle();

		Section section = cellInfo.AddSection();

		for (final Phone phone : phones)
		{
			CellInfo cell = section.AddCell();
			cell.setType(CellType.PhoneNumber);
			// When client config turns number display off, the cell is shown as a password field
			// so the number is masked.
			cell.setIsPassword(!ClientConfigDao.getDisplayNumber());
			cell.setTitle(phone.getPhoneTypeName());
			// For phone type 0 a single leading zero is dropped, e.g. "0138" becomes "138" but
			// "0010" becomes "010". Other types keep the stored number. The same type-0 test is
			// passed to Util.MakeCall.
			if (phone.getPhoneType() == 0)
			{
				String normalNumber = phone.getPhoneNumber();
				if (normalNumber.startsWith("0"))
				{
					normalNumber = normalNumber.substring(1);
				}
				cell.setStringValue(normalNumber);
			}
			else
			{
				cell.setStringValue(phone.getPhoneNumber());
			}
			cell.setIntValue(contactId);
			cell.setOnCellSelected(new CellSelectedDelegate()
			{

				public void CellSelected(final CellInfo cell)
				{
					// Without the permission, the call is deferred to grantSuccess. That is the
					// only callback overridden here, so no call is placed from this path unless
					// the grant succeeds.
					if (!ManifestUtil.checkSelfPermission(Manifest.permission.CALL_PHONE) )
					{
						ManifestUtil.requestPermissions(Manifest.permission.CALL_PHONE,ManifestUtil.CALL_PHONE_CODE, new ManifestUtil.IPermissionResponse()
						{//权限申请之后处理
							@Override
							public void grantSuccess()
							{
								// The number is read from the cell at tap time, so it is the
								// displayed value after any zero stripping.
								Util.MakeCall(cell.getStringValue(), phone.getPhoneType() == 0);
							}
						});
					}else
					{
						Util.MakeCall(cell.getStringValue(), phone.getPhoneType() == 0);
					}
				}
			});
		}
		return section;
	}

	/**
	 * Writes a history entry into the contact's conversation. The format fills name, phone type
	 * and number in that order, e.g. "A", "手机", "123" gives "拨打给A手机号码(123)".
	 */
	static void addHistoryRecords(int contactId, String name, String phoneType, String phoneNumber)
	{
		ImManage.Instance().GetConversationByContactId(contactId)
				.HistoryRecords(String.format("拨打给%s%s号码(%s)", name, phoneType, phoneNumber), contactId, name);
	}

	/**
	 * One Text cell per email, titled with the email type. Tapping opens a mail composer.
	 */
	static Section addEmails(List<Email> emails, CellInfo cellInfo)
	{
		Section section = cellInfo.AddSection();
		for (final Email email : emails)
		{
			CellInfo cell = section.AddCell();
			cell.setType(CellType.Text);
			cell.setTitle(email.getEmailTypeName());
			cell.setStringValue(email.getContactEmail());
			cell.setOnCellSelected(new CellSelectedDelegate()
			{
				public void CellSelected(final CellInfo cell) {
                    // With in-app email enabled, it composes through the default account, using
                    // one recipient built from the address and m_contact's name read at click
                    // time. It falls back to Util.SendEmail when there is no default account or
                    // when no activity handles the compose request.
                    if (ClientConfigDao.GetStartEmail()) {
                        final ArrayList<Address> addressList = new ArrayList<Address>();
                        addressList.add(new Address(email.getContactEmail(), m_contact.getName()));
                        try {
                            Preferences prefs = Preferences.getPreferences(Util.getContext());
                            Account defaultAccount = prefs.getDefaultAccount();
                            if (defaultAccount != null) {
                                MessageActions.actionCompose(Util.getContext(), defaultAccount, addressList);
                            } else {
                                Util.SendEmail(cell.getStringValue());
                            }
                        } catch (ActivityNotFoundException e) {
                            Util.SendEmail(cell.getStringValue());
                        }
                    } else {
                        Util.SendEmail(cell.getStringValue());
                    }
                }
			});
		}
		return section;
	}

	/**
	 * Plain key/value rows with no click handlers: the key becomes the title and the value the
	 * text.
	 */
	static Section addOthers(List<KeyValue> others, CellInfo cellInfo)
	{
		Section section = cellInfo.AddSection();
		for (KeyValue obj : others)
		{
			CellInfo cell = section.AddCell();
			cell.setType(CellType.Text);
			cell.setTitle(obj.getKey());
			cell.setStringValue(obj.getValue());
		}
		return section;
	}

	/**
	 * Appends a new pair; the order of calls fixes the row order in the details section.
	 */
	static void addDetailInfo(List<KeyValue> detailInfo, String key, String value)
	{
		KeyValue info = new KeyValue();
		info.setKey(key);
		info.setValue(value);
		detailInfo.add(info);
	}

	/**
	 * Holds the contact from the latest ShowContactDetail call. The email, chat-level, favorite
	 * and friend-circle view handlers read it when clicked, not when built, so they act on whichever
	 * contact was shown last.
	 */
	private static Contact m_contact;
	public static void ShowContactDetail(final Contact contact, final NavigationController navigation)
	{
		// Must be set before BuildFriendCell and the favorite check below run, because both read
		// m_contact rather than the contact parameter.
		m_contact = contact;
		final int contactId = contact.getId();
		Contact localUser = ContactDao.getLastLogonContact();
		List<Phone> phones = new ArrayList<Phone>();
		// Phones are loaded only when the stored last-logon contact matches the configured
		// last-logon id. Otherwise the list stays empty, no phone section is built, and a toast
		// explains why.
		if (localUser.getId() == ClientConfigDao.LastLogonContactId.get())
		{
			phones = PhoneDao.getPhonesByContactId(contactId);
		}
		else {
			Toast.makeText(Util.getContext().getApplicationContext(), "数据同步未完成，无法确认您的权限。电话信息不显示！", Toast.LENGTH_SHORT).show();
		}

		List<Email> emails = EmailDao.getEmailsByContactId(contactId);
		List<InstanceMessage> ims = ImDao.getIms(contactId);
		List<cn.rennevex.model.Address> addrs = AddressDao.getAddresses(contactId);
		List<KeyValue> titles = ContactDao.getTitlesByContact(contactId);
		List<KeyValue> detailInfo = new ArrayList<KeyValue>();
		// Detail rows are ordered as IM numbers first, then each address's text and zip, then the
		// work number.
		for (InstanceMessage im : ims)
		{
			addDetailInfo(detailInfo, im.getImTypeName(), im.getImNumber());
		}
		for (cn.rennevex.model.Address addr : addrs)
		{
			// Address text and zip are checked separately; an address with empty text but zip
			// "100000" yields only the zip row.
			if (addr.getAddress() != null && addr.getAddress().length() > 0)
			{
				addDetailInfo(detailInfo, addr.getAddressTypeName(), addr.getAddress());
			}
			if (addr.getZip() != null && addr.getZip().length() > 0)
			{
				addDetailInfo(detailInfo, "邮编", addr.getZip());
			}
		}
		// The work number needs both a non-empty value and the show-work-number setting.
		if (contact.getWorkerNumber() != null && contact.getWorkerNumber().length() > 0 && Util.IsShowWorkNumber()){
			addDetailInfo(detailInfo, "工号", contact.getWorkerNumber());
		}

		// The root group carries the contact id in its int value, which addPhones reads for its
		// cells.
		CellInfo cellInfo = new CellInfo();
		cellInfo.setTitle(contact.getName());
		cellInfo.setIntValue(contactId);
		cellInfo.setType(CellType.Group);

		// The communication section is always created first, so it heads the screen. It holds the
		// status cell, the chat button and optionally VOIP.
		Section imSection = cellInfo.AddSection();
		imSection.Header = "通讯";
		imSection.DisplayHeader = true;
		final CellInfo imStatus = imSection.AddCell();
		imStatus.setType(CellType.Text);
		imStatus.setTitle("用户状态");
		imStatus.setIntValue(contactId);
		imStatus.setCellGravity(CellGravity.Center_Text_Right);
		imStatus.setOnCellSelected(new CellSelectedDelegate()
		{
			public void CellSelected(CellInfo cell)
			{
				UpdateContactStatus(contactId, imStatus);
			}
		});
		// Placeholder shown until UpdateContactStatus replaces it, either from the server reply or
		// with the local-offline text.
		imStatus.setStringValue("隐身或不在线");
		imStatus.setIntValue(contactId);
		UpdateContactStatus(contactId, imStatus);

		final CellInfo chatCell = imSection.AddCell();
		chatCell.setType(CellType.Button);
		// When a message list exists and its app page has a non-empty name, the button uses the
		// fixed word "消息"; in every other case it uses the chatting_title resource.
		if(MessageListView.getInstance()!=null){
			String MessageListAppPage_name = MessageListView.getInstance().GetMessageListAppPage().getName();
			if((MessageListAppPage_name != null) && (!MessageListAppPage_name.equals("")))
			{
				chatCell.setTitle(String.format("发送%s", "消息"));
			}
			else
			{
				chatCell.setTitle(String.format("发送%s", Util.getContext().getString(R.string.chatting_title)));
			}
		}else
		{
			chatCell.setTitle(String.format("发送%s", Util.getContext().getString(R.string.chatting_title)));
		}
		chatCell.setIntValue(contactId);
		chatCell.setOnClick(new ButtonClickDelegate()
		{
			public void ButtonClicked(CellInfo cellInfo)
			{
				// Checks run in order: IM level against the user's own security level, IM logon,
				// not chatting with oneself, chat feature present. Each failure alerts and
				// returns. Example: the contact's IM level is 3 and one's own level is 2, so 2 < 3
				// blocks the chat.
				if(Util.IsEnableSendImLevel())
				{
					// The level lookup uses m_contact (the last contact shown), while the rest of
					// this handler uses the captured contactId.
					int value = ImDao.getImLevel(m_contact.getId());
					Contact lastLogonContact = Util.getLastLogonContact();
					if (lastLogonContact.getSecurityLevel() < value) {
						Util.Alert("权限不足", "操作提示");
						return;
					}
				}
				if (!ImManage.Instance().isLogon())
				{
					Util.Alert("无法连接服务器", "操作提示");
					return;
				}
				long  lastLogonContactId = ClientConfigDao.LastLogonContactId.get();
				if(contactId == lastLogonContactId)
				{
					Util.Alert("不能给自己发起会话","操作提示");
					return;
				}
				if ((MessageListView.getInstance() == null) && (!Util.IsIntegrateMode()))
				{
					Util.Alert("没有配置相关的聊天功能","操作提示");
					return;
				}
				// The conversation id is generated from the member list [contact, self] in that
				// order of adding.
				List<Long> members = new ArrayList<Long>();
				members.add((long) contactId);
				members.add(lastLogonContactId);
				String conversationId = ImManage.Instance().GenerateConversationId(members);
				// The contact is reloaded at click time; a null account means it was removed.
				// Status "1" opens a single chat and "3" a customer chat; any other status does
				// nothing.
				Contact contact = ContactDao.getContact(contactId);
				if (contact.getAccount() == null) {
					Util.Alert("该用户已被移除", "");
					return;
				}
				if (contact.getStatus().equals("1")) {
					MessageView.Start(conversationId, null, members,
							MessageListView.GetMessageNavigation(), CType.Single);
				}
				else if(contact.getStatus().equals("3"))
				{
					MessageView.Start(conversationId, null, members,
							MessageListView.GetMessageNavigation(), CType.Customer);
				}
			}
		});
		chatCell.setStringValue(contact.getName());
		chatCell.setIntValue(contactId);

		// The VOIP button appears only when IPX is enabled and a conference call view exists.
		if (ClientConfigDao.getIpxEnabled() && ConferenceCallView.getInstance() != null)
		{
			CellInfo voipCell = imSection.AddCell();
			voipCell.setType(CellType.Button);
			voipCell.setTitle("VOIP");
			voipCell.setOnClick(new ButtonClickDelegate()
			{
				public void ButtonClicked(CellInfo cellInfo)
				{
					CallParticipant partitipant = new CallParticipant();
					partitipant.Id = contact.getId();
					partitipant.Name = contact.getName();
					if(Main.getInstance()!=null)
					{
						Main.getInstance().SetSelectedTab(InternalAppType.Voip);
					}
						
					// With no open room, a new call is created with this participant and its room
					// view is pushed if meeting navigation exists. Otherwise the participant joins
					// the existing room, but only when Main and its meeting navigation are
					// present.
					if (ConferenceRoomView.GetInstance() == null)
					{
						ConferenceCall call = ConferenceCall.Create(partitipant);
						ConferenceRoomView roomView = new ConferenceRoomView(Util.getContext(), call);
						if(Main.getInstance()!=null)
						{
							if(Main.getInstance().getMeetingNavigation()!=null)
								Main.getInstance().getMeetingNavigation().Push(roomView, "会议");
						}
						
					}
					else
					{
						if(Main.getInstance() == null || Main.getInstance().getMeetingNavigation() == null)
						{
							Util.Alert("相关界面尚未配置，无法正常使用","");
							return;
						}
						ConferenceRoomView.GetInstance().Add(partitipant, false);
					}
				}
			});
		}

		// Optional sections are added only for non-empty lists. Adding order sets screen order:
		// communication, phones, emails, details, titles, friend circle, favorite, more info.
		if (phones.size() > 0)
		{
			Section phoneSection = addPhones(phones, cellInfo);
			phoneSection.Header = "电话";
			phoneSection.DisplayHeader = true;
		}

		if (emails.size() > 0)
		{
			Section emailSection = addEmails(emails, cellInfo);
			emailSection.Header = "邮箱";
			emailSection.DisplayHeader = true;
		}

		if (detailInfo.size() > 0)
		{
			Section otherSection = addOthers(detailInfo, cellInfo);
			otherSection.Header = "详情";
			otherSection.DisplayHeader = true;
		}

		if (titles.size() > 0)
		{
			Section titlesSection = cellInfo.AddSection();
			titlesSection.Header = "任职";
			titlesSection.DisplayHeader = true;

			for (KeyValue obj : titles)
			{
				CellInfo cell = titlesSection.AddCell();
				cell.setTitle(obj.getKey());
				// Title values are trimmed and allowed to wrap over several lines.
				cell.setStringValue(obj.getValue().trim());
				cell.SetSingleLine(false);
				cell.setType(CellType.Text);
			}
		}
		//企业圈关注细胞
		if (Util.IsShowFriendCircle()) {
			// The section is added before BuildFriendCell runs, so for one's own account it stays
			// empty with no header.
			BuildFriendCell(cellInfo.AddSection());
		}

		// The favorite button needs the ecm_favorite resource to read "true" and the shown
		// contact's account to differ from the logged-in user's.
		if(Util.getContext().getResources().getString(R.string.ecm_favorite).equals("true") && !Util.getLastLogonContact().getAccount().equals(m_contact.getAccount()))
		{
			CellInfo favoriteCellInfo = cellInfo.AddSection().AddCell();
			favoriteCellInfo.setType(CellType.Button);
			favoriteCellInfo.setTitle("收藏");
			favoriteCellInfo.setOnClick(new ButtonClickDelegate()
			{
				public void ButtonClicked(CellInfo cellInfo)
				{
					// Status "1" saves to the internal group type and "3" to the customer group
					// type; other statuses do nothing.
					if(m_contact.getStatus().equals("1"))
					{
						FavoriteManage.ShowAddToFavorite(contact.getId(),"1",navigation,FavoriteGroup.INERT_GROUP_TYPE);
					}
					else if(m_contact.getStatus().equals("3"))
					{
						FavoriteManage.ShowAddToFavorite(contact.getId(),"1",navigation,FavoriteGroup.CUSTOMER_GROUP_TYPE);
					}
				}
			});
		}
		if (Util.isEnableUserInformation())
		{
			CellInfo userInfoCellInfo = cellInfo.AddSection().AddCell();
			userInfoCellInfo.setType(CellType.Button);
			userInfoCellInfo.setTitle("更多信息");
			userInfoCellInfo.setOnClick(new ButtonClickDelegate() {
				public void ButtonClicked(CellInfo cell)
				{
					// The account is joined with "&", so it is added after whatever query the
					// configured URL already carries.
					String url = ServerConfig.UserInformationUrl.get() + "&account=" + contact.getAccount();
					Intent intent = new Intent(Util.getContext(), WebBrowseActivity.class);
					intent.putExtra("url", url);
					Util.getContext().startActivity(intent);
				}
			});
		}
		// All sections must be added before this call, which builds the table from the group.
		EditTable.CreateSubTable(cellInfo, navigation);
	}

	/**
	 *构建关注细胞
	 */
	public static void BuildFriendCell(Section friendCircleCellInfos )
	{
		// Works on m_contact, so it reflects the last contact shown. It returns without touching
		// the section when that contact is the logged-in user.
		final Contact contact = m_contact;
		if(Util.getLastLogonContact().getAccount().equals(contact.getAccount()))
			return;
		final Section section = friendCircleCellInfos;
		section.Header = "企业圈";
		section.DisplayHeader = true;
		// An already-followed contact gets a view-circle button and an unfollow button; otherwise
		// there is a single follow button.
		if (FriendCircleManage.isFriendCircle(m_contact.getAccount())) {
			CellInfo friendCircleCellInfo = section.AddCell();
			friendCircleCellInfo.setType(CellType.Button);
			friendCircleCellInfo.setTitle("查看TA的企业圈");
			friendCircleCellInfo.setVisibility(View.VISIBLE);
			friendCircleCellInfo.setOnClick(new ButtonClickDelegate() {
				@Override
				public void ButtonClicked(CellInfo cellInfo) {
					Intent intent = new Intent(Util.getContext(), UserCircleActivity.class);
					intent.putExtra("UserAccount", m_contact.getAccount());
					intent.putExtra("UserName", m_contact.getName());
					Util.getContext().startActivity(intent);
				}
			});
			final CellInfo friendCell = section.AddCell();
			friendCell.setType(CellType.Button);
			friendCell.setTitle("取消关注");
			friendCell.setOnClick(new ButtonClickDelegate() {
				@Override
				public void ButtonClicked(CellInfo cellInfo) {
					FriendCircleManage.removeFriendRequest( contact, new FriendCircleManage.IFriendResponse() {
						@Override
						public void ResponseResult() {
							// After the unfollow reply, the same cell is turned into a follow
							// button in place.
							AddSubscribeFriendCircleButtonEvent(friendCell, contact);
						}
					});

				}
			});
		} else {
			CellInfo friendCellInfo = section.AddCell();
			friendCellInfo.setType(CellType.Button);
			AddSubscribeFriendCircleButtonEvent(friendCellInfo, contact);
		}
	}
	/**
	 * Shortcut that uses m_contact as the contact.
	 */
	private static  void  AddSubscribeFriendCircleButtonEvent(CellInfo friendCellInfo)
	{
		AddSubscribeFriendCircleButtonEvent(friendCellInfo, m_contact);
	}

	private static  void  AddSubscribeFriendCircleButtonEvent(CellInfo friendCellInfo, final Contact contact)
	{
		friendCellInfo.setTitle("关注");
		// Refresh lets a cell already on screen show the new title, as after an unfollow.
		friendCellInfo.Refresh();
		friendCellInfo.setOnClick(new ButtonClickDelegate() {
			@Override
			public void ButtonClicked(CellInfo cellInfo) {

				// Does nothing when not logged in. A null account alerts that the user was
				// removed; otherwise a follow request is sent with id, account and name.
				if (!Util.isLogin()) {
					return;
				}
				if (contact.getAccount() == null) {
					Util.Alert("该用户已被移除", "");
					return;
				}
				FriendCircleManage.addFriendRequest(contact.getId(), contact.getAccount(), contact.getName());
			}
		});
	}

	/**
	 * Asks the server for the contact's client info, keyed by this client's unique id and the
	 * contact id. The reply sets the main status text and rebuilds any per-system status rows.
	 */
	private static void UpdateContactStatus(final int contactId, final CellInfo imStatus)
	{
		if (ImManage.Instance().isLogon())
		{
			QueryClientInfoRequest q = new QueryClientInfoRequest(ClientConfigDao.GetUniqueId(), contactId);
			ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.QueryClientInfo, q, 0);
			ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {

				public void SendFinished(ResponseType responseType, Object tag)
				{
					if (responseType == ResponseType.Success)
					{
						String stringValue = "";
						QueryClientInfoResponse response = (QueryClientInfoResponse) tag;
						// Available, Busy, Hidden and OffLine map to three texts; any other status
						// leaves the text empty.
						switch (response.info.Status)
						{
						case Available:
						{
							stringValue = "在线";
							break;
						}
						case Busy:
						{
							stringValue = "忙碌";
							break;
						}
						case Hidden:
						case OffLine:
						{
							stringValue = "隐身或不在线";
							break;
						}
						}
						imStatus.setStringValue(stringValue);
						if (response.info.OtherStatus != null)
						{
							// Every non-button cell except the main status is removed, walking
							// backwards so removals do not shift indexes still to be visited.
							ArrayList<CellInfo> cellInfos = imStatus.getSection().getCellInfos();
							for (int i = cellInfos.size() - 1; i >= 0; i--) {
								if (cellInfos.get(i).getType() != CellType.Button && cellInfos.get(i) != imStatus) {
									imStatus.getSection().RemoveCell(cellInfos.get(i));
								}
							}
							for(ExtStatus es : response.info.OtherStatus)
							{
								// Each extra status is inserted at index 1, just under the main
								// status, so rows end up reversed: OtherStatus [A, B] gives
								// status, B, A, then the buttons.
								final CellInfo statusCell = imStatus.getSection().InsertCell(1);
								statusCell.setOnCellSelected(new CellSelectedDelegate() {
									
									public void CellSelected(CellInfo cell) {
										// Tapping any extra row re-queries using the main cell's
										// int value, the contact id.
										UpdateContactStatus(imStatus.getIntValue(), imStatus);
									}
								});
								statusCell.setType(CellType.Text);
								statusCell.setCellGravity(CellGravity.Center_Text_Right);
									statusCell.setTitle(es.SystemId +"状态");
								switch(es.Status)
								{
									case Available:
									{
										statusCell.setStringValue("在线");
										break;
									}
									case Busy:
									{
										statusCell.setStringValue("忙碌");
										break;
									}
									case Hidden:
									case OffLine:
									{
										statusCell.setStringValue("隐身或不在线");
										break;
									}
								}
							}
							// The table content is rebuilt so the removed and inserted rows
							// appear.
							imStatus.getTable().CreateTableContent();
						}
						final String finalStringValue = stringValue;
						// The text is set again on the UI thread, since the assignment above ran
						// on the callback's thread.
						Util.runOnUiThread(new Runnable()
						{
							public void run()
							{
								imStatus.setStringValue(finalStringValue);
							}
						});
					}
					else
					{
						// Any non-success response falls back to the hidden-or-offline text.
						imStatus.setStringValue("隐身或不在线");
					}
					imStatus.Refresh();
				}
			});
		}
		else
		{
			// When this client is not logged on to IM, no request is sent and the local-offline
			// text is shown.
			imStatus.setStringValue("本机不在线");
		}
	}
}
