/*
 * Lists recently received file messages in an expandable list. It groups them by time period
 * (today, yesterday, this week, this month, last month) or, for documents, by Word, Excel, PPT and
 * PDF kind. m_Groups and m_Files are rebuilt together by InitDataSource, and InitView then
 * switches between an empty layout and the list layout. The constructor registers for
 * message-progress and database-change events, and OnPop removes those listeners. Progress events
 * update a matching message and redraw its cells, while database changes trigger a delayed full
 * rebuild unless the view is in select mode.
 */
package cn.rennevex.view;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonExpandableListAdapter;
import cn.rennevex.adapter.TimeGroupMessageAdapter;
import cn.rennevex.control.FileCellView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.event.DbMessageEventArgs;
import cn.rennevex.event.IEventListener;
import cn.rennevex.event.MessageEventArgs;
import cn.rennevex.event.UiEventManager;
import cn.rennevex.im.ImMessage;
import cn.rennevex.model.KeyValue;
import cn.rennevex.util.BatchRefresh;
import cn.rennevex.util.Util;

import im.GetFileType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TimeGroupFileView extends LinearLayout {

	/**
	 * Picks which query InitDataSource runs; any other value leaves no groups, and the empty
	 * layout is shown.
	 */
	public static final int RECENT_ALL_FILE_TYPE = 1;
	public static final int RECENT_DOCUMENT_FILE_TYPE = 2;
	public static final int RECENT_PICTURE_FILE_TYPE = 3;
	public static final int RECENT_VIDEO_FILE_TYPE = 4;
	boolean m_IsSelectMode;
	/**
	 * Keys this instance's BatchRefresh posts; RefreshMessage appends a message Mid to get one key
	 * per message.
	 */
	String m_RefreshId = Util.generateGuid();

	public TimeGroupFileView(int fileType, boolean isSelectMode) {
		super(Util.getContext());
		// Field initializers run before this body, so both listener fields and the m_Files and
		// m_FileCellViews lists already exist here.
		UiEventManager.MessageProgress.Add(m_MessageListener);
		UiEventManager.DbMessageChanged.Add(m_DbMessageListener);
		m_Groups = new ArrayList<KeyValue>();
		m_IsSelectMode = isSelectMode;
		m_FileType = fileType;
		// Must precede InitView, which chooses its layout from the size of m_Groups.
		InitDataSource();
		InitView();
	}

	private FileCellView.ISelectFile m_Callback;

	public void SetCallback(FileCellView.ISelectFile callback) {
		m_Callback = callback;
	}

	LayoutInflater m_Inflater;
	TimeGroupMessageAdapter adapter;
	ExpandableListView m_AllFilesListView;
	private int m_FileType;

	private void InitDataSource() {
		// The three lists are cleared and refilled in place under the lock, so every reader keeps
		// the same list objects.
		synchronized (this) {
			m_Groups.clear();
			m_Files.clear();
			m_FileCellViews.clear();
			switch (m_FileType) {
			case RECENT_ALL_FILE_TYPE:
				GetFiles(null);
				break;
			case RECENT_DOCUMENT_FILE_TYPE:
				GetDocumentFiles();
				break;
			case RECENT_PICTURE_FILE_TYPE:
				GetFiles(Util.getContext().getResources().getStringArray(R.array.file_picture_extensions));
				break;
			case RECENT_VIDEO_FILE_TYPE:
				GetFiles(Util.getContext().getResources().getStringArray(R.array.file_video_extensions));
				break;
			}
		}
	}

	/**
	 * Record which layout is currently shown; InitView returns early when the wanted one is
	 * already present and leaves redrawing to notifyDataSetChanged.
	 */
	boolean m_HaveEmptyView;
	boolean m_HaveNormalView;

	private void InitView() {
		m_Inflater = LayoutInflater.from(Util.getContext());
		// Switching to the empty layout keeps the old adapter and list fields; a later switch back
		// inflates a new list and adapter.
		if (m_Groups.size() == 0) {
			if (m_HaveEmptyView)
				return;
			this.removeAllViews();
			View noMessageRecord = LayoutInflater.from(Util.getContext()).inflate(
					R.layout.no_file_record, TimeGroupFileView.this, false);
			this.addView(noMessageRecord);
			m_HaveEmptyView = true;
			m_HaveNormalView = false;
		} else {
			if (m_HaveNormalView)
				return;
			m_HaveEmptyView = false;
			m_HaveNormalView = true;
			this.removeAllViews();
			this.addView(m_Inflater.inflate(R.layout.recent_all_files, null));
			m_AllFilesListView = (ExpandableListView) findViewById(R.id.expandListView_Recent_AllFile);
			adapter = new TimeGroupMessageAdapter(m_Groups, m_Files,
					new CommonExpandableListAdapter.IGetView<KeyValue, ImMessage>() {
						@Override
						public View getGroupView(int groupIndex, boolean isExpanded, View convertView, ViewGroup parent) {
							// Group rows reuse convertView and only update the arrow and the
							// period label.
							if (convertView == null) {
								convertView = m_Inflater.inflate(R.layout.listviewitem_file, null);
							}
							KeyValue group = m_Groups.get(groupIndex);
							ImageView imageViewIndicator = (ImageView) convertView.findViewById(R.id.item_group_arrow);
							imageViewIndicator.setImageResource(R.drawable.indicator_expanded);
							if (!isExpanded) {
								imageViewIndicator.setImageResource(R.drawable.indicator_unexpanded);
							}
							TextView labelTime = (TextView) convertView.findViewById(R.id.textView_name);
							labelTime.setText(group.getValue());
							return convertView;
						}

						// A new FileCellView is created on every call instead of reusing
						// convertView.
						public View getChildView(int groupIndex, int childIndex, boolean isLast, View convertView, ViewGroup parent) {
							ImMessage message = m_Files.get(groupIndex).get(childIndex);
							FileCellView fileCellView = new FileCellView(GetFileType.Conversation, message, m_IsSelectMode);
							// m_Callback is read when selection changes, so SetCallback can be
							// called after construction.
							fileCellView.SetCallback(new FileCellView.ISelectFile() {
								@Override
								public void SelectionChanged(FileCellView fcv, boolean isSelected) {
									if (m_Callback != null)
										m_Callback.SelectionChanged(fcv, isSelected);
								}
							});
							// Removing the recycled view, when it is a cell added earlier, keeps
							// m_FileCellViews from growing as rows scroll.
							m_FileCellViews.remove(convertView);
							m_FileCellViews.add(fileCellView);

							return fileCellView;
						}
					});
			m_AllFilesListView.setAdapter(adapter);
			// Drops every tracked cell, not only the collapsed group's; getChildView re-adds cells
			// as they are shown again.
			m_AllFilesListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
				@Override
				public void onGroupCollapse(int groupPosition) {
					m_FileCellViews.clear();
				}
			});
		}
	}

	/**
	 * Both listeners are held in fields so OnPop can remove the same instances the constructor
	 * added.
	 */
	IEventListener<MessageEventArgs> m_MessageListener = new IEventListener<MessageEventArgs>() {

		@Override
		public void EventReceived(Object sender, MessageEventArgs e) {
			TimeGroupFileView.this.EventReceived(sender, e);
		}
	};
	IEventListener<DbMessageEventArgs> m_DbMessageListener = new IEventListener<DbMessageEventArgs>() {
		@Override
		public void EventReceived(Object sender, DbMessageEventArgs e) {
			TimeGroupFileView.this.EventReceived(sender, e);
		}
	};

	/**
	 * Queries a single window from day 1 of the previous month, at the current time of day, up to
	 * midnight starting tomorrow. Run on day 15 at 10:30, that window runs from day 1 of last
	 * month at 10:30 to midnight starting day 16. Only non-empty kinds get a group, in the order
	 * Word, Excel, PPT, PDF.
	 */
	private void GetDocumentFiles() {
		/* 获取WORD文件 **begin************************ */
		Calendar now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, 1);
		// This set call leaves the milliseconds field as it was.
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		String stopDate = Util.DateTimeToString(now.getTime());
		now = Calendar.getInstance();
		now.set(Calendar.DAY_OF_MONTH, 1);// 设为当前月的1号
		now.add(Calendar.MONTH, -1);// 将月份减1
		String startDate = Util.DateTimeToString(now.getTime());
		ArrayList<ImMessage> wordFiles = ImMessageDao.GetRecentFiles(startDate, stopDate, Util.getContext().getResources()
				.getStringArray(R.array.file_doc_extensions));
		if (wordFiles.size() > 0) {
			m_Groups.add(new KeyValue("doc", "WORD"));
			m_Files.add(wordFiles);
		}
		ArrayList<ImMessage> excelFiles = ImMessageDao.GetRecentFiles(startDate, stopDate, Util.getContext().getResources()
				.getStringArray(R.array.file_excel_extensions));
		if (excelFiles.size() > 0) {
			m_Groups.add(new KeyValue("xls", "EXCEL"));
			m_Files.add(excelFiles);
		}
		ArrayList<ImMessage> pptFiles = ImMessageDao.GetRecentFiles(startDate, stopDate, Util.getContext().getResources()
				.getStringArray(R.array.file_ppt_extensions));
		if (pptFiles.size() > 0) {
			m_Groups.add(new KeyValue("ppt", "PPT"));
			m_Files.add(pptFiles);
		}
		ArrayList<ImMessage> pdfFiles = ImMessageDao.GetRecentFiles(startDate, stopDate, Util.getContext().getResources()
				.getStringArray(R.array.file_pdf_extensions));
		if (pdfFiles.size() > 0) {
			m_Groups.add(new KeyValue("pdf", "PDF"));
			m_Files.add(pdfFiles);
		}
	}

	/**
	 * extensions is null for the all-files view. Each period adds a group only when its query
	 * returns files, and the group key runs from 0 for today to 4 for last month.
	 */
	private void GetFiles(String[] extensions) {
		/* 获取今天的文件 **begin************************ */
		Calendar now = Calendar.getInstance();
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		String todayStartDate = Util.DateTimeToString(now.getTime());
		String stopDate = null;
		ArrayList<ImMessage> todays = ImMessageDao.GetRecentFiles(todayStartDate, stopDate, extensions);
		if (todays.size() > 0) {
			m_Groups.add(new KeyValue("0", "今天"));
			m_Files.add(todays);
		}
		/* 获取昨天的文件 **begin************************ */
		now = Calendar.getInstance();
		now.add(Calendar.DAY_OF_MONTH, -1);
		now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		String startDate = Util.DateTimeToString(now.getTime());
		// Tracks the start of the earliest period queried so far; the last-month query stops
		// there.
		Calendar coveredFrom = now;
		stopDate = todayStartDate;
		ArrayList<ImMessage> yesterdays = ImMessageDao.GetRecentFiles(Util.DateTimeToString(now.getTime()), stopDate, extensions);
		if (yesterdays.size() > 0) {
			m_Groups.add(new KeyValue("1", "昨天"));
			m_Files.add(yesterdays);
		}
		/* 获取这周的文件 **begin************************ */
		now = Calendar.getInstance();
		// Worked example: on Wednesday the value is 3, so 2 days are subtracted and the week
		// starts at Monday midnight. On Sunday it is 7, giving Monday six days back. On Tuesday it
		// is 2, so this block is skipped.
		int dayForWeek = getDayOfWeek();
		String weekStartDate = null;
		if (dayForWeek > 2) {
			now.add(Calendar.DAY_OF_MONTH, -1 * (dayForWeek - 1));
			now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			weekStartDate = Util.DateTimeToString(now.getTime());
			coveredFrom = now;
			ArrayList<ImMessage> weeks = ImMessageDao.GetRecentFiles(weekStartDate, startDate, extensions);
			if (weeks.size() > 0) {
				m_Groups.add(new KeyValue("2", "一周内"));
				m_Files.add(weeks);
			}
		}
		/* 获取这月的文件 **begin************************ */
		now = Calendar.getInstance();
		// Only the day changes, so the month start keeps the current time of day. This period ends
		// where the week group begins, or at yesterday's start when there is no week group.
		now.set(Calendar.DAY_OF_MONTH, 1);// 设为当前月的1号
		ArrayList<ImMessage> months;
		if (weekStartDate != null) {
			months = ImMessageDao.GetRecentFiles(Util.DateTimeToString(now.getTime()), weekStartDate, extensions);
		} else {
			months = ImMessageDao.GetRecentFiles(Util.DateTimeToString(now.getTime()), startDate, extensions);
		}
		if (months.size() > 0) {
			m_Groups.add(new KeyValue("3", "一个月内"));
			m_Files.add(months);
		}
		/* 获取上个月的文件 **begin************************ */
		now = Calendar.getInstance();
		now.set(Calendar.DAY_OF_MONTH, 1);// 设为当前月的1号
		// Last month spans from the 1st of the previous month, at the current time of day, to the
		// 1st of this month or the start of the earliest period above, whichever is earlier.
		stopDate = Util.DateTimeToString((coveredFrom.before(now) ? coveredFrom : now).getTime());
		// For example, on day 15 with a week group starting at midnight on day 13, the 1st of this
		// month is earlier, so last month runs from day 1 of the previous month to day 1 of this
		// month, both at the current time.
		now.add(Calendar.MONTH, -1);// 将月份减1
		startDate = Util.DateTimeToString(now.getTime());
		ArrayList<ImMessage> lastMonth = ImMessageDao.GetRecentFiles(startDate, stopDate, extensions);
		if (lastMonth.size() > 0) {
			m_Groups.add(new KeyValue("4", "一个月前"));
			m_Files.add(lastMonth);
		}
	}

	/**
	 * Calendar numbers Sunday as 1 and Saturday as 7, so after subtracting 1, Tuesday through
	 * Saturday become 2 to 6. Sunday (0) and Monday (1) are both raised to 7.
	 */
	private int getDayOfWeek() {
		Calendar cal = Calendar.getInstance();
		int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) - 1;
		if (dayOfWeek <= 1) {
			dayOfWeek = 7;
		}
		return dayOfWeek;
	}

	/**
	 * Parallel lists: entry i of m_Groups is the header for the messages in entry i of m_Files,
	 * and both are always appended together.
	 */
	List<KeyValue> m_Groups;
	List<List<ImMessage>> m_Files = new ArrayList<List<ImMessage>>();
	/**
	 * Cells created by getChildView, which RefreshMessage scans to redraw a message's cells.
	 */
	ArrayList<FileCellView> m_FileCellViews = new ArrayList<FileCellView>();

	/**
	 * Removes the two listeners that the constructor registered.
	 */
	public void OnPop() {
		UiEventManager.MessageProgress.Remove(m_MessageListener);
		UiEventManager.DbMessageChanged.Remove(m_DbMessageListener);
	}

	/**
	 * Copies progress, state and selection into the adapter's copy of the message, found by Mid,
	 * before redrawing. Messages the adapter does not hold are ignored.
	 */
	public void EventReceived(Object sender, MessageEventArgs e) {
		ImMessage messageLocal = e.message;
		if (adapter != null && messageLocal != null) {
			ImMessage messageDb = adapter.GetMessage(messageLocal.Mid);
			if (messageDb == null)
				return;
			messageDb.FinishedLength = messageLocal.FinishedLength;
			messageDb.State = messageLocal.State;
			messageDb.IsSelected = messageLocal.IsSelected;
			RefreshMessage(messageLocal);
		}
	}

	public void EventReceived(Object sender, DbMessageEventArgs e) {
		/**
		 * 如果是选择模式，则不刷新
		 * 
		 * **/
		if (m_IsSelectMode)
			return;
		// After the 1000 ms delay, the data is rebuilt and the layout chosen again.
		// notifyDataSetChanged covers the case where InitView returned early and kept the existing
		// adapter.
		BatchRefresh.PostRefreshWorker(m_RefreshId, 1000, new Runnable() {

			@Override
			public void run() {
				InitDataSource();
				InitView();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}

		});
		return;
	}

	/**
	 * Waits 500 ms and then redraws only tracked cells with the same Mid, so a cell dropped by a
	 * group collapse is not redrawn here.
	 */
	public void RefreshMessage(final ImMessage message) {
		BatchRefresh.PostRefreshTimeout(m_RefreshId + message.Mid, 500, new Runnable() {

			@Override
			public void run() {
				for (FileCellView fcv : m_FileCellViews) {
					ImMessage msg = fcv.GetMessage();
					if (message.Mid.equals(msg.Mid)) {
						fcv.Refresh();
					}
				}
			}
		});
	}
}
