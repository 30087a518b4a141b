/*
 * Binds one month of chat records into a calendar widget and passes day taps to a listener along
 * with the adapter position. Only taps on days whose record has a positive row id are passed on.
 * Each bind also stores the itemView in a static map keyed by position, which
 * getItemViewByPosition reads until clearItemViews empties it. The listener field is read at tap
 * time, so it can be set before or after binding.
 */
package cn.rennevex.viewholder;

import android.view.View;
import android.view.ViewGroup;

import cn.rennevex.R;
import cn.rennevex.model.ChatMonthRecordInfo;
import cn.rennevex.widget.customcalendar.CustomCalendar;
import cn.rennevex.widget.recyclerview.adapter.BaseViewHolder;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

public class ChatDateRecordViewHolder extends BaseViewHolder<ChatMonthRecordInfo> {

    private CustomCalendar mCalendar;
    private OnCalendarClickListener mOnCalendarClickListener;
    /**
     * Shared by every holder and keyed by adapter position. Entries are added on bind, so one
     * recycled itemView can sit under several positions; ChatDateRecordView clears them when it is
     * popped.
     */
    private static ConcurrentHashMap<Integer, View> allItemView = new ConcurrentHashMap<>();

    public ChatDateRecordViewHolder(ViewGroup parent) {

        super(parent, R.layout.item_chat_date_record_calendar);
        mCalendar = $(R.id.calendar);

    }

    public static View getItemViewByPosition(int position) {
        return allItemView.get(position);
    }

    public static void clearItemViews() {
        allItemView.clear();
    }

    @Override
    public void setData(final ChatMonthRecordInfo data, final int position) {
        // Null data or a null month string returns before the map write, so that position keeps
        // whatever view it held before.
        if (data == null || data.getMonthStr() == null) return;

        // Replaces any view already stored under this position.
        allItemView.put(position, itemView);

        mCalendar.setData(data);
        // A new listener is set on every bind, so taps report the position from the latest bind,
        // not an earlier one.
        mCalendar.setOnClickListener(new CustomCalendar.onClickListener() {

            @Override
            public void onTitleClick(String btn, Date d) {

            }

            @Override
            public void onDayClick(ChatMonthRecordInfo.DateRecord dateRecord) {
                // Days with a row id of zero or below are ignored and never reach the listener.
                if (dateRecord != null && dateRecord.getRowId() > 0) {
                    if (mOnCalendarClickListener != null) {
                        mOnCalendarClickListener.OnCalendarClick(dateRecord, position);
                    }
                }
            }
        });
    }

    public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
        mOnCalendarClickListener = onCalendarClickListener;

    }

    public interface OnCalendarClickListener {
        void OnCalendarClick(ChatMonthRecordInfo.DateRecord dateRecord, int position);
    }
}
