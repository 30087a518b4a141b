/*
 * Shows one service number's profile (avatar, name, ID, description) and builds one of two control
 * sets: for a followed number, a message toggle, a history link and an unfollow button; otherwise
 * only a follow button. The constructors set mServiceNumber and IsFocus before initViews runs,
 * because initViews reads both to choose its branch. Follow and unfollow both serialize a request
 * through ImManage and send it on the server session. Only a ResponseType.Success reply updates
 * ServiceNumberManage and local conversation storage, fires UiEventManager events and navigates
 * away. conversationId is filled from ServiceNumberManage on first need when the caller passed
 * none.
 */
package cn.rennevex.view;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.rennevex.R;
import cn.rennevex.activity.BrowseImageActivity;
import cn.rennevex.activity.WebBrowseActivity;
import cn.rennevex.control.NavigationActivity;
import cn.rennevex.control.NavigationView;
import cn.rennevex.control.Toggle_switch;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ConversationDao;
import cn.rennevex.event.EventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImSession;
import cn.rennevex.model.Contact;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.Util;
import cn.rennevex.view.component.OnSwitchListener;
import cn.rennevex.view.component.RoundedImageView;
import cn.rennevex.view.component.ServiceNumberManage;

import im.CType;
import im.MessageType;
import im.ResponseType;
import im.SubscribeRequest;
import im.UnSubscribeRequest;

public class ServiceNumberInfoView extends NavigationView implements
		IEventListener<EventArgs> {

	/**
	 * Service number being shown; it stays null with the one-argument constructor, which never
	 * calls initViews.
	 */
	private ServiceNumber mServiceNumber;
	/**
	 * Chooses which branch initViews builds; it starts as true but every constructor that calls
	 * initViews overwrites it first.
	 */
	private boolean IsFocus = true;
	/**
	 * May be null until a successful send fills it from
	 * ServiceNumberManage.getServiceConversation; once set, it is reused for later sends.
	 */
	private String conversationId;

	/**
	 * Builds an empty view with no layout inflated and no service number, so none of the other
	 * methods can be used on it.
	 */
	public ServiceNumberInfoView(Context context) {
		super(context);
	}

	/**
	 * Follow state is looked up with info.getID(), while requests, avatar and conversation lookups
	 * below use getServiceID().
	 */
	public ServiceNumberInfoView(Context context, ServiceNumber info) {
		super(context);
		mServiceNumber = info;
		IsFocus = ServiceNumberManage.IsSubscribeServiceNumber(info.getID());
		initViews();
	}

	/**
	 * Uses the caller's follow flag as given instead of asking ServiceNumberManage, and keeps the
	 * caller's conversation ID for the delete and open steps.
	 */
	public ServiceNumberInfoView(Context context, ServiceNumber info,
			boolean focus, String conversationId) {
		super(context);
		mServiceNumber = info;
		IsFocus = focus;
		this.conversationId = conversationId;
		initViews();
	}

	/**
	 * Each call adds another copy of the layout with addView, so it is meant to run once, from a
	 * constructor.
	 */
	public void initViews() {
		addView(this.Inflate(R.layout.activity_subscription_infomation));
		RoundedImageView company_icon = (RoundedImageView) findViewById(R.id.company_icon);
		TextView tv_company_name = (TextView) findViewById(R.id.tv_company_name);
		TextView tv_company_id = (TextView) findViewById(R.id.tv_company_id);
		TextView tv_company_introduce = (TextView) findViewById(R.id.tv_company_introduce);
		// The contact found by the service account supplies the ID that keys the head image; the
		// same ID and size 640 give the file path passed to the full-screen image browser.
		final Contact contact = ContactDao.GetContactByAccount(mServiceNumber.getServiceID());
		ImageUtility.DisplayHeadImage(company_icon, contact.getId(), 640);
		company_icon.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(Util.getActiveActivity(),
						BrowseImageActivity.class);
				intent.putExtra(
						"path",
						ImageUtility.getHeadImagePath(contact.getId(), 640));
				Util.getContext().startActivity(intent);

			}
		});
		tv_company_name.setText(mServiceNumber.getServiceName());
		tv_company_id.setText(mServiceNumber.getServiceID());
		tv_company_introduce.setText(mServiceNumber.getServiceDescription());

		final LinearLayout ll_receiveInfomation = (LinearLayout) findViewById(R.id.ll_receiveInfomation);
		LinearLayout ll_check_ServiceNumHistory = (LinearLayout) findViewById(R.id.ll_check_ServiceNumHistory);
		LinearLayout ll_cancelAttention = (LinearLayout) findViewById(R.id.ll_cancelAttention);
		LinearLayout ll_Attention = (LinearLayout) findViewById(R.id.ll_Attention);

		// In the followed branch only the history row's visibility is set here; the follow,
		// receive and cancel rows keep whatever visibility the layout gives them.
		if (IsFocus) {
			Button btn_cancel = (Button) findViewById(R.id.btn_cancelAttention);
			Toggle_switch mToggle_switch = (Toggle_switch) findViewById(R.id.mToggle_switch);
			mToggle_switch.setImageResource(R.drawable.switch_bkg_switch_on,
					R.drawable.switch_bkg_switch_off,
					R.drawable.switch_btn_slip);
			mToggle_switch.setOnSwitchStateListener(new OnSwitchListener() {

				@Override
				public void onSwitched(boolean isSwitchOn) {
					if (isSwitchOn) {
						Toast.makeText(Util.getContext(), "开关开启",
								Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(Util.getContext(), "开关关闭",
								Toast.LENGTH_SHORT).show();
					}
				}
			});

			// 查看历史记录
			ll_check_ServiceNumHistory.setVisibility(View.VISIBLE);
			// A string resource can hide the history row: the value "true" overrides the VISIBLE
			// set just above, and any other value leaves it shown.
			String hideHistory = this.getResources().getString(
					R.string.service_number_info_history_hint);
			if(hideHistory.equals("true")){
				ll_check_ServiceNumHistory.setVisibility(GONE);
			}

			ll_check_ServiceNumHistory.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String url = ServerConfig.ServiceNumberHistoryUrl.get();
					// The service ID is appended with a leading "&", so the configured base URL
					// must already carry a query string; base "h?a=1" with ID "s1" gives
					// "h?a=1&serviceId=s1".
					String param = "&serviceId=" + mServiceNumber.getServiceID();
					url = url + param;
					Intent intent = new Intent(Util.getContext(),
							WebBrowseActivity.class);
					intent.putExtra("url", url);
					Util.getContext().startActivity(intent);
				}
			});

			btn_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The unfollow request is built and sent only after the user answers YES; any
					// other answer leaves everything unchanged.
					Util.Alert("确认取消关注", "操作提示", new Util.FinishDelegate() {

						@Override
						public void OnFinish(Util.FinishResult result) {
							if (result == Util.FinishResult.YES) {
								UnSubscribeRequest request = new UnSubscribeRequest(
										mServiceNumber.getServiceID(),
										Util.getLastLogonContact().getAccount());
								ImManage.SerializeResult mr = ImManage
										.Instance()
										.SerializeRequest(
												MessageType.UnSubscribe,
												request, 0);
								// The callback acts only on ResponseType.Success; any other
								// response leaves the subscription list, the stored conversation
								// and the screen as they were.
								ImManage.Instance().getServerSession()
										.Send(mr, new ImSession.ISendCallback() {

											@Override
											public void SendFinished(
													ResponseType responseType,
													Object state) {
												if (responseType == ResponseType.Success) {
													ServiceNumberManage
															.RemoveSubscribeServiceNumber(mServiceNumber);
													// When no conversation ID was passed in, it is
													// looked up by service ID before the stored
													// conversation and its last message are deleted.
													if(conversationId==null){
														conversationId = ServiceNumberManage.getServiceConversation(mServiceNumber.getServiceID()).Id; 
													}
													
													// 删除会话
													// 删除消息
													ConversationDao
															.DeleteById(conversationId);
													ConversationDao
															.DeleteLastMessage(conversationId);
													// SubscribeChanged reaches ServiceNumberListView
													// while it is pushed, and ServiceNumberMessageList
													// reaches ServiceNumberMessageListView, so both
													// lists reload after the unfollow.
													UiEventManager.ConversationChanged
															.Fire(EventArgs.Empty);
													UiEventManager.SubscribeChanged
															.Fire(EventArgs.Empty);
													UiEventManager.ServiceNumberMessageList.Fire(EventArgs.Empty);
													MessageListView.RefreshMessageList();
													// 跳到服务号列表界面
													if(getController()!=null)
														getController().PopAll();
													
													// After every view is popped, the hosting
													// NavigationActivity is also finished, if one
													// exists.
													if (NavigationActivity
															.Instance() != null) {
														NavigationActivity
																.Instance()
																.finish();
													}
												}

											}
										});
							}
						}
					});

				}
			});

		} else {
			// Not-followed branch: only the follow row stays visible, and the receive, history and
			// cancel rows are hidden.
			ll_Attention.setVisibility(View.VISIBLE);
			ll_receiveInfomation.setVisibility(View.GONE);
			ll_check_ServiceNumHistory.setVisibility(View.GONE);
			ll_cancelAttention.setVisibility(View.GONE);

			Button btn_Attention = (Button) findViewById(R.id.btn_Attention);
			btn_Attention.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					SubscribeServiceNumber();
				}
			});

		}
	}

	/**
	 * Reloads only for SubscribeChanged and ignores every other sender.
	 */
	@Override
	public void EventReceived(Object sender, EventArgs args) {
		if (sender == UiEventManager.SubscribeChanged) {
			Refresh();
		}
	}

	/**
	 * Sends a subscribe request for the shown number, with the last logged-on contact's account as
	 * the subscriber.
	 */
	private void SubscribeServiceNumber() {
		SubscribeRequest request = new SubscribeRequest(
				mServiceNumber.getServiceID(), Util.getLastLogonContact()
						.getAccount());
		ImManage.SerializeResult mr = ImManage.Instance().SerializeRequest(
				MessageType.Subscribe, request, 0);
		ImManage.Instance().getServerSession()
				.Send(mr, new ImSession.ISendCallback() {

					@Override
					public void SendFinished(ResponseType responseType,
							Object state) {
						if (responseType == ResponseType.Success) {
							ServiceNumberManage
									.AddSubscribeServiceNumber(mServiceNumber);
							UiEventManager.SubscribeChanged
									.Fire(EventArgs.Empty);
							Util.Alert("关注成功！", "");
							// The conversation is fetched even when conversationId is already
							// known, because its participants are needed to open the chat.
							ImConversation conversation = ServiceNumberManage.getServiceConversation(mServiceNumber.getServiceID());
							if(conversationId==null){
								conversationId = conversation.Id; 
							}
							MessageView mMessageView = MessageView
									.FindViewByConversationId(conversationId);
							// With no open chat view for this conversation, this view is popped
							// and a new chat is started. Otherwise it is popped and
							// ServiceNumberMessageList is fired so the conversation list reloads.
							if (mMessageView == null) {
								//关闭当前界面
								getController().Pop();
								MessageView.Start(conversationId,
										mServiceNumber.getServiceID(),
										conversation.GetParticipants(),
										MessageListView.GetMessageNavigation(),
										CType.ServiceNumber);

							} else {

								// 关闭当前界面
								getController().Pop();
								UiEventManager.ServiceNumberMessageList.Fire(EventArgs.Empty);
							}
						}

					}
				});

	}
}
