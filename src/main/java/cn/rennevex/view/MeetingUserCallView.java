/*
 * Shows a one-to-one call screen for the first participant of a conference call. On construction
 * it either dials that participant or shows answer controls for an incoming call. Softphone status
 * events arrive through EvtCallStatus, which stores the call and starts a half-second elapsed-time
 * loop on the first event. On disconnect it records the call in the conversation and closes the
 * view after 1.5 seconds. The button handlers, the time loop and BeforePop share m_CallState and
 * m_Participant.CallId, and BeforePop refuses to close while a call id is set.
 */
package cn.rennevex.view;

import android.app.KeyguardManager;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.vp.CallStatus;
import cn.rennevex.vp.CallType;
import cn.rennevex.vp.RealCallInfo;
import cn.rennevex.vp.SoftPhone;
import cn.rennevex.vp.SoftPhoneEventHandler;

public class MeetingUserCallView extends NavigationView implements SoftPhoneEventHandler.IEvtCallStatus
{

	/**
	 * Keypad popup opened by the dial button; its key presses are sent as DTMF tones on the
	 * participant's call.
	 */
	PopupWindow m_PopupWindow;
	/**
	 * The participant this screen calls or answers. Its CallId is -1 when no call is reserved or
	 * live, which is the value BeforePop tests. The add button swaps in a fresh participant with
	 * CallId -1 so that the view can be popped.
	 */
	private CallParticipant m_Participant;
	ConferenceCall m_Conversation;
	boolean m_IsMakeCall;
	/**
	 * Null until the first status event arrives, and cleared again on Disconnected. While it is
	 * null, the buttons fall back to the reserved participant call id or to a plain pop.
	 */
	RealCallInfo m_Call;
	/**
	 * 0 before any status event, 1 while the elapsed-time loop runs, and 2 once the call has ended
	 * or been handed to the conference room. The loop reposts itself only in state 1.
	 */
	int m_CallState;
	boolean m_IsSpeakerOn;
	/**
	 * Both locks are set only by CheckScreenLock when the screen was off, and both are undone in
	 * BeforePop.
	 */
	KeyguardManager.KeyguardLock keyLock;
	PowerManager.WakeLock wakeLock;
	/**
	 * Bound to the looper of the thread that constructs the view; the time loop and the delayed
	 * close run there.
	 */
	Handler handler=new Handler();
	TextView m_TextTime;
	View m_UserDetailLayout;
	/**
	 * Title last passed to UpdateTitle, reused as the title of the conference room pushed by the
	 * add button.
	 */
	String userCallViewTitle="";

	public MeetingUserCallView(Context context,ConferenceCall conversation,boolean isMakeCall,RealCallInfo call) {
		super(context);		
		m_Conversation=conversation;
		m_Participant=m_Conversation.GetParticipants().get(0);
		m_IsMakeCall=isMakeCall;
		m_Call=call;
		Init();
	}

	private void Init(){
		m_UserDetailLayout= Inflate(R.layout.meeting_user_call);
		addView(m_UserDetailLayout);
		m_TextTime=(TextView)findViewById(R.id.textView_meeting_user_call_onTime);
		// Runs before the buttons are wired; for an outgoing call this already starts dialing.
		ResolveCallType();
		ImageButton btnAdd=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_call_add);
		btnAdd.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				NavigationController controller=getController();
				// A participant whose CallId is -1 makes BeforePop accept the Pop below; the
				// original participant stays reachable through m_Conversation.
				m_Participant=new CallParticipant();
				m_Participant.CallId=-1;
				Pop();
				// This view is closed, so its call time loop stops.
				m_CallState=2;
				// With no conference room yet, a new room is pushed. The live call, if any, is
				// rerouted to it and its current status is replayed, so the room starts in the
				// same state.
				if(ConferenceRoomView.GetInstance()==null){
					ConferenceRoomView view=new ConferenceRoomView(Util.getContext(), m_Conversation);
					controller.Push(view, userCallViewTitle);
					if(m_Call!=null){
						SoftPhoneEventHandler.Instance().SetCallView(m_Call.CallId, view);
						view.EvtCallStatus(m_Call);
					}
				}else{
					//已经存在会议了，直接将当前通话添加到会议中
					ConferenceRoomView.GetInstance().Add(m_Conversation.GetParticipants().get(0), true);
				}
			}			
		});
		ImageButton btnHangup=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_call);
		btnHangup.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {				
				if(m_Call!=null){
					SoftPhone.Instance().ClearCall(m_Call.CallId, "");
					Util.StopPhoneRing();
				}else if(m_Participant.CallId!=-1){
					// Dialing but no status event yet: clear the reserved call id; the
					// Disconnected event then closes the view.
					SoftPhone.Instance().ClearCall(m_Participant.CallId, "");
					Util.StopPhoneRing();
				}else{
					Pop();
				}
			}		
		});
		ImageButton btnAnswer=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_call_answer);
		btnAnswer.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Only an incoming call can be answered. The layouts switch from answer buttons to
				// in-call buttons straight away rather than waiting for the Confirmed event.
				if(m_Call!=null&&m_Call.Status==CallStatus.Incoming){
					Util.StopPhoneRing();
					SoftPhone.Instance().AnswerCall(m_Call.CallId);
					LinearLayout llOnline=(LinearLayout)MeetingUserCallView.this.findViewById(R.id.layout_meeting_user_call_online);
					LinearLayout llAnswer=(LinearLayout)MeetingUserCallView.this.findViewById(R.id.layout_meeting_user_call_answer);
					llAnswer.setVisibility(View.GONE);
					llOnline.setVisibility(View.VISIBLE);				
				}				
			}		
		});
		// Button on the answer layout: with a known call it clears that call, otherwise the screen
		// simply closes.
		ImageButton btnOff=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_call_off);
		btnOff.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if(m_Call!=null){
					SoftPhone.Instance().ClearCall(m_Call.CallId, "");
					Util.StopPhoneRing();
				}else{
					Pop();
				}
			}		
		});
		ImageButton btnDial=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_call_dial);
		btnDial.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				m_PopupWindow.showAtLocation(m_UserDetailLayout, Gravity.BOTTOM, 0, 0);
				m_PopupWindow.setOutsideTouchable(true);
				m_PopupWindow.update();
			}		
		});
		ImageButton btnVol=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_vol);
		btnVol.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				SetSpeakerOn(!IsSpeakerOn());
			}		
		});
		ImageButton btnMic=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_mic);
		btnMic.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ImageButton btnMic=(ImageButton)v;
				// An input level of 0 means the microphone is muted. The button toggles between 0
				// and 100 and swaps its icon to match.
				if(SoftPhone.Instance().getInputLevel()==0){
					SoftPhone.Instance().setInputLevel(100);
					btnMic.setImageResource(R.drawable.btn_meeting_user_mic_on);
				}else{
					SoftPhone.Instance().setInputLevel(0);
					btnMic.setImageResource(R.drawable.btn_meeting_user_mic_off);
				}

			}		
		});
		// The screen starts with the speaker off, which also sets the device audio route through
		// Util.
		SetSpeakerOn(false);
		final DialView dialView=new DialView(Util.getContext(),true,new DialView.IDialCallback(){

			@Override
			public void OnKeyPressed(String key) {
				// Tones are sent only while a call id is reserved or live.
				if(m_Participant.CallId!=-1)
					SoftPhone.Instance().SendDtmf(m_Participant.CallId,key);
			}

			@Override
			public void OnDelPressed() {

			}

			@Override
			public void OnSelected(boolean isCall) {

			}			
		});		
		m_PopupWindow = new PopupWindow(dialView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置允许在外点击消失
		m_PopupWindow.setBackgroundDrawable(new BitmapDrawable());
		m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener(){
			@Override
			public void onDismiss() {
				// Clears the typed digits so the keypad opens empty the next time.
				dialView.m_NumInputView.setText("");
			}});
	}
	
	@Override
	public void UpdateTitle(String titleStr){//父类方法 保留上一个页面的标题
		super.UpdateTitle(titleStr);
		userCallViewTitle = titleStr;
	}
	


	@Override
	public boolean IsSpeakerOn() {
		return m_IsSpeakerOn;
	}

	/**
	 * Keeps the flag, the button icon and the device audio route in step; IsSpeakerOn reports only
	 * the flag.
	 */
	private void SetSpeakerOn(boolean on) {
		m_IsSpeakerOn=on;
		ImageButton btn=(ImageButton)this.findViewById(R.id.imageButton_meeting_user_vol);
		if(on){
			btn.setImageResource(R.drawable.btn_meeting_user_vol_on);			
		}else{
			btn.setImageResource(R.drawable.btn_meeting_user_vol_off);
		}		
		Util.SetSpeakerOn(on);
	}

	private void ResolveCallType(){
		LinearLayout llOnline=(LinearLayout)this.findViewById(R.id.layout_meeting_user_call_online);
		LinearLayout llAnswer=(LinearLayout)this.findViewById(R.id.layout_meeting_user_call_answer);
		TextView textname=(TextView)findViewById(R.id.textView_meeting_user_call_name);
		TextView texttel=(TextView)findViewById(R.id.textView_meeting_user_call_tel);
		// An Id of -1 marks a participant with no contact record. In that case Name holds the
		// number, which is shown in the phone field and used to dial, and the name field is
		// hidden.
		if(m_Participant.Id!=-1)
		{
			ImageUtility.DisplayHeadImage((ImageView)findViewById(R.id.imageView_meeting_user_call_avatar), (int)m_Participant.Id, 132);
			textname.setText(m_Participant.Name);
			texttel.setText(m_Participant.PhoneNumber);
		}
		else
		{
			textname.setVisibility(View.GONE);
			texttel.setText(m_Participant.Name);
		}
		
		if(m_IsMakeCall){
			llOnline.setVisibility(View.VISIBLE);
			llAnswer.setVisibility(View.GONE);
			if(m_Participant.Id!=-1)
				MakeCall(m_Participant.PhoneNumber);
			else
				MakeCall(m_Participant.Name);
		}else{
			ConferenceCall.Create(m_Participant);
			llOnline.setVisibility(View.GONE);
			llAnswer.setVisibility(View.VISIBLE);
		}			
	}

	private void MakeCall(String phoneNumber){
		// The new call id is reserved and registered with the event handler before MakeCall, so
		// status events carrying that id reach this view from the first one. The hangup button can
		// also clear the call by this id before any event arrives.
		m_Participant.CallId = SoftPhone.Instance().GetNewCallId();
		SoftPhone.Instance().SetNextCallId(m_Participant.CallId);
		SoftPhoneEventHandler.Instance().SetCallView(m_Participant.CallId, this);
		SoftPhone.Instance().MakeCall(SoftPhone.Instance().GetPhoneNo(), phoneNumber,"");
	}

	@Override
	public void EvtCallStatus(final RealCallInfo call) {
		// Every event refreshes the call id and info. Only the first event, while the state is
		// still 0, starts the time loop, so later events and a view already handed off (state 2)
		// never start a second loop.
		m_Participant.CallId=call.CallId;
		m_Participant.CallInfo=call;
		m_Call=call;
		if(m_CallState==0){
			m_CallState=1;
			StartUpdateCallTime();
		}
		// Layout changes are posted to the UI thread through Util.runOnUiThread.
		Util.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				switch(call.Status){
				case Confirmed:
					MeetingUserCallView.this.findViewById(R.id.layout_meeting_user_call_online).setVisibility(View.VISIBLE);
					MeetingUserCallView.this.findViewById(R.id.layout_meeting_user_call_dialing).setVisibility(View.GONE);
					break;
				case Disconnected:
					Util.StopPhoneRing();
					// Duration counts from the call's creation in whole seconds: a call created
					// 125,400 ms earlier gives 125. The boolean passed after the duration is true
					// for Inbound and ConsultBy calls.
					long seconds=(Util.DateNow().getTime()-call.CreateTime.getTime())/1000;	
					m_Conversation.Called(m_Participant, call.CreateTime, (int)seconds, call.Type==CallType.Inbound||call.Type==CallType.ConsultBy, true);
					// Resetting CallId lets BeforePop accept the delayed Pop, and state 2 stops
					// the time loop.
					m_Participant.CallId=-1;
					m_Call=null;
					m_CallState=2;
					String time=Util.SecondsToTime((int)seconds);
					m_TextTime.setText(String.format("通话结束(%s)",time));
					// The end message stays visible for 1.5 seconds, then the view closes and the
					// conference call list is refreshed.
					handler.postDelayed(new Runnable(){
						@Override
						public void run() {
							if(getController()!=null) {
								getController().Pop();
							}
							ConferenceCallView.getInstance().Refresh();
						}					
					}, 1500);
					break;
				default:
					break;
				}				
			}});
	}

	private void StartUpdateCallTime(){
		Runnable runnable=new Runnable(){
			@Override
			public void run() {
				// Each tick recomputes the elapsed time from the call's creation time, so late
				// ticks do not make the display drift.
				if(m_Call!=null){
					long seconds=(Util.DateNow().getTime()-m_Call.CreateTime.getTime())/1000;				
					String time=Util.SecondsToTime((int)seconds);
					m_TextTime.setText(time);
				}
				if(m_CallState==1)
					handler.postDelayed(this, 500);
			}			
		};
		handler.post(runnable);
	}

	@Override
	protected boolean BeforePop(NavigationController controller) {
		// Closing is refused while a call id is reserved or live, and an alert asks the user to
		// end the call first. Only after that check are the screen locks from CheckScreenLock
		// given back.
		if(m_Participant.CallId!=-1){
			Util.Alert("正在通话中，请先结束通话","系统提示");
			return false;
		}
		if(keyLock!=null)
			keyLock.reenableKeyguard();
		if(wakeLock!=null)
			wakeLock.release();
		return true;
	}

	public void CheckScreenLock(){
		PowerManager pm = (PowerManager)Util.getContext().getSystemService(Context.POWER_SERVICE);
		boolean isScreenOn = pm.isScreenOn();//如果为true，则表示屏幕“亮”了，否则屏幕“暗”了。
		if(!isScreenOn){
			// Runs only when the screen is off. A full wake lock with ACQUIRE_CAUSES_WAKEUP turns
			// the screen on, and the keyguard is disabled so the call screen is visible. Both stay
			// held until BeforePop lets the view close.
			wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK, "unLock");
			wakeLock.acquire();      //点亮屏幕
			KeyguardManager keyguardManager=(KeyguardManager)Util.getContext().getSystemService(Context.KEYGUARD_SERVICE);
			keyLock = keyguardManager.newKeyguardLock("unLock");
			keyLock.disableKeyguard();  //解锁	
		}
	}

}
