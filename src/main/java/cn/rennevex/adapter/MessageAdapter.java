/*
 * Backs the chat message list by building one MessageCellView per row from an ImMessage list,
 * which callers can replace with SetData. Two maps keyed by position hold per-row flags: one
 * forces the send time to be compared regardless of the previous message, and the other marks a
 * row as history news for a single bind. Tapping a sender name in a cell appends that name to the
 * MessageView's chat input.
 */
package cn.rennevex.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;

import cn.rennevex.im.ImConversation;
import cn.rennevex.im.ImMessage;
import cn.rennevex.util.Util;
import cn.rennevex.view.MessageCellView;
import cn.rennevex.view.MessageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class MessageAdapter extends BaseAdapter {
	private ArrayList<ImMessage> m_list = null;
	private MessageView m_MessageView;
	/**
	 * Both maps are keyed by list position rather than by message.
	 */
	Hashtable<Integer, Boolean> m_ForceDisplayTimeCells=new Hashtable<Integer, Boolean>();
	HashMap<Integer, Boolean> mHistoryNews = new HashMap<Integer, Boolean>();
	private ImConversation m_Conversation;
	public MessageAdapter(ArrayList<ImMessage> list, MessageView messageView) {
		m_list = list;
		m_MessageView = messageView;
	}

	public void SetForceDisplayTime(int index, boolean display)
	{
		this.m_ForceDisplayTimeCells.put(index, display);
	}
	public void setmHistoryNews(int index, boolean display)
	{
		this.mHistoryNews.put(index, display);
	}
	public void SetData(ArrayList<ImMessage> list)
	{
		m_list=list;
	}
	public ArrayList<ImMessage> GetData()
	{
		return m_list;
	}
	public void SetImConversation(ImConversation conversation){
		m_Conversation = conversation;
	}
	@Override
	public int getCount() {
		return m_list.size();
	}

	@Override
	public Object getItem(int position) {
		return m_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh cell is created on every call, and convertView is not used.
		MessageCellView messageCell = new MessageCellView(Util.getContext());
		messageCell.SetNamePressedCallback(new MessageCellView.IMessageCellCallback() {
			@Override
			public void OnNamePressed(String name) {
				EditText et = m_MessageView.getChatContentText();
				et.setText(et.getText().toString()+name);
				// Moves the cursor to the end of the input after appending the name.
				et.setSelection(et.getText().length());
			}
		});
		ImMessage msg = m_list.get(position);
		
		Boolean forceDisplayTime = m_ForceDisplayTimeCells.get(position);
		if (forceDisplayTime == null)
			forceDisplayTime = false;
		// inSameMinute stays true for the first row or when time display is forced. Otherwise it
		// compares this message's send time with the previous message's, and the result is passed
		// to the cell through Init.
		boolean inSameMinute = true;
		if(position>0 && !forceDisplayTime){
			ImMessage pre  = m_list.get(position-1);
			inSameMinute = Util.InSameMinute(msg.SendTime, pre.SendTime);
		}
		
		Boolean historyNews = mHistoryNews.get(position);
		if (historyNews == null)
			historyNews = false;
		// The history-news flag is consumed: it is set back to false after one bind, so the marker
		// appears only the first time that row is rendered.
		if (position >= 0 && historyNews) {
			messageCell.setHistoryNews(true);
			mHistoryNews.put(position, false);
		}
		
		messageCell.Init(msg, inSameMinute, m_MessageView);
		return messageCell;
	}

	public ArrayList<ImMessage> getList() {
		return m_list;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
	}
}
