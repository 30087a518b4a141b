/*
 * Shows one contact's detail page, found by the account string passed under the CONTACT extra, and
 * lets the user message, call, mail, befriend or follow that contact. onCreate builds the title
 * bar and finds the views. initViewButton then reads the follow state from the local favorites
 * store and calls refreshDatas. refreshDatas fills the phone, email, IM, address and title lists
 * from the local DAOs, hides sections the configuration turns off, and asks the IM server for
 * online status. Taps go through onClick to per-action methods; most send IM server requests and
 * update the buttons in their reply callbacks. refreshDatas runs again each time the
 * PublicLogFinish event fires while the activity is registered, from onCreate until onDestroy.
 */
package cn.rennevex.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.Main;
import cn.rennevex.R;
import cn.rennevex.dao.AddressDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.EmailDao;
import cn.rennevex.dao.FavoriteDao;
import cn.rennevex.dao.ImDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.manager.FriendCircleManage;
import cn.rennevex.manager.PersonalSettingManage;
import cn.rennevex.model.Address;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Email;
import cn.rennevex.model.InstanceMessage;
import cn.rennevex.model.KeyValue;
import cn.rennevex.model.Phone;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ManifestUtil;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.ConferenceRoomView;
import cn.rennevex.view.MessageListView;
import cn.rennevex.view.MessageView;
import cn.rennevex.view.component.RoundedImageView;

import com.melletix.k9.Account;
import com.melletix.k9.Preferences;
import com.melletix.k9.activity.compose.MessageActions;

import im.AddFavoriteRequest;
import im.CType;
import im.DeleteFavoriteRequest;
import im.FavoriteInfo;
import im.InternalAppType;
import im.MessageType;
import im.QueryClientInfoRequest;
import im.QueryClientInfoResponse;
import im.ResponseType;
import im.TagType;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own click listener for the header image and the action cells, and as a UI event
 * listener so that a finished log sync can redraw the page.
 */
public class ContactDetailActivity extends Activity implements View.OnClickListener, IEventListener<cn.rennevex.event.EventArgs> {
    private View ildSendMessage, ildContact, ildCollect, mCellMoreInfo, mPersonalInfo;// 视图
	private RoundedImageView rvContactDetail;
	private TextView mJobNumber;
	private TextView tvContactDetailName, tvContact,tvCollect, ivContactLine;
	private LinearLayout llContact, mPhoneLayoutView, mMailLayoutView, mTitlesLayoutView;
	/**
	 * Null when no stored contact matches the extra; onClick and refreshDatas check for this
	 * before touching it.
	 */
	private Contact contact = null;// 界面显示联系人
	/**
	 * Intent extra key; its value is the contact's account string, not a numeric id.
	 */
	public static final String CONTACT = "contact_detail_s";
	private Context mContext;
	/**
	 * Set true by BuildFriendCell when the contact is already in the friend circle, which makes
	 * the contact cell remove the friend instead of adding one.
	 */
	private boolean bContact = false;// 标记联系人状态，好友、陌生人
	/**
	 * Mirrors whether a local FavoriteInfo exists for this contact; set in initViewButton and
	 * flipped in onClickFavorite only after a successful server reply.
	 */
	private boolean bFavorite = false;// 标记是否关注

    /**
     * Appends one label/value pair to infos; refreshDatas uses it to turn each address into up to
     * two rows, the address and its zip.
     */
    static void addDetailInfo(List<KeyValue> infos,
  	      String typeName, String value) {
  	     KeyValue info = new KeyValue();
  	     info.setKey(typeName);
  	     info.setValue(value);
  	     infos.add(info);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_detail);
		mContext = this;
		// Registered here and removed in onDestroy, so EventReceived can refresh the page for as
		// long as the activity exists.
		UiEventManager.PublicLogFinish.Add(this);
		// The lookup may yield null; the null checks in the handlers and in refreshDatas cover
		// that case.
		contact = ContactDao.GetContactByAccount(getIntent().getStringExtra(CONTACT));
		initTitlebar();
		// Must run after setContentView because it looks up the views that refreshDatas later
		// fills.
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		UiEventManager.PublicLogFinish.Remove(this);
	}

	private void initTitlebar() {
		View titleLayout = findViewById(R.id.title_layout);
		TextView mTitleView = (TextView) titleLayout.findViewById(R.id.title_text);
		mTitleView.setText("详细资料");
		final Button pButton = (Button) titleLayout.findViewById(R.id.button_title_goBack);
		pButton.setVisibility(View.VISIBLE);
		pButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	private void initView() {
		rvContactDetail = (RoundedImageView) findViewById(R.id.rv_contact_detail);
		rvContactDetail.setOnClickListener(this);
		tvContactDetailName = (TextView) findViewById(R.id.tv_contact_detail_name);
		ivContactLine = (TextView) findViewById(R.id.iv_contact_line);
		ildSendMessage = findViewById(R.id.ild_send_message);
		ildSendMessage.setOnClickListener(this);
		ildContact = findViewById(R.id.ild_contact);
		ildContact.setOnClickListener(this);
		ildCollect = findViewById(R.id.ild_collect);
		ildCollect.setOnClickListener(this);
		mPersonalInfo = findViewById(R.id.ll_personal_info);
		mCellMoreInfo = findViewById(R.id.ll_personl_more_info);
		mCellMoreInfo.setOnClickListener(this);
		mJobNumber = (TextView) findViewById(R.id.tv_job_number);
		mPhoneLayoutView = (LinearLayout) findViewById(R.id.ll_contact_phone);
		mMailLayoutView = (LinearLayout) findViewById(R.id.ll_contact_email);
		mTitlesLayoutView = (LinearLayout) findViewById(R.id.ll_contact_titles);
		// Runs last because it reads the contact and ends in refreshDatas, which needs every view
		// found above.
		initViewButton();
	}

	private void initViewButton() {
		// 发消息按钮
		LinearLayout llMessage = (LinearLayout) ildSendMessage.findViewById(R.id.tab_imageUp);
		llMessage.setBackgroundResource(R.drawable.btn_contact_send_message);
		TextView tvMessage = (TextView) ildSendMessage.findViewById(R.id.tab_name);
		tvMessage.setTextColor(getResources().getColor(R.color.app_tab_title));
		tvMessage.setText("发消息");

		// 添加好友
		llContact = (LinearLayout) ildContact.findViewById(R.id.tab_imageUp);
		llContact.setBackgroundResource(R.drawable.btn_contact_contact);
		tvContact = (TextView) ildContact.findViewById(R.id.tab_name);
		tvContact.setTextColor(getResources().getColor(R.color.app_tab_title));
		tvContact.setText("添加好友");
		// 关注
		LinearLayout llCollect = (LinearLayout) ildCollect.findViewById(R.id.tab_imageUp);
		llCollect.setBackgroundResource(R.drawable.btn_contact_collect);
		tvCollect = (TextView) ildCollect.findViewById(R.id.tab_name);
		tvCollect.setTextColor(getResources().getColor(R.color.app_tab_title));
		// With no contact the follow state defaults to off.
		FavoriteInfo info = contact == null ? null : FavoriteDao.getFavorite(String.valueOf(contact.getId()), TagType.Contact);
		if (info != null) {
			bFavorite = true;
			tvCollect.setText("取消关注");
		} else {
			bFavorite = false;
			tvCollect.setText("关注");
		}
		refreshDatas();
	}

	/**
	 * 刷新联系人
	 */
	private void refreshDatas() {
		// Status "3" marks an external contact; the friend, follow, more-info and job-number cells
		// are hidden for it whatever the configuration says.
		boolean isExternalContact = contact != null && "3".equals(contact.getStatus());
		if (isExternalContact || !Util.IsShowFriendCircle()) {
			ildContact.setVisibility(View.GONE);
		}
		
		if (isExternalContact || !Util.isShowContactDetailCollectBtn()) {
			ildCollect.setVisibility(View.GONE);
		}
		
		if (isExternalContact || !Util.isEnableUserInformation()) {
			mCellMoreInfo.setVisibility(View.GONE);
		}
		
		if (!Util.isEnablePersonalInformation())
			mPersonalInfo.setVisibility(View.GONE);
		
		View jobNumberLayout = findViewById(R.id.ll_job_number);
		if (isExternalContact || !Util.IsShowWorkNumber())
			jobNumberLayout.setVisibility(View.GONE);
		
		// The visibility rules above apply even without a contact; nothing below runs in that
		// case.
		if (contact == null) {
			return;
		}
		
		int contactId = contact.getId();
		Contact currentContact = ContactDao.getLastLogonContact();// 从数据库获取联系信息
		// 联系方式、最近获取完该用户通讯录才显示该用户的电话列表
		List<Phone> phones = new ArrayList<Phone>();
		// Phones are loaded only when the stored last-logon contact matches the configured
		// last-logon id. Otherwise the list stays empty and the phone section is hidden further
		// down.
		if (currentContact.getId() == ClientConfigDao.LastLogonContactId.get()) {
			phones = PhoneDao.getPhonesByContactId(contactId);
		} else {
			Toast.makeText(ContactDetailActivity.this, "数据同步未完成，无法确认您的权限。电话信息不显示！", Toast.LENGTH_SHORT).show();
		}
		List<Email> emails = EmailDao.getEmailsByContactId(contactId);// 从数据库获取联系信息
		List<InstanceMessage> ims =  ImDao.getIms(contactId);
		List<Address> addresses = AddressDao.getAddresses(contactId);// 从数据库获取联系信息
		List<KeyValue> titles = ContactDao.getTitlesByContact(contactId);
		List<KeyValue> addressInfos = new ArrayList<KeyValue>();
		// Each address gives an address row labelled by its type name and a separate zip row,
		// skipping empty fields; one address with both fields set gives two rows.
		for (Address address: addresses) {
			if (address.getAddress() != null && address.getAddress().length() > 0)
				addDetailInfo(addressInfos, address.getAddressTypeName(), address.getAddress());
			if (address.getZip() != null && address.getZip().length() > 0)
				addDetailInfo(addressInfos, "邮编", address.getZip());
		}
		
		// 是否启用工号
		if (!TextUtils.isEmpty(contact.getWorkerNumber()) && Util.IsShowWorkNumber()) {
			mJobNumber.setText(contact.getWorkerNumber());
		}
		tvContactDetailName.setText(contact.getName());
		// Asynchronous; the online label is filled in later by the server reply.
		UpdateContactStatus(contactId);
		
		// 电话列表
		mPhoneLayoutView.removeAllViews();
		boolean bShowCeil = false;
		if (phones.size() > 0) {
			if (phones.size() >= 2) {
				bShowCeil = true;
			}

			for (int i = 0; i < phones.size(); i++) {
				Phone phone = phones.get(i);
				mPhoneLayoutView.addView(addPhoneCellView(phone));
				// A separator follows every row but the last: with 3 phones, i = 0 and 1 satisfy i
				// <= 1, giving 2 lines. bShowCeil is shared by all the lists below, but a one-item
				// list never gets a line because i <= -1 is false.
				if (bShowCeil
						&& i <= (phones.size() - 2)) {
					addItemLineView(mPhoneLayoutView);
				}
			}
		} else {
			findViewById(R.id.ll_contact_phone_numbers).setVisibility(
					View.GONE);
		}
		
		// 邮件列表
		mMailLayoutView.removeAllViews();
		if (emails.size() > 0) {
			if (emails.size() >= 2) {
				bShowCeil = true;
			}

			for (int i = 0; i < emails.size(); i++) {
				Email email = emails.get(i);
				mMailLayoutView.addView(addEmailCellView(email));
				if (bShowCeil
						&& i <= (emails.size() - 2)) {
					addItemLineView(mMailLayoutView);
				}
			}
		} else {
			findViewById(R.id.ll_contact_email_info).setVisibility(
					View.GONE);
		}
		
		//　Im 列表
		for (InstanceMessage info : ims) {
			addImCellView(info);
		}
		
		//　好友职权、地址列表
		mTitlesLayoutView.removeAllViews();
		if (addressInfos.size() > 0) {
			if (addressInfos.size() >= 2) {
				bShowCeil = true;
			}

			for (int i = 0; i < addressInfos.size(); i++) {
				KeyValue info = addressInfos.get(i);
				mTitlesLayoutView.addView(addOtherCellView(info));
				if (bShowCeil
						&& i <= (addressInfos.size() - 2)) {
					addItemLineView(mTitlesLayoutView);
				}
			}
		}

		// Titles go into the same container as the address rows, after them. With no titles the
		// whole personal info block is hidden, even if address rows exist.
		if (titles.size() > 0) {
			if (titles.size() >= 2) {
				bShowCeil = true;
			}

			for (int i = 0; i < titles.size(); i++) {
				KeyValue keyValue = titles.get(i);
				mTitlesLayoutView.addView(addTitleCellView(keyValue));
				if (bShowCeil
						&& i <= (titles.size() - 2)) {
					addItemLineView(mTitlesLayoutView);
				}
			}
		} else {
			mPersonalInfo.setVisibility(View.GONE);
		}
		
		// Relies on a non-null contact, which the early return above ensures.
		BuildFriendCell();
		if (contact.getAccount() != null)
			ImageUtility.DisplayHeadImage(rvContactDetail,  contactId, 640); // 头像
    }

	/**
	 * Unlike the other cell builders, this one attaches the row itself and sets no click action.
	 */
	private void addImCellView(final InstanceMessage info) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item_info, mMailLayoutView, false);
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
		titleView.setText(info.getImTypeName());
		valueView.setText(info.getImNumber());
		mMailLayoutView.addView(convertView);
	}

	/**
	 * Queries the server only when logged in; otherwise the status label is left unchanged.
	 */
	private void UpdateContactStatus(int contactId) {//获取在线状态
		if (ImManage.Instance().isLogon()) {
			QueryClientInfoRequest request = new QueryClientInfoRequest(ClientConfigDao.GetUniqueId(), contactId);
			ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.QueryClientInfo, request, 0);
			ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
				@Override
				public void SendFinished(ResponseType responseType, Object data) {
					if (responseType == ResponseType.Success) {
						QueryClientInfoResponse response = (QueryClientInfoResponse) data;
						// 获取用户的状态
						String state = "";
						// A status not covered here leaves state empty, so the label reads "()".
						switch (response.info.Status) {
						case Available:
							state = "在线";
							break;
						case OffLine:
						case Hidden:
							state = "离线";
							break;
						case Busy:
							state = "忙碌";
							break;
						}
						ivContactLine.setText("(" + state + ")");
					}
				}
			});
		}
	}
	
	/**
	 * Checks, in order, the send level, the IM login, a chat with oneself and chat availability.
	 * The first failed check shows an alert and returns.
	 */
	private void sendMessage() // 点击发消息
	{
		int chatUserId = contact.getId();
		if (Util.IsEnableSendImLevel()) {
			// When level checks are on, the current user's security level must be at least the
			// level stored for this contact.
			int level = ImDao.getImLevel(contact.getId());
			Contact lastLogon = Util.getLastLogonContact();
			if (lastLogon.getSecurityLevel() < level) {
				Util.Alert("权限不足", "");
				return;
			}
		}
		if (!ImManage.Instance().isLogon()) {
			Util.Alert("无法连接服务器", "");
			return;
		}
		// 不能与自己会话
		if (chatUserId == ClientConfigDao.LastLogonContactId.get()) {
			Util.Alert("不能给自己发起会话", "");
			return;
		}
		
		if (MessageListView.getInstance() == null && !Util.IsIntegrateMode()) {
			Util.Alert("没有配置相关的聊天功能", "");
			return;
		}
		
		// The conversation id comes from the pair of contact ids, the peer first and the current
		// user second.
		List<Long> ids = new ArrayList<Long>();
		ids.add((long) chatUserId);
		ids.add((long) ClientConfigDao.LastLogonContactId.get());

		String conversationId = ImManage.Instance().GenerateConversationId(ids);
		// 发送之前获取
		Contact contactCurrent = ContactDao.getContact(chatUserId);
		if (contactCurrent.getAccount() == null) {
			Util.Alert("该用户已被移除", "");
			return;
		}

		// Status "3" opens a customer conversation and "1" a single chat. Any other status opens
		// nothing, but the activity still finishes.
		if (contactCurrent.getStatus().equals("3"))
		{
			MessageView.Start(conversationId, null, ids, MessageListView.GetMessageNavigation(), CType.Customer);
		} else if (contactCurrent.getStatus().equals("1"))
		{
			MessageView.Start(conversationId, null, ids, MessageListView.GetMessageNavigation(), CType.Single);
		}
		finish();
	}

	/**
	 * Builds a row inflated against the phone container without attaching it, since the caller
	 * adds it. Tapping the row dials the number.
	 */
	private View addPhoneCellView(final Phone phone) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item_info, mPhoneLayoutView, false);
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
		titleView.setText(phone.getPhoneTypeName());
		valueView.setText(phone.getPhoneNumber());
		convertView.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				onClickPhone(phone);
			}
		});
		return convertView;
	}
	
	private void onClickPhone(final Phone phone) {
		if (phone == null) {
			return;
		}
		
		String strPhone;
		// For phone type 0, one leading zero is dropped, so "0123" becomes "123"; other types dial
		// as stored. The same type test is passed on to MakeCall.
		if (phone.getPhoneType() == 0) {
			if (phone.getPhoneNumber().startsWith("0")) {
				strPhone = phone.getPhoneNumber().substring(1);
			} else {
				strPhone = phone.getPhoneNumber();
			}
		} else {
			strPhone = phone.getPhoneNumber();
		}
		
		// Without the call permission, dialling waits for the grant callback; if the grant is
		// refused nothing is dialled.
		if (!ManifestUtil.checkSelfPermission("android.permission.CALL_PHONE")) {
			// The grant callback runs later and needs its own final copy of the number.
			final String finalStrPhone = strPhone;
			ManifestUtil.requestPermissions("android.permission.CALL_PHONE", ManifestUtil.CALL_PHONE_CODE,
					new ManifestUtil.IPermissionResponse() {

						@Override
						public void grantSuccess() {
							Util.MakeCall(finalStrPhone, phone.getPhoneType() == 0);
						}
					});
		} else {
			Util.MakeCall(strPhone, phone.getPhoneType() == 0);
		}
	}

	/**
	 * Plain label/value row for address entries, with no click action.
	 */
	private View addOtherCellView(final KeyValue keyValue) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item_info, mTitlesLayoutView, false);
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
		titleView.setText(keyValue.getKey());
		valueView.setText(keyValue.getValue());
		return convertView;
	}
	
	/**
	 * Expects a non-null key and value, since both are trimmed.
	 */
	private View addTitleCellView(final KeyValue title) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item_info, mTitlesLayoutView, false);
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
		valueView.setText(title.getValue().trim());
		titleView.setText(title.getKey().trim());
		return convertView;
	}

	/**
	 * Inflates the separator with the container as parent for its layout params, then adds it.
	 */
	private void addItemLineView(LinearLayout linearLayout) {
		linearLayout.addView(LayoutInflater.from(mContext).inflate(
				R.layout.add_item_view_line, linearLayout, false));
	}

	private View addEmailCellView(final Email mail) {
		View convertView = LayoutInflater.from(mContext).inflate(R.layout.contact_detail_item_info, mMailLayoutView, false);
		TextView titleView = (TextView) convertView.findViewById(R.id.tv_title);
		TextView valueView = (TextView) convertView.findViewById(R.id.tv_value);
		titleView.setText(mail.getEmailTypeName());
		valueView.setText(mail.getContactEmail());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onClickEmail(mail);
			}
		});
		return convertView;
	}
	
	/**
	 * With the in-app mail setting on, composes to the contact through the mail library's default
	 * account. With no account, or if the compose screen cannot start, it falls back to
	 * Util.SendEmails, which is also the path when the setting is off.
	 */
	private void onClickEmail(Email email) {
		if (email == null) {
			return;
		}
		
		if (ClientConfigDao.GetStartEmail()) {
			ArrayList<com.melletix.k9.mail.Address> to = new ArrayList<com.melletix.k9.mail.Address>();
			to.add(new com.melletix.k9.mail.Address(email.getContactEmail(), contact.getName()));
			try {
				Preferences prefer = Preferences.getPreferences(mContext);
				Account account = prefer.getDefaultAccount();
				if (account != null) {
					MessageActions.actionCompose(this, account, to);
				} else {
					Util.SendEmails(email.getContactEmail(), this);
				}
			} catch (ActivityNotFoundException e) {
				Util.SendEmails(email.getContactEmail(), this);
			}
		} else {
			Util.SendEmails(email.getContactEmail(), this);
		}
	}

    /**
     * 是否加为好友
     *
     */
    public void BuildFriendCell() {
    	// 是否关联
    	if (contact.getAccount() == null || contact.getAccount().equals(Util.getLastLogonContact().getAccount())) {
    		return;
    	}
        // Reached only for a contact with an account other than the current user's; the cell shows
        // delete when the contact is already a friend and add otherwise.
        if (FriendCircleManage.isFriendCircle(contact.getAccount())) {
            llContact.setBackgroundResource(R.drawable.btn_no_contact_normal);
            tvContact.setText("删除好友");
            bContact = true;
        } else {
        	AddSubscribeFriendCircleButtonEvent();
        }
    }
    
	/**
	 * 添加关注朋友圈事件状态切换
	 */
	private void AddSubscribeFriendCircleButtonEvent() {
		// Resets the contact cell to its add state; it also runs as the callback after a
		// successful removal.
		llContact.setBackgroundResource(R.drawable.btn_contact_contact);
		tvContact.setText("添加好友");
		bContact = false;
	}

    private void setContact() // 点击联系
    {
    	// The self-check comes first, before either the add or the remove path.
    	if (contact.getId() == ClientConfigDao.LastLogonContactId.get()) {
    		Util.Alert("不能添加自己", "");
    		return;
    	}
        // bContact picks the action: removal when already a friend; otherwise an add request, made
        // only for a logged-in user and a contact that still has an account.
        if (bContact) {
        	FriendCircleManage.removeFriendRequests(this, contact, new FriendCircleManage.IFriendResponse() {
				
				@Override
				public void ResponseResult() {
					AddSubscribeFriendCircleButtonEvent();
				}
			});
        } else {
            if (!Util.isLogin()) {
                return;
            }
            if (contact
                    .getAccount() == null)// 已删除的用户，还能进入详情中
            {
                Util.Alert("该用户已被移除", "");
                return;
            }
            FriendCircleManage.addFriendRequests(this, contact.getId(), contact.getAccount(), contact.getName());
        }
    }
    

	/**
	 * Calls this contact through the conference view. When no conference is open, a new one is
	 * created and pushed onto the meeting navigation; otherwise the contact joins the open one.
	 */
	private void ipPhone() {
		// 点击ip话会后，选中Tab标签
		CallParticipant participant = new CallParticipant();
		participant.Id = contact.getId();
		participant.Name = contact.getName();
		// Switches the main screen to the VoIP tab first, when the main screen exists.
		if (Main.getInstance() != null)
			Main.getInstance().SetSelectedTab(InternalAppType.Voip);
		if (ConferenceRoomView.GetInstance() == null) {
			ConferenceCall conference = ConferenceCall.Create(participant);
			ConferenceRoomView conferenceRoomView = new ConferenceRoomView(
					mContext, conference);
			if (Main.getInstance() != null
					&& Main.getInstance().getMeetingNavigation() != null) {
				Main.getInstance().getMeetingNavigation()
						.Push(conferenceRoomView, "会议");
			}
		} else {
			if (Main.getInstance().getMeetingNavigation() == null) {
				Util.Alert("相关界面尚未配置，无法正常使用", "");
				return;
			}
			ConferenceRoomView.GetInstance().Add(participant, false);
		}
	}


	@Override
	public void onClick(View view) {
		// Every tap here acts on the contact, which the intent's account may not match.
		if (contact == null) {
			return;
		}
		// Dispatches by view id; ids not listed here are ignored.
		int vId = view.getId();
		if (vId == R.id.ild_send_message) {
			sendMessage();
		} else if (vId == R.id.rv_contact_detail) {
			// Opens the header image at the same 640 size that refreshDatas displays.
			Intent toFull = new Intent();
			toFull.setClass(Util.getActiveActivity(), BrowseImageActivity.class);
			toFull.putExtra("path",
					ImageUtility.getHeadImagePath(contact.getId(), 640));
			startActivity(toFull);
		} else if (vId == R.id.ild_contact) {
			setContact();
		} else if (vId == R.id.ll_personl_more_info) {
			onClickMoreInfo();
		} else if (vId == R.id.ild_collect) {
			onClickFavorite();
		}
	}
	
	/**
	 * Shows a progress dialog that each reply callback dismisses; the follow flag and label change
	 * only on success.
	 */
	private void onClickFavorite() {
		if (contact.getId() == ClientConfigDao.LastLogonContactId.get()) {
    		Util.Alert("不能关注自己", "");
    		return;
    	}
		final Dialog dialog = Util.ProgressLog();
		dialog.show();
		if (!bFavorite) {
			AddFavoriteRequest request = new AddFavoriteRequest();
			request.setContact(ClientConfigDao.LastLogonContactId.get());
			FavoriteInfo info = new FavoriteInfo();
			info.setContent(String.valueOf(contact.getId()));
			info.setType(TagType.Contact);
			request.setInfo(info);
			ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                    MessageType.AddFavorite, request, 0);
			ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object data) {
                    dialog.dismiss();
                    if (responseType == ResponseType.Success) {
						PersonalSettingManage.instance().requestPersonDataLog();
						bFavorite = true;
						tvCollect.setText("取消关注");
						Util.Alert("关注成功", "");
                    } else {
                        Util.Alert("关注失败", "");
                    }
                }
            });
		} else {
			final DeleteFavoriteRequest request = new DeleteFavoriteRequest();
			// Removal needs the server favorite id, read from the local store. With no local
			// record, the dialog closes, a personal data refresh is requested and bFavorite stays
			// as it was.
			FavoriteInfo info = FavoriteDao.getFavorite(String.valueOf(contact.getId()), TagType.Contact);
			if (info == null) {
				dialog.dismiss();
				PersonalSettingManage.instance().requestPersonDataLog();
				return;
			}
			request.setContact(ClientConfigDao.LastLogonContactId.get());
			request.setFavoriteId(info.getFavoriteId());
			ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(
                    MessageType.DeleteFavorite, request, 0);
			final FavoriteInfo favoriteInfo = info;
            ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback() {
                @Override
                public void SendFinished(ResponseType responseType, Object data) {
                    dialog.dismiss();
                    if (responseType == ResponseType.Success) {
						PersonalSettingManage.instance().requestPersonDataLog();
                        // The local favorite is deleted only after the server confirms.
                        FavoriteDao.deleteServerFavorit(favoriteInfo.getType(),
                                String.valueOf(favoriteInfo.getFavoriteId()));
						bFavorite = false;
						tvCollect.setText("关注");
						Util.Alert("已取消关注", "");
                    } else {
                        Util.Alert("取消关注失败", "");
                    }
                }
            });
		}
	}

	private void onClickMoreInfo() {
        // The account is appended with '&', so the configured URL is expected to already carry a
        // query string.
        String uri = ServerConfig.UserInformationUrl.get() + "&account=" + contact.getAccount();

		Intent intent = new Intent(mContext, WebBrowseActivity.class);
		intent.putExtra("url", uri);

		mContext.startActivity(intent);
	}

	@Override
	public void EventReceived(Object sender, cn.rennevex.event.EventArgs e) {
		// Only the PublicLogFinish source triggers a redraw, and refreshDatas clears and rebuilds
		// the lists.
		if (sender == UiEventManager.PublicLogFinish) {
			refreshDatas();
		}
	}
}
