/*
 * Renders one chat message as a row inside a message list and wires every tap and long press on
 * that row. Init stores the message and its owning MessageView, registers the row in a static map
 * keyed by message id, and calls Refresh, which clears the row and inflates a layout chosen from
 * the message's display media type and direction. A message is shown as incoming when it is not
 * marked sent and its sender is not the logged-in contact. The per-type builders attach listeners
 * that lead into MessageCellClick and MessageCellLongClick. UpdateMessageState and refreshProgress
 * then set the send and receive indicators from the message state. Init must run before any other
 * method, because nearly every method dereferences the stored message and view.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.net.Uri;
import android.os.Handler;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.activity.PhotoAlbumActivity;
import cn.rennevex.activity.WebViewActivity;
import cn.rennevex.adapter.DialogAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.dao.ServiceNumberDao;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImManage;
import cn.rennevex.im.ImMessage;
import cn.rennevex.im.ImService;
import cn.rennevex.im.ImSession;
import cn.rennevex.im.MessageState;
import cn.rennevex.im.TransferStatus;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Notify;
import cn.rennevex.model.ServiceNumber;
import cn.rennevex.netdisk.im.DiskServerHelper;
import cn.rennevex.netdisk.im.DiskServerSession;
import cn.rennevex.netdisk.im.DiskSessionManage;
import cn.rennevex.netdisk.util.DialogUtil;
import cn.rennevex.netdisk.util.DiskUtil;
import cn.rennevex.util.FileUtility;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.IntentUtil;
import cn.rennevex.util.Reflection;
import cn.rennevex.util.ServerConfig;
import cn.rennevex.util.SpeexHelper;
import cn.rennevex.util.SpeexUtil;
import cn.rennevex.util.UrlUtility;
import cn.rennevex.util.Util;
import cn.rennevex.util.WpsUtil;
import cn.rennevex.view.component.RoundedImageView;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import im.Article;
import im.CType;
import im.CancelMessageRequest;
import im.EventInfo;
import im.GetFileType;
import im.KeyValue;
import im.LinkInfo;
import im.MediaType;
import im.MessageType;
import im.Navigation;
import im.NavigationInfo;
import im.NavigationItem;
import im.NewsInfo;
import im.ResponseType;
import im.SendEventRequest;
import im.SendTemplateMessageRequest;
import im.ServiceExtenisonType;
import im.SharePlayInfo;
import im.VideoConferenceInfo;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The row is a LinearLayout that its builders fill by inflating layouts directly into itself. The
 * SensorEventListener callbacks below are empty, so registering this view for sensor events has no
 * effect.
 */
public class MessageCellView extends LinearLayout implements SensorEventListener {
	//撤回消息成功标志
	public static boolean bCancelMessage = false;
	/**
	 * The message this row displays. Init sets it, and it must be non-null before Refresh or any
	 * listener runs. Several paths change its fields in memory, such as Text in FileCell, State in
	 * the voice and video-conference cells, and FileName after a recall.
	 */
	private ImMessage m_ImMessage;
	/**
	 * The chat screen that owns this row. It supplies the conversation, the participant list, the
	 * multi-select set and footer buttons, and the forward, refresh and "more" actions.
	 */
	private MessageView m_MessageView;
	/**
	 * The voice player. It is non-null only while playback is running: the temp-file callback in
	 * startPlayVoice sets it, and the stop methods and the play-finish handler set it back to
	 * null.
	 */
	private SpeexHelper m_MediaPlayer;
	/**
	 * The receiver-mode hint popup. It is created lazily on the first playback in receiver mode
	 * and reused after that. It is dismissed by StopPlayVoice and by the 2.5 second timer in
	 * startPlayVoice.
	 */
	private PopupWindow m_popupMenus;
	/**
	 * The parsed news payload. NewsCell parses it only while it is null, so once it is set every
	 * later Refresh of this row reuses the first parse.
	 */
	NewsInfo m_News;
	
	/**
	 * Maps a message id to the row currently displaying it. Init overwrites the entry, so when two
	 * rows are initialised with the same id, the later one wins. ConcurrentHashMap allows lookups
	 * from non-UI threads without extra locking.
	 */
	static ConcurrentHashMap<String, MessageCellView> g_CurrentViews = new ConcurrentHashMap<String, MessageCellView>();
	/**
	 * Returns null when no row has been initialised for that message id.
	 */
	public static MessageCellView FindView(String Mid)
	{
		return g_CurrentViews.get(Mid);
	}
	
	/**
	 * Returns the map's live values view, not a snapshot. Rows registered later appear in it, and
	 * iteration is weakly consistent while other threads add entries.
	 */
	public static Collection<MessageCellView> GetCurrentViews()
	{
		return g_CurrentViews.values();
	}

	/**
	 * 当点击成员名字实现回调
	 */
	public void SetNamePressedCallback(IMessageCellCallback callback){
		this.callback=callback;
	}
	
	private IMessageCellCallback callback;

	@Override
	public void onSensorChanged(SensorEvent event) {
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	
	public ImMessage getMessage()
	{
		return m_ImMessage;
	}
/**
 * onTouchEvent(MotionEvent event)点击消息区域时收起表情、语音、附件等面板
 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		m_MessageView.resetEkBar();
		return super.onTouchEvent(event);
	}
	
	/**
	 * Builds an empty row; nothing is shown until Init is called.
	 */
	public MessageCellView(Context context) {
		super(context);
	}

	/**
	 * Any exception raised while building the row is logged and swallowed. A failure in the middle
	 * of Refresh therefore leaves a partly built row in the list instead of crashing the screen.
	 */
	public void Init(ImMessage message, boolean NeedDisplayTime, MessageView messageView)
	{
		try {

			// The row is registered before Refresh runs, so FindView returns it even when building
			// the layout then throws.
			g_CurrentViews.put(message.Mid, this);
			m_ImMessage = message;
			m_NeedDisplayTime = NeedDisplayTime;
			m_MessageView = messageView;
			Refresh();
		} catch (Exception e) {
			Log.e("MessageCellView", "Init failed", e);
		}
	}
	
	/**
	 * Takes effect only on the next Refresh, which then shows the below-new-message tip if the
	 * inflated layout has one.
	 */
	public void setHistoryNews(boolean mIsHistoryNews) {
		this.mIsHistoryNews = mIsHistoryNews;
	}
	
	/**
	 * Uses the context from Util.getContext for every inflation in this row, not the context this
	 * view was created with.
	 */
	private LayoutInflater m_Inflater = LayoutInflater.from(Util.getContext());
	/**
	 * Set from Init; when true, Refresh shows the send time label if the inflated layout contains
	 * one.
	 */
	private boolean m_NeedDisplayTime = false;
	/**
	 * Toggled on each tap by VoiceCellClicked and cleared by both stop methods. True means a
	 * playback was started from this row.
	 */
	private boolean m_Playing = false;
	/**
	 * Refresh sets this to true when any participant id equals 1002. No code here sets it back, so
	 * it stays true for this row. While true, avatars are swapped for fixed drawables and the
	 * recall entry is left out of the long-press menus.
	 */
	private boolean mIsAssistans=false;
	/**
	 * Set through setHistoryNews and read only at the end of Refresh.
	 */
	private boolean mIsHistoryNews = false;

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}

	/**
	 * Rebuilds the whole row. The builder called in the switch inflates the layout, so every
	 * findViewById after the switch relies on that layout. Display types that no case handles
	 * inflate nothing here; only the system-message branch below can still add content for them.
	 */
	public void Refresh()
	{
		// Clears the previous layout and the multi-select checkbox, so calling Refresh again never
		// stacks duplicate children.
		removeAllViews();
		switch(m_ImMessage.DisplayMediaType()){
		case Text:
			// 文件、图片、视频类型按文件方式显示
			if (m_ImMessage.MediaType_2 == MediaType.File
					|| m_ImMessage.MediaType_2 == MediaType.Picture
					|| m_ImMessage.MediaType_2 == MediaType.Video) {
				FileCell();
			}
			else {
				TextCell();
			}
    		break;
    	case VoiceMessage:
    		VoiceMessageCell();
    		break;
    	case Picture:
    		PictureCell();
    		break;
    	case Video:
    		VideoCell();
    		break;
    	case File:
    		FileCell();
    		break;
    	case Alarm:
    		AlarmCell();
    		break;
    	case News:
    		NewsCell();
    		break;
    	case SharePlay:
    		SharePlayCell();
    		break;
    	case Link:
    		LinkCell();
    		break;
    	case VideoConference:
    		VideoConferenceCell();
    		break;
    	case Extension:
    		ExtensionCell();
    		break;
    	default:
    		break;  		
    	}
		// System-type rows get only the system layout, and only when their display text is
		// non-empty. An empty system message therefore leaves the row blank, with no avatar, name,
		// checkbox or state views.
		if(IsSystemMessage())
		{
			if (m_ImMessage.DisplayText() != null && m_ImMessage.DisplayText().length() > 0) {
				m_Inflater.inflate(R.layout.chatting_system_message, this);
				TextView txtContent = (TextView) findViewById(R.id.textView_chatting_system_message);
				txtContent.setText(m_ImMessage.DisplayText());
			}
        } else {
        	// The name view is absent in layouts such as news and templates. The null check lets
        	// those rows skip the name logic.
        	TextView txtName = (TextView) findViewById(R.id.chatting_user_tv);
        	
    		if (txtName != null) {
				CType conversationType = m_MessageView.getConversation().ConversationType;
                // The sender name is shown only in conversations other than single, system and
                // service-number chats, and only for messages from someone else. For example, a
                // group message from contact 42 shown to logged-in contact 7 displays the name,
                // while 7's own message hides it.
                if(conversationType!=CType.Single&&conversationType!=CType.System&&conversationType!=CType.ServiceNumber&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
                	txtName.setVisibility(View.VISIBLE);
                	// 设置系统信息的名字为“通知”
                	if (m_ImMessage.Sender == Contact.SENDER_NOTIFY) {
                		txtName.setText("通知");
                	} else {
                		txtName.setText(m_ImMessage.SenderName);
                	}
                }else{
                	txtName.setVisibility(View.GONE);
                }
    		}
        	
        	// Must run after the builder has inflated its layout, because it looks up the state
        	// icon, progress and button views by id.
        	UpdateMessageState();
        	ImageView chatting_avatar_iv = (ImageView) findViewById(R.id.chatting_avatar_iv);

        	// The avatar image is requested at size 96 for the sender's contact id.
        	ImageUtility.DisplayHeadImage(chatting_avatar_iv, m_ImMessage.Sender, 96);
        	// The announcement contact gets a fixed icon with its background cleared and no click
        	// handler. Every other sender gets the profile and mention handlers.
        	if (m_ImMessage.Sender == ContactDao.getAnnouncementContact().getId()) {
        		chatting_avatar_iv.setBackgroundResource(0);
        		chatting_avatar_iv.setImageResource(R.drawable.icon_announcement);
			} else {
				HeadClickListener();
			}
        	
        	// Any participant whose id equals 1002 switches on the special avatar and menu
        	// behaviour held in mIsAssistans.
        	for(Long participant:m_MessageView.getParticipants()){
        		if (participant == 1002) {
        			mIsAssistans = true;
				}
        	}
        	// In that mode, received messages from someone else show me_computer. Every other
        	// message, including received ones whose sender is the logged-in contact, shows
        	// me_android.
        	if (mIsAssistans) {
        		if(!m_ImMessage.IsSend){
        			if(m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
        				chatting_avatar_iv.setImageResource(R.drawable.me_computer);
        			}else
        			{
        				chatting_avatar_iv.setImageResource(R.drawable.me_android);
        			}
        		}else
        		{
        			chatting_avatar_iv.setImageResource(R.drawable.me_android);
        		}
			}
        	// Added last, so it can be inserted at index 0 in front of the already inflated
        	// content.
        	GetMoreView();
        }
        
        // The time label is filled only when requested and when the layout contains it.
        // Util.ShowDate formats the send time.
        if (m_NeedDisplayTime)
        {
            TextView chatting_time_tv = (TextView) findViewById(R.id.chatting_time_tv);
            if (null != chatting_time_tv)
            {
            	chatting_time_tv.setVisibility(View.VISIBLE);
                chatting_time_tv.setText(Util.ShowDate(m_ImMessage.SendTime));
            }
        }
        // Shows the below-new-message tip when this row was marked as history and the layout
        // contains the tip view.
        if (mIsHistoryNews) {
        	View view = findViewById(R.id.chatting_below_new_message_tips);
        	if (view != null) {
        		view.setVisibility(View.VISIBLE);
        	}
		}
	}
	
	//链接
	private void LinkCell()
	{
		if (!m_ImMessage.IsSend && m_ImMessage.Sender != ClientConfigDao.LastLogonContactId.get()) {
			m_Inflater.inflate(R.layout.chatting_item_from_link, this);
		} else {
			m_Inflater.inflate(R.layout.chatting_item_to_link, this);
		}
		
		final LinkInfo linkInfo = ImManage.DeSerializeObject(LinkInfo.class, m_ImMessage.FileName);
		TextView articleTitle = (TextView) findViewById(R.id.article_title_tv);
		ImageView cover = (ImageView) findViewById(R.id.article_image);
		TextView articleContentTv = (TextView) findViewById(R.id.article_tv);
		View linkLayout = findViewById(R.id.linkLayout);
		
        articleTitle.setText(linkInfo.getTitle());
		// The cover URL is expanded with HandleVariablesWithToken before loading; the title and
		// content are shown as they are.
		ImageUtility.DisplayImage(cover, UrlUtility.HandleVariablesWithToken(linkInfo.PicUrl));
		articleContentTv.setText(linkInfo.getContent());
		
		linkLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String url = UrlUtility.HandleVariablesWithToken(linkInfo.Url);
				// Only "^app:" and "^webapp:" are anchored, so they match at the start only. The
				// "fsmeeting:" pattern matches anywhere in the URL.
				Pattern p = Pattern.compile("^app:");
				Pattern pwebapp = Pattern.compile("^webapp:");
				Pattern pFsapp = Pattern.compile("fsmeeting:");
				Matcher m = null;
				if (p != null)
				{
					m = p.matcher(url);
				}
				Matcher mWebApp = pwebapp.matcher(url);
				Matcher mFsapp = pFsapp.matcher(url);

				//app跳转
				if(m.find()){
					// 后台返回app字符串，跳转到相对应的应用程序
					try {
						// Because the pattern is anchored, replaceAll removes just the leading
						// "app:", and the remainder is parsed as the target URI.
						url = m.replaceAll("");
						Uri uri = Uri.parse(url);
						Intent intent = new Intent(Intent.ACTION_VIEW,uri);
						Util.getActiveActivity().startActivity(intent);
					}
					catch (Exception exception) {
						// Failures such as no app being able to handle the URI are reported with
						// an alert instead of crashing.
						exception.printStackTrace();
						Util.Alert("未安装对应的应用程序", "提示");
					}
				} else if (mWebApp.find()) {
					// 后台返回webapp字符串，加入视频会议
					url = mWebApp.replaceAll("");
					joinVideoMeeting(url, true);
				} else if (mFsapp.find()) {
					// fsmeeting链接：先请求会议参数，成功后拼接roomId打开
					String roomId = Uri.parse(mFsapp.replaceAll("")).getQueryParameter("roomId");

					// Requests the meeting parameters by POSTing the login token value as form
					// field userId to the URL held in a string resource. enqueue runs the callback
					// on an OkHttp worker thread, not the UI thread.
					String strUrl = Util.getContext().getString(R.string.get_fsmeeting_parameters);
					OkHttpClient client = new OkHttpClient();
					RequestBody body = new FormEncodingBuilder()
							.add("userId", ClientConfigDao.LoginTokensValue.get())
							.build();
					Request request = new Request.Builder()
							.url(strUrl)
							.post(body)
							.build();

					client.newCall(request).enqueue(new Callback() {
						@Override
						public void onFailure(Request request, IOException e) {
						}

						@Override
						public void onResponse(Response response) throws IOException {
							// The launch URL is read from the "data" field of the JSON reply.
							// Malformed JSON leaves url null. A JSON null is returned by
							// org.json's getString as the text "null", which is why that string is
							// also rejected.
							String reqReturn = response.body().string();
							String url = null;
							try {
								url = new JSONObject(reqReturn).getString("data");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (url != null && !"null".equalsIgnoreCase(url)) {
								url += ("&roomId=" + roomId);
								try {
									Uri uri = Uri.parse(UrlUtility.HandleVariables(url));
									Intent intent = new Intent(Intent.ACTION_VIEW, uri);
									// If launching fails, for example because no installed app
									// handles the URI, the alert is posted to the UI thread, since
									// this code runs on the OkHttp thread.
									Util.getActiveActivity().startActivity(intent);
								} catch (Exception exception) {
									exception.printStackTrace();
									Util.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											// Only a YES answer with a non-empty app-store URL
											// opens that URL in WebViewActivity; any other answer
											// does nothing.
											Util.Alert("您未安装视频会议模块，请到应用市场下载安装视频会议", "提示", "确定", "取消", new Util.FinishDelegate() {
												@Override
												public void OnFinish(Util.FinishResult rtResult) {
													String url = ServerConfig.getAppStoreUrl.get();
													if (rtResult == Util.FinishResult.YES && !TextUtils.isEmpty(url)) {
														Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
														intent.putExtra("url", url);
														Util.getContext().startActivity(intent);
													}
												}
											});
										}
									});

								}
							}
						}
					});

				} else {
					// h5跳转
					Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
					// This fallback passes the raw Url, without the token expansion applied at the
					// start of the click handler.
					intent.putExtra("url", linkInfo.Url);
					Util.getContext().startActivity(intent);
				}
			}
		});
		
		// The long-press menu offers forward, recall for own messages outside the 1002-participant
		// mode, and delete. Returning false leaves the long press unconsumed, so Android may also
		// deliver a click on release.
		linkLayout.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
		        LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		        View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);	        
		        ListView list = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);		        
		        dialog.setCanceledOnTouchOutside(true);
		        dialog.setContentView(dialogNoTitle);
		        	
		        // Items are matched by their label strings in the handler below, so any label
		        // change must be made in both places.
		        final List<String> data = new ArrayList<String>();
		        data.add("转发");
		        if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
		        	data.add("撤回");
		        }
		        data.add("删除");

				Adapter adapter = new DialogAdapter(getContext(), data);
				list.setAdapter((ListAdapter) adapter);
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (data.get(position).equals("转发")) {
							// Forwards the whole link message.
							m_MessageView.ForwardShare(m_ImMessage);
							
						} else if (data.get(position).equals("删除")) {
							ImMessageDao.RemoveMessage(m_ImMessage);
							// Deletes the message from the database and has the owning view reload
							// its message list.
							m_MessageView.ShowDbMessages();
							
						}else if (data.get(position).equals("撤回")) {
							
							CancelBackMessage("链接");
							
						}
						dialog.dismiss();
					}
				});
				dialog.show();
				return false;
			}
		});

	}
	
	/**
	 * True for display types that render as a centred system line without avatar or selection
	 * checkbox. Refresh uses it to decide which branch builds the row.
	 */
	private boolean IsSystemMessage()
	{
		switch(m_ImMessage.DisplayMediaType())
		{
		case SystemMessage:
		case PersonChange:
		case RemovePerson:
		case TitleChange:

			return true;
		case AgreeAddFriend://同意加好友消息
		case RemoveFriend://好友删除

			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Adds the multi-select checkbox in front of the message content. It is hidden unless the
	 * owning view is in "more" mode, and it starts checked when the message is already in the
	 * selected set. The row's own click listener toggles both the checkbox and the selection set.
	 */
	private void GetMoreView(){
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		mParams.gravity = Gravity.CENTER;
		// Only a 10dp left margin is applied; the checkbox is centred vertically.
		mParams.setMargins(Util.getDipPx(10), 0, 0, 0);
		final CheckBox checkBox = (CheckBox) View.inflate(getContext(),R.layout.custom_checkbox, null);
		checkBox.setLayoutParams(mParams);
		if(m_MessageView!=null&&m_MessageView.IsNotShowMore()){
			checkBox.setVisibility(View.GONE);
		}else{
			checkBox.setVisibility(View.VISIBLE);
		}
		if(m_MessageView.getSelectedData().contains(m_ImMessage)){
			checkBox.setChecked(true);
		}
		
			// This listener is on the whole row. onInterceptTouchEvent routes every touch to the
			// row in multi-select mode, so taps there toggle selection instead of opening the
			// message.
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(checkBox.isChecked()){
						checkBox.setChecked(false);
						m_MessageView.getSelectedData().remove(m_ImMessage);
						// When the last selected message is removed, the footer share and delete
						// buttons are disabled and CustomFootIsEnable is cleared.
						if(m_MessageView.getSelectedData().size()==0){
							View btnShare=m_MessageView.findViewById(R.id.button_footer_share);
							View btnDelete=m_MessageView.findViewById(R.id.button_footer_delete);
							btnShare.setEnabled(false);
							btnDelete.setEnabled(false);
							m_MessageView.CustomFootIsEnable = false;
						}
					}else{
						checkBox.setChecked(true);
						m_MessageView.getSelectedData().add(m_ImMessage);
						// Only the first selection enables the footer. The flag prevents repeated
						// lookups and enable calls on later selections.
						if(!m_MessageView.CustomFootIsEnable)
						{
							m_MessageView.CustomFootIsEnable = true;
							View btnShare=m_MessageView.findViewById(R.id.button_footer_share);
							View btnDelete=m_MessageView.findViewById(R.id.button_footer_delete);
							btnShare.setEnabled(true);
							btnDelete.setEnabled(true);
						}
					}
				}
			});
		// Index 0 places the checkbox before the inflated bubble, at the left edge of the row.
		this.addView(checkBox,0);
	}
	
	/**
	 * While multi-select is active this returns true, so children never see touches and their
	 * click and long-click handlers are bypassed. Outside that mode, the default interception
	 * applies.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		
		// 多选模式下由本控件拦截点击
		if(m_MessageView!=null&&!m_MessageView.IsNotShowMore())
		{
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}
	
	/**
	 * 阅读器功能
	 */
	private void NewsCell() {
		m_Inflater.inflate(R.layout.reader_app, this);
		LinearLayout readAppLayout = (LinearLayout) this.findViewById(R.id.layout_read_app);
		if(m_News == null)
		{
			m_News = ImManage.DeSerializeObject(NewsInfo.class, m_ImMessage.FileName);
		}
		for (int i=0; i<m_News.Articles.size(); i++)
		{ 			
			CellPosition position = GetPositionBackground(i, m_News.Articles.size());
			readAppLayout.addView(GetNewsCellView(m_News.Articles.get(i), position));
		}
	}
	
	/**
	 * Share-play card. Its text is "共享播放", the access code and the last path component of the
	 * shared file, each on its own line, in a bubble capped at 150dp wide. Tap and long press go
	 * through the common handlers.
	 */
	private void SharePlayCell(){
		final SharePlayInfo iknowInfo= ImManage.DeSerializeObject(SharePlayInfo.class, m_ImMessage.FileName);

		if(!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
			m_Inflater.inflate(R.layout.chatting_item_from, this);
		}else{
			m_Inflater.inflate(R.layout.chatting_item_to, this);
		}
		
		
		TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);

		chatting_content_itv.setMaxWidth(Util.getDipPx(150));
		chatting_content_itv.setText(String.format("共享播放\n接入码%s\n%s", iknowInfo.accessCode, Util.lastPathComponent(iknowInfo.fileName)));
		
		View chatting_file_content = findViewById(R.id.chatting_file_content);
		ImageView chatting_file_icon = (ImageView) findViewById(R.id.chatting_file_icon);
		chatting_file_icon.setVisibility(View.VISIBLE);
		chatting_file_icon.setImageResource(R.drawable.right_page);
		chatting_file_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
			}
		});
		chatting_file_content.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {

				MessageCellLongClick();
				return false;
			}
		});
	}
	
	/**
	 * Call-record card. The icon depends on whether the call was video or voice and on the
	 * direction. Both directions share the text from GetVideoConferenceText and the common tap and
	 * long-press handlers.
	 */
	private void VideoConferenceCell(){
		
		//根据消息内容反序列化出VideoConferenceInfo
		final VideoConferenceInfo videoConferenceInfo= ImManage.DeSerializeObject(VideoConferenceInfo.class, m_ImMessage.FileName);
		if(!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
			m_Inflater.inflate(R.layout.chatting_item_from, this);
			ImageView chatting_file_icon = (ImageView) findViewById(R.id.chatting_file_icon);
			chatting_file_icon.setVisibility(View.VISIBLE);
			TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
			chatting_content_itv.setMaxWidth(Util.getDipPx(150));
			if(videoConferenceInfo.isIsVideo()){
				chatting_file_icon.setImageResource(R.drawable.voip_videocall);
			}else{
				chatting_file_icon.setImageResource(R.drawable.voip_voicecall);
			}
			chatting_content_itv.setText(GetVideoConferenceText(videoConferenceInfo));
		}else{
			m_Inflater.inflate(R.layout.chatting_item_to, this);
			ImageView chatting_file_icon = (ImageView) findViewById(R.id.chatting_file_icon);
			chatting_file_icon.setVisibility(View.VISIBLE);
			TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
			chatting_content_itv.setMaxWidth(Util.getDipPx(150));
			if(videoConferenceInfo.isIsVideo()){
				chatting_file_icon.setImageResource(R.drawable.voip_videocall_to);
			}else{
				chatting_file_icon.setImageResource(R.drawable.voip_voicecall_to);
			}
			chatting_content_itv.setText(GetVideoConferenceText(videoConferenceInfo));
			// Outgoing call records are marked read in memory only; nothing here writes that state
			// to the database.
			m_ImMessage.State=MessageState.ReceiveReaded;
		}
		View chatting_file_content = findViewById(R.id.chatting_file_content);
		chatting_file_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
			}
		});
		chatting_file_content.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {

				MessageCellLongClick();
				return false;
			}
		});
	}
	
	/**
	 * Returns the label for a call record. A send failure overrides every call type. The wording
	 * then depends on the direction: for example, HangUp reads "已取消" to the caller and "对方已取消" to
	 * the callee. VideoEnd appends the talk time, and unhandled types fall back to "连接失败".
	 */
	private String GetVideoConferenceText(VideoConferenceInfo videoConferenceInfo){
		if(m_ImMessage.State==MessageState.SendFailed){
			return "连接失败";
		}
		switch (videoConferenceInfo.type) {
		case HangUp:
			if(m_ImMessage.IsSend){
				return "已取消";
			}else{
				return "对方已取消";
			}	
		case Refuse:
			if(m_ImMessage.IsSend){
				return "对方已拒绝";
			}else{
				return "已拒绝";
			}
		case Overtime:
			if(m_ImMessage.IsSend){
				return "对方无应答";
			}else{
				return "对方已取消";
			}
		case VideoEnd:
			return "聊天时长"+videoConferenceInfo.getTalkTime();
		case Launch:
			if(m_ImMessage.IsSend){
				return "正在通话中";
			}else{
				return "正在通话中";
			}
		default:
			break;
		}
		return "连接失败";
	}

	/**
	 * Maps an index to its slot position. A list of one item is always Single. Otherwise index 0
	 * is First, the last index is Last, and every other index is Normal; with length 4, indexes 1
	 * and 2 are Normal.
	 */
	private CellPosition GetPositionBackground(int index, int length)
	{
		if (length == 1)
		{
			return CellPosition.Single;
		} else if (index == 0)
		{
			return CellPosition.First;
		} else if (index == length - 1)
		{
			return CellPosition.Last;
		}
		return CellPosition.Normal;
	}

	/**
	 * 生成新闻条目视图
	 */
	private View GetNewsCellView(final Article article, CellPosition cellPosition)
	{
		View child = null;
		final String articleContent = Html.fromHtml(article.Content).toString();
		if (cellPosition == CellPosition.Single)
		{
			child = m_Inflater.inflate(R.layout.reader_app_list_item, null);
			TextView date = (TextView) child.findViewById(R.id.reader_app_item_date_tv);
			date.setText(Util.DateTimeToString(m_ImMessage.SendTime));
			TextView content = (TextView) child.findViewById(R.id.reader_app_item_content_tv);
			if (articleContent.length() > 20)
			{
				content.setText(articleContent.substring(0, 20) + "...");
			} else
			{
				content.setText(articleContent);
			}
		} else if (cellPosition == CellPosition.First)
		{
			child = m_Inflater.inflate(R.layout.reader_news_item_slot_header, null);
		} else if (cellPosition == CellPosition.Normal)
		{
			child = m_Inflater.inflate(R.layout.reader_news_item_slot_middle, null);
		} else if (cellPosition == CellPosition.Last)
		{
			child = m_Inflater.inflate(R.layout.reader_news_item_slot_bottom, null);
		}
		ImageView cover = (ImageView) child.findViewById(R.id.cover);
		ImageUtility.DisplayImage(cover, UrlUtility.HandleVariablesWithToken(article.PicUrl));
		TextView title = (TextView) child.findViewById(R.id.reader_app_item_title_tv);
		title.setText(article.Title);
		
		// Tapping opens the article URL in WebViewActivity. Long press wraps the article as a
		// LinkInfo so that it can be forwarded as a link.
		child.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent =new Intent(Util.getContext(),WebViewActivity.class);
				intent.putExtra("url", article.getUrl());
				Util.getContext().startActivity(intent);
			}
		});
		
		child.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				LinkInfo info=new LinkInfo(article.Title, articleContent, article.PicUrl, article.Url);
				LinkLongClick(info);
				return true;
			}
		});
		
		return child;
	}
	/**
	 * Builds a throwaway link message carrying only the serialized LinkInfo and the Link media
	 * type, and uses it for forwarding. Delete removes the whole news message this row shows, not
	 * the single article. The forward entry appears only when a string resource equals "true".
	 */
	private void LinkLongClick(final LinkInfo info){
		final ImMessage imMessage=new ImMessage();
		imMessage.FileName=ImManage.SerializeObject(info);
		imMessage.MediaType_2=MediaType.Link;
		final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView list = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);
		
		final  List<String> data = new ArrayList<String>();
		if(getResources().getString(R.string.message_cell_view_show_forward).equals("true")){
		data.add("转发");
		}
		data.add("删除");
		Adapter adapter = new DialogAdapter(getContext(), data);
		list.setAdapter((ListAdapter) adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				if(data.get(position).equals("转发")){
					m_MessageView.ForwardShare(imMessage);
					
				}else if (data.get(position).equals("删除")) {
					ImMessageDao.RemoveMessage(m_ImMessage);
					m_MessageView.ShowDbMessages();
					
				}
				dialog.dismiss();
			}
		});
		dialog.show();
	
		
	}

	/**
	 * 警报功能
	 */
	private void AlarmCell()
	{
        m_Inflater.inflate(R.layout.chatting_item_from, this);
        TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
        chatting_content_itv.setText(m_ImMessage.Text);
        chatting_content_itv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlarmCellClick();
			}
		});
        chatting_content_itv.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				MessageCellLongClick();
				return false;
			}
		});
	}
	
	/**
	 * Works only while the IM session is logged on; otherwise it alerts about the network. It
	 * marks the message read through MessageCellClick, then builds a query string from the login
	 * tokens whose key starts with "ThirdParty:". The 11-character prefix is removed and the value
	 * is URL-encoded, so tokens ThirdParty:uid="a b" and ThirdParty:org="x" give "?uid=a+b&org=x".
	 */
	private void AlarmCellClick(){
		if(ImManage.Instance().isLogon()){
			MessageCellClick();
			String url="";
			List<KeyValue> keyValues=ImManage.Instance().getServerSession().getLoginTokens();
			for(KeyValue value:keyValues){
				if(value.key.startsWith("ThirdParty:"))
				{
					// Tokens with a null value are skipped, so they never add an empty parameter.
					if (value.value == null) {
						continue;
					}
					if(url.length()==0){
						try {
							url="?"+value.key.substring(11)+"="+URLEncoder.encode(value.value, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}else{
						try {
							url+="&"+value.key.substring(11)+"="+URLEncoder.encode(value.value, "UTF-8");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
				}

			}
			if(m_ImMessage.HandleUrl != null && m_ImMessage.HandleUrl.length() > 0){
				if(url.length()==0){
					url=m_ImMessage.HandleUrl;
				}else{
					if(m_ImMessage.HandleUrl.contains("?")){
						if(url.contains("?")){

							url=m_ImMessage.HandleUrl+url.replace('?', '&');

						}else{
							url=m_ImMessage.HandleUrl+url;

						}
					}else{
						url=m_ImMessage.HandleUrl+url;

					}
				}
				Pattern p = Pattern.compile("^app:");
				Pattern pwebapp = Pattern.compile("^webapp:");
				Matcher m = p.matcher(url);
				Matcher mWebApp = pwebapp.matcher(url);
				// A leading "app:" is stripped, token variables are expanded, and then
				// HandleVariables delivers the final URL asynchronously for ACTION_VIEW. The
				// failure alert is posted to the UI thread because the callback may run elsewhere.
				if (m.find())	//如果报警url为app开头，则直接调用app
				{
					String originalUrl = m.replaceAll("");
					UrlUtility.HandleVariables(UrlUtility.HandleVariablesWithToken(originalUrl), new UrlUtility.IUrlCallBack() {
						@Override
						public void HandlerEncrypt(String url) {
							try {
								Uri uri = Uri.parse(url);
								Intent intent = new Intent(Intent.ACTION_VIEW,uri);
								Util.getActiveActivity().startActivity(intent);
							}
							catch (Exception exception) {
								exception.printStackTrace();
								Util.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Util.Alert("未安装对应的应用程序", "提示");
									}
								});
							}
						}
					});
				} else if (mWebApp.find()) {
					String originalUrl = mWebApp.replaceAll("");
					UrlUtility.HandleVariables(UrlUtility.HandleVariablesWithToken(originalUrl), new UrlUtility.IUrlCallBack() {
						@Override
						public void HandlerEncrypt(String url) {
						}
					});
				} else //非app就开webview
				{
					// When the office_view_oa resource is "false", the merged URL is opened in
					// WebViewActivity without token expansion. Otherwise it is expanded and handed
					// to the external browser.
					if(getResources().getString(R.string.office_view_oa).equals("false")){
						//office_view_oa为false时直接在本程序的webview中打开
						Intent intent =new Intent(Util.getContext(),WebViewActivity.class);
						intent.putExtra("url", url);
						Util.getContext().startActivity(intent);
					}else{
						//使用浏览器打开
						UrlUtility.HandleVariables(UrlUtility.HandleVariablesWithToken(url), new UrlUtility.IUrlCallBack() {
							@Override
							public void HandlerEncrypt(String url) {
								Util.OpenUrlInBrowser(url);
							}
						});
					}
				}
			}
		}else{
			Util.Alert("无法连接服务器，请检查当前网络", "提示");
		}
	}

	/**
	 * 文件功能
	 */
	private void FileCell()
	{
		if(!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
			m_Inflater.inflate(R.layout.chatting_item_from_file, this);
		}else{
			m_Inflater.inflate(R.layout.chatting_item_to_file, this);
		}

		TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
		TextView chatting_content_size = (TextView) findViewById(R.id.chatting_content_size);
		// 通过id获取文件名称
		String fileName = ImMessageDao.getMessageFileNameById(m_ImMessage.Mid);
		m_ImMessage.Text = String.format("%s\n%s", Util.lastPathComponent(fileName),
				Util.GetSizeString(m_ImMessage.FileLength));
		// 如果是图片或视频，文件名称不显示
		if (m_ImMessage.MediaType_2 == MediaType.Picture
				|| m_ImMessage.MediaType_2 == MediaType.Video) {
			chatting_content_itv.setText("");
		}
		else {
			// 显示文件名称时去掉文件名称中的非法字符
			String fileNameTemp = Util.stringFilter(Util.lastPathComponent(fileName));
			// 长文件名保留前8个字符+"..."+后4个字符
			String extension = Util.GetFileExtension(fileNameTemp);
			String displayFileName = "";
			if (TextUtils.isEmpty(extension)) {
				displayFileName = fileNameTemp;
			} else {
				// 取出.前面的字符
				displayFileName = fileNameTemp.substring(0, fileNameTemp.lastIndexOf(extension));
			}
			if (displayFileName.length() > 13) {
				fileNameTemp = displayFileName.substring(0, 8)
						+ "..."
						+ displayFileName.substring(displayFileName.length()-4, displayFileName.length())
						+ extension;
			}
			chatting_content_itv.setText(fileNameTemp);
		}
		
		chatting_content_size.setText(Util.GetSizeString(m_ImMessage.FileLength));
		View chatting_file_content = findViewById(R.id.chatting_file_content);
		chatting_file_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
			}
		});
		chatting_file_content.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				
				MessageCellLongClick();
				return false;
			}
		});
		// Runs after inflation because it looks up the content and icon views of the file layout.
		ShowFileTypeIcon();
	}
	
	/**
	 * Does nothing when the current layout has no content text view. Otherwise it caps the name
	 * width at 120dp and shows the icon for the message's file extension.
	 */
	private void ShowFileTypeIcon()
	{
		TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
		if( null == chatting_content_itv)
			return;
		chatting_content_itv.setMaxWidth(Util.getDipPx(120));
		ImageView chatting_file_icon = (ImageView) findViewById( R.id.chatting_file_icon);
		chatting_file_icon.setVisibility(View.VISIBLE);
		chatting_file_icon.setImageResource(Util.GetFileExtensionIcon(m_ImMessage.FileExt));
	}

	/**
	 * Restores the static voice bubble: the animated view is hidden, the animation stopped and the
	 * static view shown. It also releases the player and clears m_Playing. It runs on the UI
	 * thread, both when tapped and when posted by the play-finish handler.
	 */
	private void StopPlayVoiceMessage(TextView toAnim, TextView ivPop,
                                     AnimationDrawable voiceAnimation) {
		toAnim.setVisibility(View.GONE);
		voiceAnimation.stop();
		ivPop.setVisibility(View.VISIBLE);
		// 结束播放
		if (m_MediaPlayer != null) {
			SpeexUtil.StopPlaySpeex(m_MediaPlayer);
			m_MediaPlayer = null;
		}
		m_Playing = false;
	}

	/**
	 * 停止语音播放
	 */
	public void StopPlayVoice() {
		// 结束播放
		if (m_MediaPlayer != null) {
			SpeexUtil.StopPlaySpeex(m_MediaPlayer);
			m_MediaPlayer = null;
		}
		m_Playing = false;
		if (m_popupMenus != null) {
			m_popupMenus.dismiss();
		}
	}
	/**
	 * Configures, but does not show, the voice-message menu; MessageCellLongClick shows it. The
	 * first entry offers the opposite of the stored playback mode, so in speaker mode it reads
	 * "使用听筒模式".
	 */
	private Dialog VoiceLongClick(final Dialog dialog) {
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView listView = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);
		final  List<String> list=new ArrayList<>();
		// 如果是扬声器模式，在长按按钮上应该显示“使用听筒模式”
		if (!ClientConfigDao.getIsReceiverMode()) {
			list.add("使用听筒模式");
		}
		else {
			list.add("使用扬声器模式");
		}
		list.add("转发");
		if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
			list.add("撤回");
		}
		list.add("删除");
		list.add("更多");
		Adapter adapter = new DialogAdapter(getContext(), list);
		listView.setAdapter((ListAdapter) adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String item = list.get(position);
				final int EAR_MODE = 1;  //使用听筒模式
				final int SPEAKER_MODE = 2;	//使用扬声器模式
				final int FORWARD = 3;			//转发 
				final int MORE = 4;			//更多
				final int DELETE = 0;			//删除
				final int CANCEL_BACK = 5;			//撤回
				int switchStatus = -1;
				// Labels are first mapped to local codes; any unrecognised label maps to -1 and
				// only dismisses the dialog.
				switch(item) {
				case "使用听筒模式":
					switchStatus = EAR_MODE;
					break;
				case "使用扬声器模式":
					switchStatus = SPEAKER_MODE;
					break;
				case "转发":
					switchStatus = FORWARD;
					break;
				case "更多":
					switchStatus = MORE;
					break;
				case "删除":
					switchStatus = DELETE;
					break;
				case "撤回":
					switchStatus = CANCEL_BACK;
					break;
				default:
					break;
				}

				switch (switchStatus) {
					case DELETE:
						// 删除
						ImMessageDao.RemoveMessage(m_ImMessage);		//从数据库中删除
						m_MessageView.ShowDbMessages();					//重新刷新界面
						break;
					case EAR_MODE:
						// 使用听筒模式
						ClientConfigDao.SetIsReceiverMode(true);
						MessageView.setInCallMode();
						DialogUtil.toastMsg("已切换为听筒播放模式");
						break;
					case SPEAKER_MODE:
						// 使用扬声器模式
						ClientConfigDao.SetIsReceiverMode(false);
						MessageView.setNormalMode();
						DialogUtil.toastMsg("已切换为扬声器播放模式");
						break;
					case FORWARD:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
					case MORE:
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
					case CANCEL_BACK:
						CancelBackMessage("语音");
						break;
					default:
						break;
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Text menu. The middle entry depends on state: resend after a send failure, cancel while
	 * sending, otherwise recall for the user's own messages when the 1002-participant mode is off.
	 * Copy, forward, delete and more are always present.
	 */
	private Dialog TextLongClick(final Dialog dialog){
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView list = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);

		final  List<String> data = new ArrayList<String>();
		data.add("复制");
		data.add("转发");
		if(m_ImMessage.State==MessageState.SendFailed)
		{
			data.add("重发");
		}else if (m_ImMessage.State==MessageState.SendingServer) {
			data.add("取消");
		}else
		{
			if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){//判断消息是否自己发送的
				data.add("撤回");
			}
		}
		data.add("删除");
		data.add("更多");
		Adapter adapter = new DialogAdapter(getContext(), data);
		list.setAdapter((ListAdapter) adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				switch (data.get(position)) {
					case "复制":
						// Copies the display text, not the raw Text field, through the legacy
						// android.text.ClipboardManager API.
						ClipboardManager clip = (ClipboardManager) Util.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
						clip.setText(m_ImMessage.DisplayText());
						break;
					case "删除":
						ImMessageDao.RemoveMessage(m_ImMessage);
						m_MessageView.ShowDbMessages();
						break;
					case "转发":
						m_MessageView.ForwardShare(m_ImMessage);
						break;
					case "重发":
						// The current state is written back to the database before the message is
						// sent again to every participant of the conversation.
						ImMessageDao.SetMessageState(m_ImMessage.Mid, m_ImMessage.State);
						m_MessageView.getConversation().SendMessage(m_ImMessage, m_MessageView.getConversation().GetParticipants());
						break;
					case "取消":
						m_MessageView.getConversation().StopSendMessage(m_ImMessage);
						break;
					case "更多":
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
					case "撤回":
						CancelBackMessage("文本");
						break;
					default:
						break;
				}

				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Picture menu: forward, save to the network disk, recall for own messages outside the
	 * 1002-participant mode, delete and more.
	 */
	private Dialog PictureLongClick(final Dialog dialog){
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView listView = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);
		final  List<String> list=new ArrayList<>();
		list.add("转发");
		list.add("保存至网盘");
		if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
			list.add("撤回");
		}
		list.add("删除");
		list.add("更多");
		Adapter adapter = new DialogAdapter(getContext(), list);
		listView.setAdapter((ListAdapter) adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String item = list.get(position);
				final String FORWARD = "转发";
				final String MORE = "更多";
				final String DELETE = "删除";
				final String CANCEL_BACK = "撤回";
				final String SAVE_TO_DISK = "保存至网盘";
				switch (item) {
					case DELETE:
						// 删除
						ImMessageDao.RemoveMessage(m_ImMessage);		//从数据库中删除
						m_MessageView.ShowDbMessages();					//重新刷新界面
						break;
					case FORWARD:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
					case MORE:
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
					case CANCEL_BACK:
						CancelBackMessage("图片");
						break;
					case SAVE_TO_DISK:
						// 保存至网盘
						saveFileToDisk(m_ImMessage);
						break;
					default:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Video menu. Messages from the logged-in contact may add recall, subject also to the mode
	 * check; other senders get forward, save, delete and more.
	 */
	protected Dialog VideoLongClick(final Dialog dialog){
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView listView = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);
		final  List<String> list=new ArrayList<>();
		if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get())
		{
			list.add("转发");
			list.add("保存至网盘");
			if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
				list.add("撤回");
			}
			list.add("删除");
			list.add("更多");
		}else
		{
			list.add("转发");
			list.add("保存至网盘");
			list.add("删除");
			list.add("更多");
		}
		Adapter adapter = new DialogAdapter(getContext(), list);
		listView.setAdapter((ListAdapter) adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String item = list.get(position);
				final String FORWARD = "转发";
				final String MORE = "更多";
				final String DELETE = "删除";
				final String CANCEL_BACK = "撤回";
				final String SAVE_TO_DISK = "保存至网盘";
				switch (item) {
					case DELETE:
						// 删除
						ImMessageDao.RemoveMessage(m_ImMessage);		//从数据库中删除
						m_MessageView.ShowDbMessages();					//重新刷新界面
						break;
					case FORWARD:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
					case MORE:
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
					case CANCEL_BACK:
						CancelBackMessage("视频");
						break;
					case SAVE_TO_DISK:
						// 保存至网盘
						saveFileToDisk(m_ImMessage);
						break;
					default:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * File menu. When the lower-cased extension can be played by WPS and share play is enabled,
	 * the list is rebuilt with a share entry and without "more".
	 */
	private Dialog FileLongClick(final Dialog dialog){
		LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
		ListView listView = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);		        
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogNoTitle);
		//菜单项
		final  List<String> list=new ArrayList<>();
			list.add("转发");
			list.add("保存至网盘");
			if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
				list.add("撤回");
			}
			list.add("删除");
            list.add("更多");
		if (WpsUtil.isWpsPlayExtension(m_ImMessage.FileExt.toLowerCase()) && Util.IsSharePlay()) {
			list.clear();//清空之前的数据
			list.add("转发");
			list.add("保存至网盘");
			list.add("共享");
			if(m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()&&!mIsAssistans){
				list.add("撤回");
			}
			list.add("删除");
		}
        //适配器，与list对应
		Adapter adapter = new DialogAdapter(getContext(), list);
		listView.setAdapter((ListAdapter) adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				String item = list.get(position);
				final String FORWARD = "转发";
				final String MORE = "更多";
				final String DELETE = "删除";
				final String CANCEL_BACK = "撤回";
				final String SHARE = "共享";
				final String SAVE_TO_DISK = "保存至网盘";
				switch (item) {
					case DELETE:
						// 删除
						ImMessageDao.RemoveMessage(m_ImMessage);		//从数据库中删除
						m_MessageView.ShowDbMessages();					//重新刷新界面
						break;
					case FORWARD:
						m_MessageView.ForwardShare(m_ImMessage);
						break;
					case MORE:
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
					case CANCEL_BACK:
						CancelBackMessage("文件");
						break;
					case SHARE:
						// The result is sent as a new share-play message only when the callback
						// reports type 0; other result types are ignored.
						WpsUtil.ShowSharePlay(m_ImMessage.GetFilePath(), new WpsUtil.SharePlayCallback() {
							@Override
							public void OnPlayResult(int type, String url, String accessCode, String fileName) {
								if (type == 0) {
									SharePlayInfo iknowInfo=new SharePlayInfo(url, accessCode, Util.lastPathComponent(fileName));
									m_MessageView.getConversation().SendFile(ImManage.SerializeObject(iknowInfo), MediaType.SharePlay);
								}
							}
						});
						break;
					case SAVE_TO_DISK:
						// 保存至网盘
						saveFileToDisk(m_ImMessage);
						break;
					default:
						m_MessageView.ShowMoreFunctionsView(m_ImMessage);
						break;
				}
				dialog.dismiss();
			}
		});
		return dialog;
	}
	
	/**
	 * Recall is refused locally once more than 120000 ms have passed since the send time by the
	 * device clock: sent 90 seconds ago the request goes out, sent 150 seconds ago only an alert
	 * is shown. messageKind only chooses the not-found wording for files. Response types other
	 * than the three handled ones produce no feedback.
	 */
	private void CancelBackMessage(final String messageKind)
	{
		Date date=m_ImMessage.SendTime;
		if ((Util.NowDateTimeToLong() - Util.DateTimeToLong(date)) > 120000) {
			Util.Alert("撤回失败,该消息已经发送超过2分钟!", "");
		} else {
			CancelMessageRequest request=new CancelMessageRequest(m_ImMessage.Mid);
			ImManage.SerializeResult result = ImManage.Instance()
					.SerializeRequest(MessageType.CancelMessage, request, 0);
			ImManage.Instance().getServerSession().Send(result, new ImSession.ISendCallback()
			{
				@Override
				public void SendFinished(ResponseType rType, Object rtObject) {
					if (rType == ResponseType.Success) {
						// 撤回成功，更新数据库信息
						bCancelMessage = true;
                        m_ImMessage.FileName="你撤回了一条消息";
						m_ImMessage.MediaType_2=MediaType.SystemMessage;
						ImMessageDao.CancelBackMessage(m_ImMessage);
						UiEventManager.MessageProgress.Fire(new MessageEventArgs(m_MessageView.getConversation(), m_ImMessage, TransferStatus.Connected));
					} else if (rType == ResponseType.MessageNotExist) {
						if ("文件".equals(messageKind)) {
							Util.Alert("撤回失败,文件不存在或未传输完成!", "");
						} else {
							Util.Alert("撤回失败,消息不存在!", "");
						}

					} else if (rType == ResponseType.InternalError) {

						// An InternalError reply shows the same over-two-minutes text as the local
						// check.
						Util.Alert("撤回失败,该消息已经发送超过2分钟!", "");
					}
				}
			});
		}
		
	}
	/**
	 * Toggles playback for this voice row. The animated drawable and padding are reapplied on each
	 * tap according to direction. Starting first asks the owning view to stop other rows'
	 * playback; tapping again stops it.
	 */
	private void VoiceCellClicked()
	{
		final TextView chatting_voice_anim = (TextView) findViewById(R.id.chatting_voice_anim);
		final TextView chatting_voice_play_anim_tv = (TextView) findViewById(R.id.chatting_voice_play_anim_tv);
		if (  chatting_voice_anim == null || chatting_voice_play_anim_tv == null )
			return;
		final AnimationDrawable icon_anim;
		if (!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()) {
			icon_anim = (AnimationDrawable) Util.getContext().getResources().getDrawable(R.drawable.voice_from_icon_anim);
			chatting_voice_anim.setCompoundDrawablesWithIntrinsicBounds(icon_anim, null, null, null);
			chatting_voice_anim.setBackgroundResource(R.drawable.chatfrom_bg);
			
			chatting_voice_anim.setPadding(Util.getDipPx(5), 0, (int)getVoiceTextLeng(m_ImMessage.FileLength), 0);

		} else {
			icon_anim = (AnimationDrawable) Util.getContext().getResources().getDrawable(R.drawable.voice_to_icon_anim);
			chatting_voice_anim.setCompoundDrawablesWithIntrinsicBounds(null, null, icon_anim, null);
			chatting_voice_anim.setBackgroundResource(R.drawable.chatto_bg);
			
			chatting_voice_anim.setPadding((int)getVoiceTextLeng(m_ImMessage.FileLength), 0, Util.getDipPx(5), 0);
		}
			
		m_Playing = !m_Playing;
		if (m_Playing) {

			// 暂停其它的语音播放
			m_MessageView.stopCellPlayVoice();

			chatting_voice_play_anim_tv.setVisibility(View.GONE);
			(icon_anim).start();
			chatting_voice_anim.setVisibility(View.VISIBLE);
			
			startPlayVoice(chatting_voice_anim, chatting_voice_play_anim_tv, icon_anim);
		} else {
			// 结束播放
			StopPlayVoiceMessage(chatting_voice_anim,
					chatting_voice_play_anim_tv, icon_anim);
		}
	}
	
	/**
	 * In receiver mode, audio is switched to in-call routing and a hint popup is shown 75dp below
	 * the top for 2500 ms. The voice file is then resolved to a temp path and played with Speex.
	 * The finish handler clears the player and restores the bubble on the UI thread. Exceptions
	 * raised here are caught without any message.
	 */
	private void startPlayVoice(final TextView chatting_voice_anim,
                                final TextView chatting_voice_play_anim_tv,
                                final AnimationDrawable icon_anim) {
		try {
				// 听筒模式下提示当前播放模式
				if (ClientConfigDao.getIsReceiverMode()) {
					MessageView.setInCallMode();
					if (m_popupMenus == null)
						m_popupMenus = m_MessageView.CreatePopupMenus();
					if (!m_popupMenus.isShowing() && m_popupMenus != null) {
						m_popupMenus.showAtLocation(MessageView.CurrentView(), Gravity.TOP, 0, Util.getDipPx(75));
						final Handler handler = new Handler();
						final Runnable runnable = new Runnable() {
							@Override
							public void run() {
								if (m_popupMenus != null) {
									m_popupMenus.dismiss();
								}
							}
						};
						handler.postDelayed(runnable, 2500);
					}
				}
				FileUtility.getTempFile(m_ImMessage.GetFilePath(), m_ImMessage.FileName, new FileUtility.ITempFilePathCallback() {
					@Override
					public void onTempFile(String path) {
						m_MediaPlayer = SpeexUtil.StartPlaySpeex(path, new SpeexUtil.PlayFinishHandler() {
							@Override
							public void PlayFinished() {
								m_MediaPlayer = null;
								Util.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										StopPlayVoiceMessage(chatting_voice_anim, chatting_voice_play_anim_tv, icon_anim);
									}
								});
							}
						});
					}
				});
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Extension messages carry their extension type in FileLength, cast to int. Values that
	 * findByValue does not recognise, or that map to other types, inflate nothing.
	 */
	private void ExtensionCell()
	{
		ServiceExtenisonType type = ServiceExtenisonType.findByValue((int)m_ImMessage.FileLength);
		if(type != null)
		{
			switch(type)
			{
			case SendNavigation:
				ExtensionNavigationCell();
				break;
			case SendTemplateMessage:
				ExtensionTemplateCell();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Navigation message. All item titles are concatenated: a single navigation joins its items
	 * with no separator, giving "AB" for items A and B. With several navigations, every title is
	 * followed by two newlines, giving "A\n\nB\n\n". addClickablePart then makes parts of that
	 * text tappable.
	 */
	private void ExtensionNavigationCell()
	{
		if(!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()){
			m_Inflater.inflate(R.layout.chatting_item_from, this);
			refreshProgress();
		}else{
			m_Inflater.inflate(R.layout.chatting_item_to, this);
		}
		TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);

		//根据导航信息动态生成消息文内容
		NavigationInfo info = ImManage.DeSerializeObject(NavigationInfo.class, m_ImMessage.FileName);

		// Only a parsed NavigationInfo in a message whose MediaType_2 is Extension fills the
		// bubble; otherwise it stays empty.
		if(info != null && m_ImMessage.MediaType_2==MediaType.Extension) {
			//拿到消息实体中的信息，进行显示
			List<Navigation> navigations = info.getNavigations();
			String contentStr = "";
			if(navigations != null && navigations.size() > 0){
				for (int i = 0; i < navigations.size(); i++) {
					List<NavigationItem> items = navigations.get(i).getItems();
					
					if (items != null && items.size() > 0) {
						for (int j = 0; j < items.size(); j++) {
							if (navigations.size() == 1) {
								contentStr += items.get(j).getTitle();
							} else {
								//如果有多个导航信息，则每条信息都进行换行处理
								contentStr += items.get(j).getTitle() + "\n\n";
							}
						}
					}
				}
			}

			//添加消息点击事件
			chatting_content_itv.setMovementMethod(LinkMovementMethod.getInstance());
			
			chatting_content_itv.setText(addClickablePart(contentStr, navigations),TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * Template message. It is inflated only when the template and its navigations parse; otherwise
	 * the row is left empty. Each navigation adds its item titles followed by a newline, and the
	 * detail area opens template.url unless that is null.
	 */
	private void ExtensionTemplateCell() {

		final SendTemplateMessageRequest template = ImManage.DeSerializeObject(SendTemplateMessageRequest.class, m_ImMessage.FileName);
		if(template != null && template.navigations != null){
			m_Inflater.inflate(R.layout.reader_template_message, this);
			TextView tvTitle = (TextView) findViewById(R.id.reader_app_item_title_tv);
			tvTitle.setText(template.title);
			TextView tvDate = (TextView) findViewById(R.id.reader_app_item_date_tv);
			tvDate.setText(Util.DateTimeToString(m_ImMessage.SendTime));
			
			TextView chatting_template_content = (TextView) findViewById(R.id.chatting_template_content);
			String str = "";
			for (Navigation navigation : template.navigations) {
				for (NavigationItem navigationItem : navigation.Items) {
					str += navigationItem.getTitle();
				}
				str += "\n";
			}

			chatting_template_content.setMovementMethod(LinkMovementMethod.getInstance());
			chatting_template_content.setText(buildTextSpannable(str, template.navigations),TextView.BufferType.SPANNABLE);

			findViewById(R.id.read_app_item_detail).setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent =new Intent(Util.getContext(),WebViewActivity.class);
					if (template.url == null) {
						return;
					}
					intent.putExtra("url", template.url);
					Util.getContext().startActivity(intent);
				}
			});
		}
	}
	
	
	/**
	 * Returns null for empty text, which TextView shows as empty. Each item's span covers the
	 * first occurrence of its title, so duplicate titles all style and link that same first
	 * occurrence.
	 */
	private SpannableStringBuilder buildTextSpannable(String str, List<Navigation> navigations){
		if (TextUtils.isEmpty(str)) {
			return null;
		}

		if (navigations != null && navigations.size() > 0) {
			 SpannableStringBuilder ssb = new SpannableStringBuilder(str);
			 for (final Navigation nav : navigations) {
				for (final NavigationItem item : nav.Items) {
					final String title = item.getTitle();
					int startIndex = str.indexOf(title);
					
					ssb.setSpan(new ClickableSpan() {
						@Override
						public void onClick(View widget) {
							isExtension(item);
						}
						@Override
						public void updateDrawState(TextPaint ds) {
							super.updateDrawState(ds);
							if (item.useFormat) {
								// The colour is rebuilt from its red, green and blue parts only,
								// so 0x80FF0000 is drawn fully opaque as 0xFFFF0000. The size is
								// interpreted as dp.
								ds.setColor(Color.rgb(Color.red(item.color), Color.green(item.color), Color.blue(item.color)));
								ds.setTextSize(Util.getDipPx(item.size));
							}
							else
							{
								ds.setColor(Color.GRAY);
							}
							ds.setUnderlineText(false);
						}
					}, startIndex, startIndex + title.length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				}
			}
			 
			 return ssb;
		}
		return null;
	}
	
	/**
	 * With a single navigation, only items 1, 3 and 5 get spans, and tapping item 1 does nothing;
	 * for items q0 to q5, tapping q3 runs isExtension on q3. With several navigations the loop
	 * starts at index 1, so the first navigation gets no span and each later one links its first
	 * item's title.
	 */
	private SpannableStringBuilder addClickablePart(String str, final List<Navigation> navigations){
		if (str == null || str.length() <= 0) {
			return null;
		}
		
		 SpannableStringBuilder ssb = new SpannableStringBuilder(str);
		 
		if (navigations != null && navigations.size() > 0) {
			int flag = 1;//初始化标记
			if (navigations.size() == 1) {
				final List<NavigationItem> navigationItems = navigations.get(0).getItems();
				for (int j = 0; j < navigationItems.size(); j++) {
					if (j == 1 || j == 3 || j == 5) {
						final String name = navigationItems.get(j).getTitle();
						
						final int position = j;
						int i = str.indexOf(name);
						
						ssb.setSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								if (position == 1) {
									return;
								}
								NavigationItem item = navigationItems.get(position);
								isExtension(item);
							}
							@Override
							public void updateDrawState(TextPaint ds) {
								super.updateDrawState(ds);
								ds.setUnderlineText(false);
							}
							
						}, i, i + name.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}
				
				// The single-navigation case returns here, so the multi-navigation loop below runs
				// only when there are two or more navigations.
				return ssb;
			}
			
			//循环标记，设置可点击的位置，并为位置设置事件
			for (int j = flag; j < navigations.size(); j++) {
				final List<NavigationItem> navigationItems = navigations.get(j).getItems();
				String name = navigationItems.get(0).getTitle();
				
				final int position = j;
				int i = str.indexOf(name);
					
				ssb.setSpan(new ClickableSpan() {

					@Override
					public void onClick(View widget) {
						NavigationItem item = navigations.get(position).getItems().get(0);
						isExtension(item);
					}
					@Override
					public void updateDrawState(TextPaint ds) {
						super.updateDrawState(ds);
						ds.setUnderlineText(false);
					}
					
				}, i, i + name.length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			
			return ssb;
		}
		
		return null;
	}
	
	private void isExtension(NavigationItem item) {
		//判断nodeAction的格式
		if (item == null || TextUtils.isEmpty(item.getUrl())) {
			
			return;
		}

		final int RESULT_OPEN_QUEUE = 0;//排队
		final int RESULT_CANCEL_QUEUE = 1;//取消排队，退出队列
		final int RESULT_JUMP = 2;//导航
		final int RESULT_QUEUE_LIST = 3;//排队列表
		final int RESULT_AUTHORIZATION = 4;//授权
		final int RESULT_LEAVEWORD = 5;//留言
		
		int nodeActionResult = -1;	//node标识结果

		String nodeAction = item.getUrl();
		switch(nodeAction) {
			case "ecm://queue":
				nodeActionResult = RESULT_OPEN_QUEUE;
				break;
			case "ecm://cancel_queue":
				nodeActionResult = RESULT_CANCEL_QUEUE;
				break;
			case "ecm://navigation":
				nodeActionResult = RESULT_JUMP;
				break;
			case "ecm://list_queue":
				nodeActionResult = RESULT_QUEUE_LIST;
				break;
			case "ecm://auth":
				nodeActionResult = RESULT_AUTHORIZATION;
				break;
			case "ecm://leaveword":
				nodeActionResult = RESULT_LEAVEWORD;
				break;
			default:
				break;
		}
		
		switch (nodeActionResult) {
		case RESULT_OPEN_QUEUE:
			SendEventRequest(nodeAction + "|" + ClientConfigDao.getServiceCenter() + "|" + item.getLinkId());
			break;
		case RESULT_CANCEL_QUEUE:
			SendEventRequest(nodeAction + "|" + ClientConfigDao.getServiceCenter() + "|" + item.getLinkId());
			break;
		case RESULT_JUMP:
			SendEventRequest(nodeAction + "|" + ClientConfigDao.getServiceCenter() + "|" + item.getLinkId());
			break;
		case RESULT_QUEUE_LIST:
			SendEventRequest(nodeAction + "|" + ClientConfigDao.getServiceCenter());
			
			break;
		case RESULT_AUTHORIZATION:
			SendEventRequest(nodeAction + "|" + ClientConfigDao.getServiceCenter());
			// After sending the auth event, and only when no customer id is stored, each "url"
			// parameter opens in WebViewActivity. The openType, target and windowTitle keys are
			// recognised but have no effect.
			if(ClientConfigDao.getCustomerId().equals("")){
				List<KeyValue> keyValues = item.getParameters();
				if(keyValues != null && keyValues.size() > 0){
					for (KeyValue keyValue : keyValues) {
						String key = keyValue.getKey();
						final int OPENTYPE_EVENT = 0;//打开方式
						final int TARGET_EVENT = 1;//打开位置
						final int TITLE_EVENT = 2;//打开窗口的名称
						final int URL_EVENT = 3;//打开窗口的路径
						
						int keyValuesResult = -1;//key标识结果
						
						switch (key) {
						case "openType":
							keyValuesResult = OPENTYPE_EVENT;
							break;
						case "target":
							keyValuesResult = TARGET_EVENT;
							break;
						case "windowTitle":
							keyValuesResult = TITLE_EVENT;
							break;
						case "url":
							keyValuesResult = URL_EVENT;
							break;
						default:
							break;
						}
						
						switch (keyValuesResult) {
						case OPENTYPE_EVENT:
							
							break;
						case TARGET_EVENT:
							
							break;
						case TITLE_EVENT:
							
							break;
						case URL_EVENT:
							Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
							intent.putExtra("url", keyValue.getValue());
							Util.getContext().startActivity(intent);
							break;
						default:
							break;
						}
					}
				}
			}
			break;
		case RESULT_LEAVEWORD:
			// Builds the leave-word page URL from the stored service settings and this
			// conversation id, with action fixed to "Close" and source "android". String.format
			// inserts the values without URL encoding.
			String url = String.format("%s?eNo=%s&sessionId=%s&groupId=%s&action=%s&skillId=%s&source=android",
					ClientConfigDao.getLeavewordUrl(),//留言地址
					ClientConfigDao.getServiceOriginalEno(),//客户id
					m_ImMessage.ConversationId,//平台的会话id
					ClientConfigDao.getServiceGroupId(),//客户步骤id
					"Close",//动作
					ClientConfigDao.getServiceSkillId()//技能组id
					);
			Intent intent = new Intent(Util.getContext(), WebViewActivity.class);
			intent.putExtra("url", url);
			Util.getContext().startActivity(intent);
			
			break;
		default:
			Intent intent1 = new Intent(Util.getContext(), WebViewActivity.class);
			intent1.putExtra("url", nodeAction);
			Util.getContext().startActivity(intent1);
			break;
		}
	}

	/**
	 * Sends a CLICK event whose key is the action string, typed as a Service conversation from the
	 * logged-in contact. It is sent without a callback, so success and failure are not observed.
	 */
	private void SendEventRequest(String nodeAction) {
		SendEventRequest sendEventRequest = new SendEventRequest();
		
		sendEventRequest.setConversation(m_ImMessage.ConversationId);			//会话id
		
		final EventInfo eventInfo = new EventInfo();
		eventInfo.setEvent("CLICK");
		eventInfo.setEventKey(nodeAction);
		sendEventRequest.setEvent(eventInfo);
		
		sendEventRequest.setType(CType.Service);									//会话类型
		sendEventRequest.setSender(ClientConfigDao.LastLogonContactId.get());	//发送id
		sendEventRequest.setSendTime(Util.DateNowToString());							//发送时间
		
		ImManage.SerializeResult result = ImManage.Instance().SerializeRequest(MessageType.SendEvent, sendEventRequest, 0);
		ImManage.Instance().getServerSession().Send(result);
	}
	
	/**
	 * 文本功能
	 */
	private void TextCell() {

		if (!m_ImMessage.IsSend && m_ImMessage.Sender != ClientConfigDao.LastLogonContactId.get()) {
			m_Inflater.inflate(R.layout.chatting_item_from, this);
			refreshProgress();
		} else {
			m_Inflater.inflate(R.layout.chatting_item_to, this);
		}
		TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);

		//把表情动态添加到文字消息里面
		Html.ImageGetter imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String source) {
				// The img src holds the decimal drawable resource id written into the tag below.
				// The image is drawn at 20dp by 20dp.
				int id = Integer.parseInt(source);
				Drawable drawable = getResources().getDrawable(id);
				drawable.setBounds(0, 0, Util.getDipPx(20), Util.getDipPx(20));
				return drawable;
			}
		};

		if (m_ImMessage.Text != null && !m_ImMessage.Text.equals("") &&
				m_ImMessage.MediaType_2 == MediaType.Text) {	//收到的消息需要判断是否是文本信息
			// 文本消息
			String str = m_ImMessage.Text;
			for (int i = 0; i < str.length(); i++) {
				char c = str.charAt(i);
				if (c == '[') {
					// When no "]" follows, or the bracket text is not a known smiley, the "[" is
					// appended as a plain character and scanning continues after it.
					int end = str.indexOf("]", i);
					if (end != -1) {
						String faceText = str.substring(i, end + 1);
						int id = SmileyPanelView.GetSmileys(faceText);
						if (id != -1) {
							String text = "<img align='top' src='" + id + "'/>";
							Spanned span = Html.fromHtml(text, imageGetter, null);
							chatting_content_itv.append(span);
							i = end;
							continue;
						}
					}

				}
				chatting_content_itv.append(str.substring(i, i + 1));
			}
		} else {
			chatting_content_itv.setText(m_ImMessage.DisplayText());
		}
		View chatting_file_content = findViewById(R.id.chatting_file_content);
		
		chatting_file_content.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
				// Notification messages store the notification id in SenderName. It is parsed as
				// an integer, so a non-numeric value throws NumberFormatException here.
				if (m_ImMessage.Sender==Contact.SENDER_NOTIFY) {
					Notify notify=new Notify();
					notify.setId(Integer.parseInt(m_ImMessage.SenderName));
				    NotifyDetailView notifyDetailView=new NotifyDetailView(Util.getContext());
				    notifyDetailView.Create(notify);
					MessageListView.GetMessageNavigation().Push(notifyDetailView, notifyDetailView.getNotifyObj().getTitle());
				}
				
			}
		});
		chatting_file_content.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				MessageCellLongClick();
				return false;
			}
		});
	}

	
	private void HeadClickListener()
	{
		ImageView imageView = (ImageView) findViewById(R.id.chatting_avatar_iv);
		if (null == imageView)
			return;

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String account=ContactDao.getAccountByContactId(m_ImMessage.Sender);
				ServiceNumber serviceNumber=ServiceNumberDao.GetServiceNumberByServiceID(account);
				if (serviceNumber!=null) {
					ServiceNumberInfoView serviceNumberInfoView=new ServiceNumberInfoView(Util.getContext(),serviceNumber);
					m_MessageView.getController().Push(serviceNumberInfoView, serviceNumber.getServiceName());
				}else {
					IntentUtil.startContactDetailView(account);
				}
			}
		});
		if(m_MessageView.getConversation().ConversationType == CType.Single)
		{
			return;
		}
		imageView.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				callback.OnNamePressed(String.format("@%s ", m_ImMessage.SenderName));
				return true;
			}
		});
	}
	
	/**
	 * Voice row. The duration is computed asynchronously and posted to the UI thread as one
	 * decimal place, so 3.46 seconds shows 3.5". The static bubble routes taps through
	 * MessageCellClick, which handles download states first. The animated view calls
	 * VoiceCellClicked directly, so tapping it stops playback.
	 */
	private void VoiceMessageCell() {

		
		if (!m_ImMessage.IsSend && m_ImMessage.Sender != ClientConfigDao.LastLogonContactId.get()) {
			m_Inflater.inflate(R.layout.chatting_item_from_voice, this);
		} else {
			m_Inflater.inflate(R.layout.chatting_item_to_voice, this);
		}
		
		final TextView chatting_voice_play_anim_tv = (TextView) findViewById(R.id.chatting_voice_play_anim_tv);

		final TextView tvAnim = (TextView) findViewById(R.id.chatting_voice_anim);
		
		// 获取语音时长并显示
		FileUtility.GetVoiceLength(m_ImMessage.GetFilePath(), new FileUtility.IGetVoiceLengthCallback() {
			@Override
			public void onGetLength(final double length) {
				Util.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						TextView chatting_content_itv = (TextView) findViewById(R.id.chatting_content_itv);
						chatting_content_itv.setText(String.format("%.1f\"", length));
					}
				});				
			}
		});	
			
		if (!m_ImMessage.IsSend && m_ImMessage.Sender != ClientConfigDao.LastLogonContactId.get()) {
			Drawable drawable = Util.getContext().getResources().getDrawable(R.drawable.chatfrom_voice_playing);
			chatting_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
			chatting_voice_play_anim_tv.setBackgroundResource(R.drawable.chatfrom_bg);
			chatting_voice_play_anim_tv.setPadding(Util.getDipPx(5), 0, (int)getVoiceTextLeng(m_ImMessage.FileLength), 0);
		} else {
			 Drawable drawable = Util.getContext().getResources().getDrawable(R.drawable.chatto_voice_playing);
			chatting_voice_play_anim_tv.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null);
			chatting_voice_play_anim_tv.setBackgroundResource(R.drawable.chatto_bg);
			chatting_voice_play_anim_tv.setPadding((int)getVoiceTextLeng(m_ImMessage.FileLength), 0, Util.getDipPx(5), 0);

		}
		
		chatting_voice_play_anim_tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
			}
		});
		chatting_voice_play_anim_tv.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				// The state is set to Received in memory before the menu opens. The download-state
				// guard in MessageCellLongClick therefore never blocks the menu opened from this
				// bubble.
				m_ImMessage.State=MessageState.Received;
				MessageCellLongClick();
				return true;
			}
		});
		
		tvAnim.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				VoiceCellClicked();
			}
		});
		tvAnim.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				MessageCellLongClick();
				return true;
			}
		});
	}
	
	/**
	 * Updates progress views from FinishedLength and FileLength, truncating to a whole percent;
	 * 300 KB of 1200 KB gives 25 and the text "25%". A FileLength of 0 avoids division and shows
	 * 1. The bar is reset to 0 when it becomes visible, so an earlier value is not briefly shown.
	 */
	public void refreshProgress()
	{
		if(m_ImMessage.State==MessageState.Receiving){
			if(m_ImMessage.MediaType_2 == MediaType.File
					||m_ImMessage.MediaType_2 == MediaType.Picture
					||m_ImMessage.MediaType_2 == MediaType.Video){
				ProgressBar file_download_progress = (ProgressBar) findViewById(R.id.file_download_progress);
				if (file_download_progress != null) {
					if (file_download_progress.getVisibility() != View.VISIBLE) {
						file_download_progress.setProgress(0);
					}
					file_download_progress.setVisibility(View.VISIBLE);
					TextView chatting_content_state_info=  (TextView) findViewById(R.id.chatting_content_state_info);
					if(chatting_content_state_info!=null){
						chatting_content_state_info.setVisibility(View.VISIBLE);
						chatting_content_state_info.setText("0%");
					}
					
					if( this.m_ImMessage.FileLength > 0)
					{
						int percent = (int)((double)this.m_ImMessage.FinishedLength/this.m_ImMessage.FileLength*100.0);

						file_download_progress.setProgress(percent);
						if(chatting_content_state_info!=null){
							chatting_content_state_info.setText(String.format("%s%%", percent));
						}
					}
					else{
						file_download_progress.setProgress(1);
					}
				}
			}
		}
		else if(this.m_ImMessage.State==MessageState.SendingServer){
			// Outgoing pictures and videos draw their progress on the rounded image. Outgoing
			// files use the same bar and percentage text as downloads.
			if(m_ImMessage.MediaType_2 == MediaType.Picture
					||m_ImMessage.MediaType_2 == MediaType.Video){
				RoundedImageView chatting_content_iv = (RoundedImageView) findViewById(R.id.chatting_content_iv);
				if(chatting_content_iv != null)
				{
					chatting_content_iv.setVisibility(View.VISIBLE);
				
					if( this.m_ImMessage.FileLength > 0 )
					{
						int percent=(int)((double)this.m_ImMessage.FinishedLength/this.m_ImMessage.FileLength*100.0);
						chatting_content_iv.setProgress(percent);
					}
					else
						chatting_content_iv.setProgress(1);
				}
			}else{
				ProgressBar file_download_progress = (ProgressBar) findViewById(R.id.file_download_progress);
				if(file_download_progress!=null){
						if (file_download_progress.getVisibility() != View.VISIBLE) {
							file_download_progress.setProgress(0);
						}
						file_download_progress.setVisibility(View.VISIBLE);
						
						TextView chatting_content_state_info=  (TextView) findViewById(R.id.chatting_content_state_info);
						if(chatting_content_state_info!=null){
							chatting_content_state_info.setVisibility(View.VISIBLE);
							chatting_content_state_info.setText("0%");
						}
					
						if( this.m_ImMessage.FileLength > 0)
						{
							int percent = (int)((double)this.m_ImMessage.FinishedLength/this.m_ImMessage.FileLength*100.0);
							file_download_progress.setProgress(percent);

							if(chatting_content_state_info!=null){
								chatting_content_state_info.setText(String.format("%s%%", percent));
							}
							
						}
						else{
							file_download_progress.setProgress(1);
						}
				}
			}
		}
		else{
			// Any state other than receiving or sending hides the bar.
			ProgressBar file_download_progress = (ProgressBar) findViewById(R.id.file_download_progress);
			if (file_download_progress != null) {
				if (file_download_progress.getVisibility() != View.GONE) {
					file_download_progress.setVisibility(View.GONE);
				}
			}
			
		}
	}
	//根据语音长度计算气泡内边距（当前统一返回32dp）
	private double getVoiceTextLeng(long length){
		double size=length/1944;  //语音时长表示
		double desiredWidth;
		desiredWidth=Util.getDipPx(32);//A区
		if(2<size&&size<=10){
			desiredWidth=Util.getDipPx(10)*(size-2)+Util.getDipPx(32);//B区
		}else if(10<size&&size<=60){
			desiredWidth=Util.getDipPx(10)*10+Util.getDipPx(0.5F)*(size-10)+Util.getDipPx(32);//C区
			if (desiredWidth > Util.getDipPx(270)) {
				desiredWidth=Util.getDipPx(270);
			}
		}
		desiredWidth=Util.getDipPx(32);
        return desiredWidth;
	}
	/**
	 * Sets the state views for both directions. Sent rows cover the resend icon, the sending
	 * spinner, continue and stop buttons for media, and the sent label for files. Received rows
	 * cover the read icon, the received or header-received label, and continue and stop buttons
	 * that fetch or abort the download for video, file and picture rows.
	 */
	public void UpdateMessageState()
	{
	    if(m_ImMessage.IsSend)
	    {
	    	ImageView chatting_state_iv_icon = (ImageView) findViewById(R.id.chatting_state_iv_icon);
	    	if (chatting_state_iv_icon != null)
	    	{
	    		// The tappable resend icon is shown only for failed text and voice messages. Media
	    		// rows use the continue button instead.
	    		if (m_ImMessage.State == MessageState.SendFailed
						&& (m_ImMessage.MediaType_2 == MediaType.Text
						|| m_ImMessage.MediaType_2 == MediaType.VoiceMessage)) {

	    			chatting_state_iv_icon.setBackgroundResource(R.drawable.msg_state_failed_resend);
	    			chatting_state_iv_icon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							final Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
		        	        LayoutInflater inflater = LayoutInflater.from(Util.getContext());
		        	        View dialogNoTitle = inflater.inflate(R.layout.dialog_message_select, null);
			        		
		        	        TextView dialogTitle = (TextView) dialogNoTitle.findViewById(R.id.dialog_title);
		        	        TextView dialogMessage = (TextView) dialogNoTitle.findViewById(R.id.dialog_message);
		        	        Button dialogSave = (Button) dialogNoTitle.findViewById(R.id.dialog_save);
		        	        Button dialogCancel = (Button) dialogNoTitle.findViewById(R.id.dialog_cancel);
		        	        		        

				        	dialog.setCanceledOnTouchOutside(true);
						    dialog.setContentView(dialogNoTitle);
						    
						    dialogTitle.setText("重发");
						    dialogMessage.setText("确认重发该消息？");
						    
						    dialogSave.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									// Confirming writes the state back to the database and resends
									// to every participant of the conversation.
									ImMessageDao.SetMessageState(m_ImMessage.Mid, m_ImMessage.State);
									m_MessageView.getConversation().SendMessage(m_ImMessage, m_MessageView.getConversation().GetParticipants());
									dialog.dismiss();
								}
							});
						    
						    dialogCancel.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									dialog.dismiss();
								}
							});
						    
						    dialog.show();
		        	        
						}
					});
	    			chatting_state_iv_icon.setVisibility(View.VISIBLE);
	    		}else {
	    			chatting_state_iv_icon.setVisibility(View.GONE);
				}
	    	}
                
    		ProgressBar chatting_progress_sending = (ProgressBar) findViewById(R.id.chatting_progress_sending);
            if (chatting_progress_sending != null)
            {
            	// File rows show their own progress bar, so the spinner appears only for other
            	// types while sending.
            	if(this.m_ImMessage.State==MessageState.SendingServer &&
            			this.m_ImMessage.DisplayMediaType() != MediaType.File)
            	{

					chatting_progress_sending.setVisibility(View.VISIBLE);
                }
                else
                {
					chatting_progress_sending.setVisibility(View.GONE);
                }
            }
            if(m_ImMessage.MediaType_2 == MediaType.Picture ||
    				m_ImMessage.MediaType_2 == MediaType.Video)
    		{
    			if(this.m_ImMessage.MediaType_2 == MediaType.Video
    					&& this.m_ImMessage.State == MessageState.SendingServer){
    				TextView chatting_video_icon_iv = (TextView) findViewById(R.id.chatting_video_icon_iv);
    	            if (chatting_video_icon_iv != null)
    	            {
    					if(chatting_video_icon_iv.getVisibility() == View.VISIBLE){
    						chatting_video_icon_iv.setVisibility(View.GONE);
						}

    	            }
    			}
    			
				RoundedImageView chatting_content_iv = (RoundedImageView) findViewById(R.id.chatting_content_iv);
                if(this.m_ImMessage.State==MessageState.SendingServer){
                    chatting_content_iv.setVisibility(View.VISIBLE);
                }
                else{
                    chatting_content_iv.setVisibility(View.GONE);
                }
	            
	            refreshProgress();
	            ImageView chatting_continue_btn = (ImageView) findViewById(R.id.chatting_continue_btn);
            	if(this.m_ImMessage.State==MessageState.SendFailed){
					chatting_continue_btn.setVisibility(View.VISIBLE);
                }
                else{
					chatting_continue_btn.setVisibility(View.GONE);
                }
            	chatting_continue_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
						// Double taps are ignored. Init rebuilds the row, which re-runs Refresh,
						// before the message is sent again.
						if (Util.IsFastDoubleClick()) {
							return;
						}
                    	Init(m_ImMessage, m_NeedDisplayTime, m_MessageView);
                    	invalidate();
                    	m_MessageView.getConversation().SendMessage(m_ImMessage);
                    }
                });
                
                // Stop is visible only while uploading and aborts the send through the
                // conversation.
                ImageView chatting_stop_btn = (ImageView) findViewById(R.id.chatting_stop_btn);
				chatting_stop_btn.setVisibility(this.m_ImMessage.State == MessageState.SendingServer
						? View.VISIBLE : View.GONE);
				chatting_stop_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (Util.IsFastDoubleClick()) {
							return;
						}
						m_MessageView.getConversation().StopSendMessage(m_ImMessage);
					}
				});
    		}
    		else if(m_ImMessage.MediaType_2 == MediaType.File)
    		{
    			refreshProgress();
    			ImageView chatting_continue_btn = (ImageView) findViewById(R.id.chatting_continue_btn);
				chatting_continue_btn.setVisibility(this.m_ImMessage.State == MessageState.SendFailed
						? View.VISIBLE : View.GONE);
             	chatting_continue_btn.setOnClickListener(new OnClickListener() {
                	
            		@Override
					public void onClick(View v) {
						Init(m_ImMessage, m_NeedDisplayTime, m_MessageView);
						if (Util.IsFastDoubleClick()) {
							return;
						}
						invalidate();
						m_MessageView.getConversation().SendMessage(m_ImMessage);
					}
                });
                ImageView chatting_stop_btn = (ImageView) findViewById(R.id.chatting_stop_btn);
				chatting_stop_btn.setVisibility(this.m_ImMessage.State == MessageState.SendingServer
						? View.VISIBLE : View.GONE);
				chatting_stop_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_MessageView.getConversation().StopSendMessage(m_ImMessage);
					}
				});
                // This lookup has no null check, so the outgoing file layout must contain the
                // state text view. The "sent" label shows only in the Sended state.
                TextView chatting_content_state_info=  (TextView) findViewById(R.id.chatting_content_state_info);
                
                chatting_content_state_info.setVisibility(View.GONE);
                if(this.m_ImMessage.State==MessageState.Sended){
                    chatting_content_state_info.setVisibility(View.VISIBLE);
                    chatting_content_state_info.setText(getResources().getString(R.string.message_cell_view_file_sended));
                }
    		}
	    }
	    else
	    {
	    	ImageView chatting_state_iv = (ImageView) findViewById(R.id.chatting_state_iv);
	    	if (chatting_state_iv != null)
	    	{
	    		// The received icon shows for Received and HeaderReceived, so it disappears once
	    		// the message is marked read.
	    		if(m_ImMessage.State==MessageState.Received || m_ImMessage.State==MessageState.HeaderReceived)
	    		{
	    			chatting_state_iv.setVisibility(View.VISIBLE);
                }
                else
                {
                	chatting_state_iv.setVisibility(View.GONE);
                }
	    	}

            TextView chatting_content_state_info=  (TextView) findViewById(R.id.chatting_content_state_info);
            if (chatting_content_state_info != null)
            {
            	chatting_content_state_info.setVisibility(View.GONE);
            	if(m_ImMessage.State==MessageState.Received || m_ImMessage.State==MessageState.ReceiveReaded)
            	{
            		chatting_content_state_info.setVisibility(View.VISIBLE);
                    chatting_content_state_info.setText(getResources().getString(R.string.message_cell_view_file_received));
                }
                else if(m_ImMessage.State==MessageState.HeaderReceived){

					chatting_content_state_info.setVisibility(View.VISIBLE);
                    chatting_content_state_info.setText(getResources().getString(R.string.message_cell_view_file_header_received));
                }
            }
	    	
	    	if(m_ImMessage.MediaType_2 == MediaType.Video){
    			ShowFileTypeIcon();
    			if(this.m_ImMessage.State ==  MessageState.Receiving){
					TextView chatting_video_icon_iv = (TextView) findViewById(R.id.chatting_video_icon_iv);
    	            if (chatting_video_icon_iv != null)
    	            {
						if (chatting_video_icon_iv.getVisibility() == View.VISIBLE) {
							chatting_video_icon_iv.setVisibility(View.GONE);
						}
					}
				}	
    			
			    refreshProgress();
			    ImageView chatting_continue_btn = (ImageView) findViewById(R.id.chatting_continue_btn);
				// The retry button shows only after a failed download. It rebuilds the row and
				// requests the file again for the conversation's participants.
				chatting_continue_btn.setVisibility(this.m_ImMessage.State == MessageState.ReceivedFailed
						? View.VISIBLE : View.GONE);
             	chatting_continue_btn.setOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						if (Util.IsFastDoubleClick()) {
							return;
						}
						Init(m_ImMessage, m_NeedDisplayTime, m_MessageView);
						invalidate();
						ImManage.Instance().getServerSession().GetFile(m_ImMessage, m_MessageView.getParticipants(), GetFileType.Conversation);
					}
				});
                
                ImageView chatting_stop_btn = (ImageView) findViewById(R.id.chatting_stop_btn);
				chatting_stop_btn.setVisibility(this.m_ImMessage.State == MessageState.Receiving
						? View.VISIBLE : View.GONE);
				chatting_stop_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Stop appears only while receiving and aborts the download through the
						// conversation.
						m_MessageView.getConversation().StopReceivedMessage(m_ImMessage);
					}
				});
    			
            }
	    	else if(m_ImMessage.MediaType_2 == MediaType.File
    				|| m_ImMessage.MediaType_2 == MediaType.Picture){
    			ShowFileTypeIcon();
    			
    			refreshProgress();
			    ImageView chatting_continue_btn = (ImageView) findViewById(R.id.chatting_continue_btn);
				chatting_continue_btn.setVisibility(this.m_ImMessage.State == MessageState.ReceivedFailed
						? View.VISIBLE : View.GONE);
             	chatting_continue_btn.setOnClickListener(new OnClickListener() {
                    @Override
					public void onClick(View v) {
						if (Util.IsFastDoubleClick()) {
							return;
						}
						Init(m_ImMessage, m_NeedDisplayTime, m_MessageView);
                        invalidate();
                        ImManage.Instance().getServerSession().GetFile(m_ImMessage, m_MessageView.getParticipants(), GetFileType.Conversation);
                    }
                });
                
                ImageView chatting_stop_btn = (ImageView) findViewById(R.id.chatting_stop_btn);
				chatting_stop_btn.setVisibility(this.m_ImMessage.State == MessageState.Receiving
						? View.VISIBLE : View.GONE);
				chatting_stop_btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						m_MessageView.getConversation().StopReceivedMessage(m_ImMessage);
					}
				});
    		}
	    }
	}

    /**
     * Video thumbnail. It is extracted asynchronously at 84 by 130 dp and applied on the UI
     * thread; a null bitmap falls back to the generic video icon.
     */
    private void VideoCell()
    {
  		if (!m_ImMessage.IsSend && m_ImMessage.Sender != ClientConfigDao.LastLogonContactId.get()) {
            m_Inflater.inflate(R.layout.chatting_item_from_video, this);
        } else {
            m_Inflater.inflate(R.layout.chatting_item_to_video, this);
        }
  		final RoundedImageView imageView = (RoundedImageView) findViewById(R.id.chatting_content_iv);
		FileUtility.ExtractThumbMessageView(m_ImMessage.GetFilePath(), true, Util.getDipPx(84),
				Util.getDipPx(130), new FileUtility.IBitmapCallback() {
					@Override
					public void getBitmap(final Bitmap thumNail) {
						Util.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (null != thumNail) {
									imageView.setImageBitmap(thumNail);
								} else {
									imageView.setImageResource(R.drawable.mfile_file_video);
								}

							}
						});
					}
				});
  		imageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
			}
		});
		imageView.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				MessageCellLongClick();
				return false;
			}
		});
    }
    
    /**
     * Shared tap handler. Double taps are ignored, and taps while receiving are dropped. A
     * header-only message downloads immediately when under 512 * 1024 bytes, so 300 KB starts at
     * once and 2 MB asks first. Media whose local file is missing offer a re-download. The
     * type-specific action then runs, and a received message is marked read.
     */
    private void MessageCellClick()
    {
		if (Util.IsFastDoubleClick()) {
			return;
		}
    	if(m_ImMessage.State == MessageState.Receiving)
    	{
        	return;
        }
        else if(m_ImMessage.State == MessageState.HeaderReceived)
        {
        	if(ImService.getInstance()!=null){
        		ImService.getInstance().UpdateStatus();	
        	}
            //小于512KB直接下载，否则提示是否下载
        	if (m_ImMessage.FileLength < 512 * 1024) {
        		ImManage.Instance().getServerSession().GetFile(m_ImMessage, m_MessageView.getParticipants(), GetFileType.Conversation);
        		return;
        	}
        	Util.Alert(String.format("文件大小为%s，是否下载", Util.GetSizeString(m_ImMessage.FileLength)), "文件下载", new Util.FinishDelegate() {
				@Override
				public void OnFinish(Util.FinishResult rtResult) {
					if(rtResult == Util.FinishResult.YES)
					{
						ImManage.Instance().getServerSession().GetFile(m_ImMessage, m_MessageView.getParticipants(), GetFileType.Conversation);
					}
				}
			});
            
        	return;
        }	

        switch(m_ImMessage.DisplayMediaType()){
	        case Picture:
	        case Video:
	        case File:
	        	if(FileUtility.FileSize(m_ImMessage.GetFilePath())==-1){
	        			Util.Alert("本地文件不存在，是否重新下载", "文件下载", new Util.FinishDelegate() {
							@Override
							public void OnFinish(Util.FinishResult rtResult) {
								if(rtResult == Util.FinishResult.YES)	//改为服务器下载时的状态，重新下载
								{
									// Before re-downloading, the state goes back to HeaderReceived
									// in memory and in the database, so the progress and state
									// views treat it as a fresh download.
									m_ImMessage.State=MessageState.HeaderReceived;
									ImMessageDao.SetMessageState(m_ImMessage.Mid, m_ImMessage.State);
  	        		        		ImManage.Instance().getServerSession().GetFile(m_ImMessage, m_MessageView.getParticipants(), GetFileType.Conversation);
	        				}
	        			}
	        		});
		        return;
	        }
	        break;
	        default:
	        	break;
        }
        
        switch(m_ImMessage.DisplayMediaType()){

        case Text:
        	TextCellClick();
    		break;

    	case VoiceMessage:
    		VoiceCellClicked();
    		break;

    	case Picture:
			Intent intent = new Intent(Util.getActiveActivity(),
					PhotoAlbumActivity.class);
			intent.putExtra("conversation",
					m_ImMessage.ConversationId);
			intent.putExtra("mid", m_ImMessage.Mid);
			Util.getActiveActivity().startActivity(intent);
    		break;

    	case Video:
    		Util.ViewFile(m_ImMessage.GetFilePath(), m_ImMessage.FileName, m_ImMessage.MediaType_2, null);
    		break;

    	case File:
    		Util.ViewFile(m_ImMessage.GetFilePath(), m_ImMessage.FileName, m_ImMessage.MediaType_2, m_ImMessage.FileExt);
    		break;

    	case SharePlay:
    		// A null parse reports the message as expired. The sender re-shares the original file
    		// and sends the callback's result as a new message; a receiver joins the shared play.
    		final SharePlayInfo iknowInfo= ImManage.DeSerializeObject(SharePlayInfo.class, m_ImMessage.GetFilePath());
    		if (iknowInfo == null) {
    			Util.Alert("该消息已失效！", "");
    			return;
			}
    		if (m_ImMessage.IsSend) {
    			WpsUtil.ShowSharePlay(iknowInfo.fileName, new WpsUtil.SharePlayCallback() {
    				@Override
    				public void OnPlayResult(int type, String url, String accessCode, String fileName) {
    					SharePlayInfo iknowInfo=new SharePlayInfo(url, accessCode, Util.lastPathComponent(fileName));
    					m_MessageView.getConversation().SendFile(ImManage.SerializeObject(iknowInfo), MediaType.SharePlay);
    				}
    			});
			}else {
				WpsUtil.JoinSharePlay(iknowInfo);
				
			}
    		break;
    		
    	case VideoConference:
    		videoConferenceCellClicked();
    		break;
    		
    	default:
    		break;
    	}
        
        // Only unread received messages are persisted as read. The state views are then refreshed
        // so the unread icon disappears.
        if(!m_ImMessage.IsSend && m_ImMessage.State == MessageState.Received)
        {
	    	if(ImService.getInstance()!=null){
	    		ImService.getInstance().UpdateStatus();	
	    	}
	    	
        	m_ImMessage.State = MessageState.ReceiveReaded;     	   		 
   		 	ImMessageDao.SetMessageState(m_ImMessage.Mid, m_ImMessage.State);
	    	UpdateMessageState();
        }
    }
    
    /**
     * Opens the web addresses found in the message text. Text with none does nothing, a single
     * address opens directly, and several are offered in a list dialog that opens the chosen one.
     */
    private void TextCellClick()
    {
    	final List<String> urls = Util.getWebsitesWithString(m_ImMessage.Text);
    	
    	if(urls == null || urls.size() == 0) {
			return;
    	}
    	
    	if(urls.size() == 1)
    	{
    		Intent intent =new Intent(Util.getContext(),WebViewActivity.class);
			intent.putExtra("url", urls.get(0));
			Util.getContext().startActivity(intent);
    	}
    	else
    	{
    		AlertDialog.Builder builder = new AlertDialog.Builder(Util.getContext());
    		ArrayAdapter<String> adapter = new ArrayAdapter<String>(Util.getContext(), R.layout.dialog_textview_blank, R.id.url_item, urls);
    		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {					
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent =new Intent(Util.getContext(),WebViewActivity.class);
					intent.putExtra("url", urls.get(which));
					Util.getContext().startActivity(intent);
				}
			});												
    		AlertDialog dlg = builder.create();
			dlg.show();
    	}
    }
    
   
    /**
     * Re-parses the call record and starts a new call of the same kind, video or voice, in this
     * conversation. A record that fails to parse does nothing.
     */
    private void videoConferenceCellClicked(){
        VideoConferenceInfo information=ImManage.DeSerializeObject(VideoConferenceInfo.class, m_ImMessage.FileName);
		if(information!=null){
			if(information.isIsVideo()){
				createVideoChat(true);
			}else{
				createVideoChat(false);
			} 
		}
        
    }
    //通过反射调用视频会议模块发起通话
    private void createVideoChat(boolean isVideo) {
		try {
			Reflection.instance().invokeStaticMethod(
					"cn.rennevex.im.VideoChatWay",
					"CreateVideoChat",
					new Object[] { (isVideo? "1":"0"),
							m_ImMessage.ConversationId },
					new Class[] { String.class, String.class });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//通过反射调用视频会议模块加入会议
	public void joinVideoMeeting(String url, boolean isAppandAnalytics) {
		try {
			Reflection.instance().invokeStaticMethod(
					"cn.rennevex.im.VideoChatWay",
					"joinVideoChat",
					new Object[] { url,
							(isAppandAnalytics? "1":"0"),
							m_ImMessage.ConversationId },
					new Class[] { String.class, String.class, String.class });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    /**
     * Picture thumbnail, extracted asynchronously at 110 by 130 dp. On success the image view is
     * resized to the bitmap's pixel size, which relies on the layout's parent being a FrameLayout
     * for the cast. A null bitmap shows the generic image icon.
     */
    private void PictureCell()
    {		
    	if (!m_ImMessage.IsSend&&m_ImMessage.Sender!=ClientConfigDao.LastLogonContactId.get()) {
	           m_Inflater.inflate(R.layout.chatting_item_from_picture, this);
	       } else {
	           m_Inflater.inflate(R.layout.chatting_item_to_picture, this);
	       }
		final RoundedImageView chatting_content_iv = (RoundedImageView) findViewById(R.id.chatting_content_iv);
		FileUtility.ExtractThumbMessageView(m_ImMessage.GetFilePath(), false,
				Util.getDipPx(110), Util.getDipPx(130), new FileUtility.IBitmapCallback() {
					@Override
					public void getBitmap(final Bitmap thumNail) {
						Util.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (null == thumNail) {
									chatting_content_iv.setImageResource(R.drawable.mfile_file_jpg);
								} else {
									FrameLayout.LayoutParams layoutParam = (FrameLayout.LayoutParams) chatting_content_iv.getLayoutParams();
									layoutParam.width = thumNail.getWidth();
									layoutParam.height = thumNail.getHeight();
									chatting_content_iv.setLayoutParams(layoutParam);
									chatting_content_iv.setImageBitmap(thumNail);
								}

							}

						});
					}
				});		
		chatting_content_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				MessageCellClick();
				
			}
		});
		chatting_content_iv.setOnLongClickListener(new OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				MessageCellLongClick();
				return true;
			}
		});
    }
    
    
    
    /**
     * Shared long-press handler. It returns early when the conversation has no id, and for the
     * user's own messages while downloading or after a failed download. The menu is chosen by
     * MediaType ordinal, so reordering that enum's constants changes which menu each type gets.
     */
    private void MessageCellLongClick()
    {
        if(m_MessageView.getConversation().Id==null)
    	{
        	return;
    	}
        if((m_ImMessage.State == MessageState.HeaderReceived ||
        		m_ImMessage.State == MessageState.Receiving ||
        		m_ImMessage.State == MessageState.ReceivedFailed) &&
        		(m_ImMessage.IsSend ||m_ImMessage.Sender==ClientConfigDao.LastLogonContactId.get()))
        {
        	return;
        }
        m_MessageView.resetEkBar();
        Log.e("event","messagecell OnLongClickListener.");
        Dialog dialog = new Dialog(Util.getContext(), R.style.dialog_no_title);
        // 按消息原始媒体类型的序号选择长按菜单
        switch(m_ImMessage.MediaType_2.ordinal()){
        	case 0: //文本
				dialog = TextLongClick(dialog);
				break;
        	case 1: //图片
        	  dialog= PictureLongClick(dialog);
        	  break;
			case 2://语音
				dialog = VoiceLongClick(dialog);
				break;
			case 3://视频
				dialog=VideoLongClick(dialog);
				break;
			case 5://文件
				dialog=FileLongClick(dialog);
				break;
			case 6:
			case 7:
			case 8:
			case 10:
			case 11:
			case 12:
			case 21:
				dialog=DefaultLongClick(dialog);
				break;
			default:
				break;
			}
        if(dialog!=null)
        {
        	dialog.show();
        }	
    }
    /**
     * Fallback menu with forward, delete and more, used for the media types grouped in the last
     * case of the ordinal switch.
     */
    private Dialog DefaultLongClick(final Dialog dialog){
        LayoutInflater inflater = LayoutInflater.from(Util.getContext());
        View dialogNoTitle = inflater.inflate(R.layout.dialog_message_cellview, null);
        ListView listView = (ListView) dialogNoTitle.findViewById(R.id.lv_message_celview);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setContentView(dialogNoTitle);
        final List<String> list=new ArrayList<>();
        list.add("转发");
       
        list.add("删除");
        list.add("更多");
        Adapter adapter = new DialogAdapter(getContext(), list);
        listView.setAdapter((ListAdapter) adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String item = list.get(position);
                switch (item) {
                case "删除":
                	ImMessageDao.RemoveMessage(m_ImMessage);
    				m_MessageView.ShowDbMessages();
    				break;
    			case "转发":
    				m_MessageView.ForwardShare(m_ImMessage);
    				break;
    			case "更多":
    				m_MessageView.ShowMoreFunctionsView(m_ImMessage);
    				break;
    			default:
    				break;
                }
                dialog.dismiss();
            }
        });
        return dialog;
    }
    
    /**
     * Saves the attachment to the network disk. When the disk session is not logged on, Logon is
     * started first and the save request is issued right after. The message id, name, MD5,
     * extension, length and current time are passed. The callback toasts success or failure.
     */
    private void saveFileToDisk(final ImMessage message) {
		if (!DiskSessionManage.Instance().isLogon()) {
			DiskUtil.Logon();
		}
		DiskServerHelper.getInstance().saveFileToDisk(
				message.Mid, message.FileName, ByteBuffer.wrap(message.Md5),
				message.FileExt, message.FileLength,
				DiskUtil.getLongSecondTime(),
				new DiskServerSession.ISendCallback() {
					@Override
					public void SendFinished(ResponseType type, Object result) {
						if (type == ResponseType.Success) {
							DialogUtil.toastMsg("保存成功");
						} else {
							DialogUtil.toastMsg("保存失败");
						}
					}
				});
	}
    
	public  interface IMessageCellCallback
	{
		public void OnNamePressed( String text);
	}


}
