/*
 * Screen for starting a call or conference. It lists past conversations, or in picker mode the
 * call history of one conference, and shows matching contacts instead while the search box has
 * text. A popup dial pad types into that same search box, and each text change rebuilds the list
 * through Refresh. Choosing a person either pushes a room or call view onto the navigation
 * controller, or, when a selection callback was given, pops this view and hands the participant to
 * that callback. The one-argument constructor publishes the instance through a static accessor,
 * and OnPop clears it.
 */
package cn.rennevex.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.CallHistoryDao;
import cn.rennevex.dao.ClientConfigDao;
import cn.rennevex.dao.ContactDao;
import cn.rennevex.dao.PhoneDao;
import cn.rennevex.model.CallHistory;
import cn.rennevex.model.CallParticipant;
import cn.rennevex.model.ConferenceCall;
import cn.rennevex.model.Contact;
import cn.rennevex.model.Phone;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;
import cn.rennevex.vp.SoftPhone;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ConferenceCallView extends NavigationView
{
	/**
	 * Returns the view last built with the one-argument constructor, or null once that view has
	 * been popped; picker-mode views never register here.
	 */
	public static ConferenceCallView getInstance()
	{
		return g_Instance;
	}

	private static ConferenceCallView g_Instance;
	/**
	 * Stays 0 until the first search runs, because only SearchAll assigns it; the self checks in
	 * AddToConference and the call buttons compare against it.
	 */
	private int m_LoginContactId;
	/**
	 * Non-null exactly while the dial pad popup is showing; the toggle button, the dismiss
	 * listener and the dial callbacks all test it and reset it to null.
	 */
	PopupWindow m_PopupWindow;
	ListView m_List;
	EditText m_SearchText;

	public interface ISelectedCallback
	{
		void Selected(CallParticipant participant, Boolean singleUser);
	}

	/**
	 * Title passed to pushed room views; UpdateTitle replaces the default.
	 */
	String meetingTitle = "会议";
	/**
	 * When non-null this view works as a picker: selections pop the view and go to this callback
	 * instead of opening a call screen.
	 */
	private ISelectedCallback m_Callback;

	/**
	 * Read only in picker mode, to load that conference's call history.
	 */
	private ConferenceCall m_Conversation;

	public ConferenceCallView(Context context)
	{
		super(context);
		g_Instance = this;
		Init();
	}

	/**
	 * Picker-mode constructor; it leaves g_Instance untouched, so getInstance keeps pointing at
	 * the standalone view.
	 */
	public ConferenceCallView(Context context, ConferenceCall conference, ISelectedCallback callback)
	{
		super(context);
		m_Conversation = conference;
		m_Callback = callback;
		Init();
	}

	private void Init()
	{
		View view = Inflate(R.layout.main_meeting);
		addView(view);

		m_List = (ListView) view.findViewById(R.id.listView_meeting);

		m_SearchText = (EditText) view.findViewById(R.id.editText_meeting_user_search);

		final ImageButton delSearch = (ImageButton) view.findViewById(R.id.imgBtn_meeting_del_search);

		// One dial pad is built here and reused by every popup the dial button opens.
		final DialView dialView = new DialView(Util.getContext(), false, new DialView.IDialCallback()
		{

			@Override
			public void OnSelected(boolean singleUser)
			{
				// The keypad closes before anything else, so even an empty entry that returns
				// early leaves it closed.
				if (m_PopupWindow != null)
				{
					m_PopupWindow.dismiss();
					m_PopupWindow = null;
				}

				CallParticipant cp = new CallParticipant();
				// Id -1 marks a participant typed as a raw number rather than picked from
				// contacts; GetCallHistoryView later treats -1 as "use Name as the number".
				cp.Id = -1;
				cp.Name = m_SearchText.getText().toString().trim();
				if (cp.Name.equals(""))
				{
					return;
				}

				if (m_Callback != null)
				{
					// The picker pops itself before handing over the participant, so the callback
					// runs with this view already off the stack.
					Pop();
					m_Callback.Selected(cp, singleUser);
				}
				else
				{
					ConferenceCall ci = ConferenceCall.Create(cp);

					if (singleUser == true)
					{
						// Only the single-call path checks registration; a conference room is
						// pushed without it.
						if (!SoftPhone.Instance().IsRegistered())
						{
							Util.Alert("电话未注册", "操作提示");
							return;
						}

						MeetingUserCallView single = new MeetingUserCallView(getContext(), ci, true, null);
						getController().Push(single, "单人通话");
					}
					else
					{
						ConferenceRoomView room = new ConferenceRoomView(Util.getContext(), ci);
						getController().Push(room, meetingTitle);
					}
				}
			}

			@Override
			public void OnKeyPressed(String value)
			{
				// Setting the text fires afterTextChanged, so each key press re-runs Refresh; the
				// cursor is then moved to the end so typing keeps appending.
				m_SearchText.setText(m_SearchText.getText() + value);
				int position = m_SearchText.getText().length();
				m_SearchText.setSelection(position);
			}

			@Override
			public void OnDelPressed()
			{
				if (m_SearchText.getText().length() > 0)
				{
					// Drops the last character, e.g. "1380" becomes "138", which again triggers a
					// refresh; on an empty box nothing happens.
					m_SearchText.setText(m_SearchText.getText().subSequence(0, m_SearchText.getText().length() - 1));
					int position = m_SearchText.getText().length();
					m_SearchText.setSelection(position);
				}

			}
		});

		final ImageButton dialSearch = (ImageButton) view.findViewById(R.id.imgBtn_meeting_dial);
		dialSearch.setOnClickListener(new View.OnClickListener()
		{
			// Initialised when the listener is created, so a tap within 500 ms of building the
			// view is also ignored.
			Date m_LastDismissDate = Util.DateNow();

			@Override
			public void onClick(View anchor)
			{
				if (m_PopupWindow == null)
				{
					// Ignore taps that arrive right after the keypad was dismissed
					long time = Util.DateNow().getTime() - m_LastDismissDate.getTime();
					// Example: keypad dismissed at t, a tap at t+300 ms is dropped, a tap at t+600
					// ms opens it again.
					if (time < 500)
					{
						return;
					}

					m_PopupWindow = new PopupWindow(dialView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

					// A background drawable is set so the popup can be dismissed by outside
					// touches; the colour is fully transparent.
					m_PopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));

					m_PopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener()
					{

						@Override
						public void onDismiss()
						{
							dialSearch.setImageResource(R.drawable.keyboard_on);
							m_PopupWindow = null;
							m_LastDismissDate = Util.DateNow();
						}
					});

					// Hides the soft keyboard so it does not cover the dial pad shown at the
					// bottom.
					InputMethodManager imm = (InputMethodManager) Util.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(m_SearchText.getWindowToken(), 0);

					m_PopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
					// Outside-touch dismissal is switched on after showing, and update() applies
					// the changed setting to the visible popup.
					m_PopupWindow.setOutsideTouchable(true);
					m_PopupWindow.update();

					dialSearch.setImageResource(R.drawable.keyboard_off);
				}
				else
				{
					// dismiss() also runs the dismiss listener, which resets the icon; the field
					// and timestamp are set here as well.
					m_PopupWindow.dismiss();
					m_PopupWindow = null;
					m_LastDismissDate = Util.DateNow();
				}
			}
		});

		delSearch.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				m_SearchText.setText("");
			}
		});

		m_SearchText.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{
				// Every edit replaces the whole adapter rather than filtering the current one.
				Refresh();

				if (m_SearchText.getText().length() > 0)
				{
					delSearch.setVisibility(View.VISIBLE);
				}
				else
				{
					delSearch.setVisibility(View.GONE);
				}
			}
		});

		Refresh();
	}

	@Override
	public void UpdateTitle(String title)
	{
		super.UpdateTitle(title);
		meetingTitle = title;
	}

	@Override
	public void Refresh()
	{
		// Three list modes: non-empty search shows contacts; otherwise conversations in standalone
		// mode, or the history of m_Conversation in picker mode.
		String search = m_SearchText.getText().toString().trim();
		if (search.length() != 0)
		{
			SearchAll(search);
		}
		else
		{
			if (m_Callback == null)
			{
				ArrayList<ConferenceCall> dataSource = CallHistoryDao.GetCallConversations();

				CommonTableAdapter<ConferenceCall> adapter = new CommonTableAdapter<ConferenceCall>(dataSource, new CommonTableAdapter.IGetView<ConferenceCall>()
				{
					@Override
					public View getView(ConferenceCall item, CellPosition position, View oldView)
					{
						return GetConversationView(item);
					}
				});

				m_List.setAdapter(adapter);
			}
			else
			{
				ArrayList<CallHistory> dataSource = CallHistoryDao.GetCallHistory(m_Conversation);
				CommonTableAdapter<CallHistory> adapter = new CommonTableAdapter<CallHistory>(dataSource, new CommonTableAdapter.IGetView<CallHistory>()
				{
					@Override
					public View getView(CallHistory item, CellPosition position, View oldView)
					{
						return GetCallHistoryView(item);
					}
				});

				m_List.setAdapter(adapter);
			}
		}
	}

	private void SearchAll(String search)
	{
		ArrayList<Contact> allContacts = null;
		// Search is non-empty here, so a digits-only value such as "138" looks up by phone number,
		// while "Li3" or any text with other characters goes to the name filter.
		if (search.matches("^[0-9]*$"))
		{
			allContacts = ContactDao.getContactsByPhoneNumber(search);
		}
		else
		{
			allContacts = ContactDao.getContactsByFilter(search);
		}
		// Re-read on every search so the self checks match the account currently logged on.
		m_LoginContactId = ClientConfigDao.LastLogonContactId.get();

		CommonTableAdapter<Contact> adapter = new CommonTableAdapter<Contact>(allContacts, new CommonTableAdapter.IGetView<Contact>()
		{
			@Override
			public View getView(Contact item, CellPosition position, View oldView)
			{
				return GetContactView(item);
			}
		});

		m_List.setAdapter(adapter);
	}

	private View GetConversationView(final ConferenceCall conferenceCall)
	{
		// Rows are inflated fresh each time; the recycled oldView from the adapter is not used.
		View newView = Inflate(R.layout.listviewitem_meeting, null);

		ImageView head = (ImageView) newView.findViewById(R.id.imageView_meeting_item_head);

		// One participant shows that person's head image by id; several show a combined image
		// keyed by m_Cid, falling back to the default avatar; with zero participants the layout's
		// own image stays.
		if (conferenceCall.GetParticipants().size() == 1)
		{
			ImageUtility.DisplayHeadImage(head, (int) conferenceCall.GetParticipants().get(0).Id, 96);
		}
		else if (conferenceCall.GetParticipants().size() > 1)
		{
			List<Long> ids = new ArrayList<Long>();
			for (CallParticipant item : conferenceCall.GetParticipants())
			{
				ids.add(item.Id);
			}

			if (ImageUtility.DisplayHeadImage(head, conferenceCall.m_Cid, ids) == false)
			{
				head.setImageResource(R.drawable.default_avatar);
			}
		}

		TextView titleView = (TextView) newView.findViewById(R.id.textView_meeting_title);
		TextView dateView = (TextView) newView.findViewById(R.id.textView_meeting_create_date);

		titleView.setText(SubStringMeetingTitle(conferenceCall.GetUsersName()));
		dateView.setText(Util.ShowDate(conferenceCall.GetLastMessageTime()));

		newView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ConferenceRoomView room = new ConferenceRoomView(Util.getContext(), conferenceCall);
				getController().Push(room, meetingTitle);
			}
		});

		return newView;
	}

	private View GetContactView(final Contact contact)
	{
		View newView = Inflate(R.layout.listviewitem_meeting_search_users, null);

		ImageView head = (ImageView) newView.findViewById(R.id.imageview_avata);
		// The placeholder is set first, so it remains if no head image is found for this contact.
		head.setImageResource(R.drawable.icon_list_user);
		ImageUtility.DisplayHeadImage(head, contact.getId(), 96);

		LinearLayout itemLayout = (LinearLayout) newView.findViewById(R.id.list_meeting_container_search);
		// Tapping the row and tapping the add button both add the contact to a conference.
		itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CallParticipant cp = new CallParticipant();
				cp.Id = contact.getId();
				cp.Name = contact.getName();
				AddToConference(cp);
			}
		});

		ImageButton addButton = (ImageButton) newView.findViewById(R.id.imageButton_meeting_search_add);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CallParticipant cp = new CallParticipant();
				cp.Id = contact.getId();
				cp.Name = contact.getName();
				AddToConference(cp);
			}
		});

		ImageButton callButton = (ImageButton) newView.findViewById(R.id.imageButton_meeting_search_call);
		callButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Dialing yourself is refused before any phone lookup.
				if (contact.getId() == m_LoginContactId)
				{
					Util.Alert("不能对自己拨号", "系统提示");
					return;
				}

				final List<Phone> phones = PhoneDao.getPhonesByContactId(contact.getId());
				String[] phoneNoArray = PhoneDao.ToPhoneStrings(phones);

				// Several numbers open a chooser, exactly one dials at once, and none shows an
				// alert naming the contact.
				if (phones.size() > 1)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("选择手机号");
					builder.setItems(phoneNoArray, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							CallParticipant cp = GetUserCallParticipant(phones.get(which).getPhoneNumber(), contact);
							DirectDialing(cp);
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else if (phones.size() == 1)
				{
					CallParticipant cp = GetUserCallParticipant(phones.get(0).getPhoneNumber(), contact);
					DirectDialing(cp);
				}
				else
				{
					Util.Alert("用户：" + contact.getName() + "在系统中，尚未配置任何电话号码。", "操作提示");
				}
			}
		});

		TextView nameText = (TextView) newView.findViewById(R.id.textView_meeting_search_user_name);
		nameText.setText(contact.getName());

		return newView;
	}

	/**
	 * Requires a registered phone in both modes; standalone mode opens a call screen whose title
	 * prefixes meetingTitle, and picker mode reports the participant as a single user.
	 */
	private void DirectDialing(CallParticipant cp)
	{
		if (!SoftPhone.Instance().IsRegistered())
		{
			Util.Alert("电话未注册", "操作提示");
			return;
		}

		if (m_Callback == null)
		{
			ConferenceCall ci = ConferenceCall.Create(cp);
			MeetingUserCallView multi = new MeetingUserCallView(getContext(), ci, true, null);
			getController().Push(multi, "多人" + meetingTitle);
		}
		else
		{
			Pop();
			m_Callback.Selected(cp, true);
		}
	}

	private CallParticipant GetUserCallParticipant(String phoneNo, Contact contact)
	{
		CallParticipant cp = new CallParticipant();
		cp.Id = contact.getId();
		cp.Name = contact.getName();
		cp.PhoneNumber = phoneNo;
		return cp;
	}

	/**
	 * Refuses to add the logged-on contact; otherwise it starts a new room from this one
	 * participant, or in picker mode returns it with singleUser false.
	 */
	private void AddToConference(CallParticipant cp)
	{
		if (cp.Id == m_LoginContactId)
		{
			Util.Alert("无需添加自己", "系统提示");
			return;
		}

		if (m_Callback == null)
		{
			ConferenceCall ci = ConferenceCall.Create(cp);
			ConferenceRoomView room = new ConferenceRoomView(Util.getContext(), ci);
			getController().Push(room, meetingTitle);
		}
		else
		{
			Pop();
			m_Callback.Selected(cp, false);
		}
	}

	@Override
	protected void OnPop(NavigationController controller)
	{
		super.OnPop(controller);
		if (g_Instance == this)
		{
			g_Instance = null;
		}
	}

	/**
	 * An empty user list becomes a placeholder title; any other text is returned unchanged.
	 */
	private String SubStringMeetingTitle(String users)
	{
		if (users.length() == 0)
		{
			return "没有人员";
		}
		else
		{
			return users;
		}
	}

	private View GetCallHistoryView(final CallHistory call)
	{
		View newView = Inflate(R.layout.listviewitem_meeting_search_users, null);

		ImageView head = (ImageView) newView.findViewById(R.id.imageview_avata);
		head.setImageResource(R.drawable.icon_list_user);
		ImageUtility.DisplayHeadImage(head, (int) call.getParticipant().Id, 96);

		LinearLayout itemLayout = (LinearLayout) newView.findViewById(R.id.list_meeting_container_search);
		itemLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CallParticipant cp = call.getParticipant();
				AddToConference(cp);
			}
		});

		ImageButton addButton = (ImageButton) newView.findViewById(R.id.imageButton_meeting_search_add);
		addButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CallParticipant cp = call.getParticipant();
				AddToConference(cp);
			}
		});

		ImageButton callButton = (ImageButton) newView.findViewById(R.id.imageButton_meeting_search_call);
		callButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				List<Phone> phones = new ArrayList<Phone>();
				// A participant with id -1 has no contact record, so its Name is used as the one
				// number, which leads to the direct-dial branch below.
				if (call.getParticipant().Id != -1)
				{
					phones = PhoneDao.getPhonesByContactId((int) call.getParticipant().Id);
				}
				else
				{
					Phone p = new Phone();
					p.setPhoneTypeName("电话");
					p.setPhoneNumber(call.getParticipant().Name);
					phones.add(p);
				}

				if (phones.size() > 1)
				{
					String[] phoneNoArray = PhoneDao.ToPhoneStrings(phones);
					AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
					builder.setTitle("选择电话号码");
					final List<Phone> finalPhones = phones;
					builder.setItems(phoneNoArray, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// The chosen number is written onto the participant returned by
							// getParticipant before it is dialed.
							call.getParticipant().PhoneNumber = finalPhones.get(which).getPhoneNumber();
							DirectDialing(call.getParticipant());
						}
					});

					AlertDialog dialog = builder.create();
					dialog.show();
				}
				else if (phones.size() == 1)
				{
					DirectDialing(call.getParticipant());
				}
				else
				{
					Util.Alert("用户：" + call.getParticipant().Name + "在系统中，尚未配置任何电话号码。", "系统提示");
				}
			}
		});

		TextView nameText = (TextView) newView.findViewById(R.id.textView_meeting_search_user_name);
		// History rows show the participant's Name, which for id -1 entries is the number that was
		// typed.
		nameText.setText(call.getParticipant().Name);

		return newView;
	}
}
