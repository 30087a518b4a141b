/*
 * Shows a conversation's chat history as a scrolling list of month calendars, and opens the
 * message history at the first message of a tapped day. Construction inflates the layout, sets up
 * the list and adapter, then starts LoadMonthRecordListTask. That task reads the dated records off
 * the main thread, groups them by month, adds every month from the conversation's first message up
 * to the current one, and hands the sorted months to the adapter. activePosition tracks the
 * selected month calendar, and popping the view clears the item views that
 * ChatDateRecordViewHolder keeps by position.
 */
package cn.rennevex.view;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;

import androidx.collection.ArrayMap;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.rennevex.R;
import cn.rennevex.adapter.ChatDateRecordAdapter;
import cn.rennevex.control.NavigationController;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ImMessageDao;
import cn.rennevex.model.ChatMonthRecordInfo;
import cn.rennevex.util.Util;
import cn.rennevex.viewholder.ChatDateRecordViewHolder;
import cn.rennevex.widget.customcalendar.CustomCalendar;
import cn.rennevex.widget.recyclerview.decoration.DividerDecoration;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * <p/>
 * 按日期查看聊天记录的view
 */
public class ChatDateRecordView extends NavigationView {

    private View mView;
    private final Context mContext;
    private LinearLayout mLlWeek;
    private RecyclerView mRecyclerView;
    private ChatDateRecordAdapter mAdapter;
    private String mImConversationId;
    /**
     * Adapter position of the selected month calendar. It starts at 0 and is set to the last month
     * once loading finishes.
     */
    private int activePosition;


    public ChatDateRecordView(Context context, String imConversationId) {
        super(context);
        mContext = context;
        mImConversationId = imConversationId;
        init();
    }

    /**
     * The layout must be inflated and added before any child view is looked up. The adapter is
     * attached before the task starts, though onPostExecute re-creates it if it is null.
     */
    private void init() {
        mView = Inflate(R.layout.view_date_chat_record);
        addView(mView);
        mLlWeek = mView.findViewById(R.id.ll_week);
        initRecyclerView();
        initAdapter();
        new LoadMonthRecordListTask().execute();
    }

    private void initRecyclerView() {
        mRecyclerView = mView.findViewById(R.id.rv_calendar_list);
        final LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        // The divider color is transparent and 25dp is converted to pixels for the decoration.
        // setDrawLastItem(false) leaves the last month without one.
        int color = Util.getContext().getResources().getColor(R.color.transparent);
        int padding = Util.dip2px(Util.getContext(), 25);
        DividerDecoration itemDecoration = new DividerDecoration(color, padding, 0, 0);
        itemDecoration.setDrawLastItem(false);

        mRecyclerView.addItemDecoration(itemDecoration);
    }

    private void initAdapter() {
        mAdapter = new ChatDateRecordAdapter(Util.getContext());
        mAdapter.setOnCalendarClickListener(new ChatDateRecordViewHolder.OnCalendarClickListener() {
            @Override
            public void OnCalendarClick(ChatMonthRecordInfo.DateRecord dateRecord, int position) {
                // When the tap lands in a different month, the calendar at the old activePosition
                // is fetched through the view holder's position lookup and reset before
                // activePosition moves to the tapped month.
                if (activePosition != position) {
                    CustomCalendar view = (CustomCalendar) ChatDateRecordViewHolder.getItemViewByPosition(activePosition);
                    view.reset();
                    activePosition = position;
                }
                // Counts the rows before the day's first row id and passes count + 1 to the detail
                // view. For example, 41 earlier rows give 42.
                int beforeRows = ImMessageDao.GetMessagesBeforeRow(mImConversationId, dateRecord.getRowId());
                MessageChatRecordDetailView view = new MessageChatRecordDetailView(beforeRows + 1, mImConversationId);
                getController().Push(view, "聊天记录");
            }
        });
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void OnPop(NavigationController controller) {
        super.OnPop(controller);
        // Drops the item views the view holder class keeps by position once this screen leaves the
        // stack.
        ChatDateRecordViewHolder.clearItemViews();
    }

    /**
     * Builds the month list on a background thread. It returns null when the conversation has no
     * dated records, and onPostExecute treats that as empty.
     */
    private class LoadMonthRecordListTask extends AsyncTask<Void, Void, List<ChatMonthRecordInfo>> {
        @Override
        protected List<ChatMonthRecordInfo> doInBackground(Void... params) {
            // Keys are day strings in the yyyy年MM月dd日 layout, such as 2019年03月10日.
            ArrayMap<String, String> chatDateRecord = ImMessageDao.getChatDateRecord(mImConversationId);
            if (null == chatDateRecord || chatDateRecord.size() <= 0) {
                return null;
            }
            List<ChatMonthRecordInfo> chatMonthRecordInfoList = new ArrayList<>();

            ArrayMap<String, String> months = new ArrayMap<>();
            List<ChatMonthRecordInfo.DateRecord> dateRecordList = new ArrayList<>();
            for (Map.Entry<String, String> entry : chatDateRecord.entrySet()) {
                String dateTimeStr = entry.getKey();                // 2019年03月10日
                String month = dateTimeStr.substring(0, 8); // 2019年03月10日 截取 2019年03月
                // Key and value are the same, so months works as a set and several days in one
                // month collapse into one entry.
                months.put(month, month);

                ChatMonthRecordInfo.DateRecord dateRecord = new ChatMonthRecordInfo.DateRecord();
                dateRecord.setSendDate(dateTimeStr);
                dateRecord.setSendMonth(month);
                // If the key fails to parse, the record keeps only its date strings, and day,
                // month, year and row id stay unset.
                Date date = Util.str2Date("yyyy年MM月dd日", dateTimeStr);
                if (null != date) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    dateRecord.setDay(calendar.get(Calendar.DATE));         // 日
                    // Calendar.MONTH is zero-based, so March reads 2 and is stored as 3.
                    dateRecord.setMonth(calendar.get(Calendar.MONTH) + 1);   // 月
                    dateRecord.setYear(calendar.get(Calendar.YEAR));        // 年
                    dateRecord.setRowId(ImMessageDao.getFirstRowIdOfDay(mImConversationId, Util.DateTimeToString(date))); // 当天第一条消息的行号
                }
                dateRecordList.add(dateRecord);
            }
            // Each month's list below filters this list in sequence, so it keeps the order set
            // here.
            Collections.sort(dateRecordList);

            // 补齐 会话中第一条消息的月份 到 当前月份 中间的月份
            String firstSendMonthOfConversation = ImMessageDao.getFirstSendMonthOfConversation(mImConversationId); // 当前会话中发送的第一条消息的月份： 2018年11月
            String currentDate = Util.dateToYearMonthString("yyyy年MM月", new Date()); // 当前时间的月份

            // String comparison matches date order because both sides are zero-padded yyyy年MM月.
            // For example, a first month of 2018年11月 and a current month of 2019年02月 add 2018年11月,
            // 2018年12月, 2019年01月 and 2019年02月, so months without messages still get a calendar.
            while (firstSendMonthOfConversation.compareTo(currentDate) <= 0) {
                months.put(firstSendMonthOfConversation, firstSendMonthOfConversation);
                firstSendMonthOfConversation = Util.getNextMonthString("yyyy年MM月", firstSendMonthOfConversation);
            }

            // Each month collects its day records by matching sendMonth, and filler months get an
            // empty list.
            for (Map.Entry entry : months.entrySet()) {
                String monthStr = (String) entry.getKey();

                ChatMonthRecordInfo chatMonthRecordInfo = new ChatMonthRecordInfo();
                chatMonthRecordInfo.setMonthStr(monthStr);

                ArrayList<ChatMonthRecordInfo.DateRecord> monthDateRecordList = new ArrayList<>();
                for (int i = 0; i < dateRecordList.size(); i++) {
                    ChatMonthRecordInfo.DateRecord dateRecord = dateRecordList.get(i);
                    if (monthStr.equals(dateRecord.getSendMonth())) {
                        monthDateRecordList.add(dateRecord);
                    }
                }
                chatMonthRecordInfo.setDateRecords(monthDateRecordList);
                chatMonthRecordInfoList.add(chatMonthRecordInfo);
            }

            // ArrayMap iteration order is not chronological, so the month list is sorted by
            // ChatMonthRecordInfo's own ordering before it is returned.
            Collections.sort(chatMonthRecordInfoList);
            return chatMonthRecordInfoList;
        }

        @Override
        protected void onPostExecute(List<ChatMonthRecordInfo> result) {
            // With no records, the ll_week layout is hidden and the adapter gets nothing.
            if (null == result || result.size() <= 0) {
                mLlWeek.setVisibility(View.GONE);
                return;
            }
            if (mAdapter == null) {
                initAdapter();
            }

            mLlWeek.setVisibility(View.VISIBLE);
            mAdapter.addAll(result);

            // 加载完成后滚动到最后一个月，并记为当前选中的position
            int count = mAdapter.getCount();
            if (count > 0) {
                mRecyclerView.scrollToPosition(count - 1);
                activePosition = count - 1;
            }
        }
    }
}
