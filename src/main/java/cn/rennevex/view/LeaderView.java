/*
 * Shows a leader's avatar, name and job above two weekly schedule lists, one for this week and one
 * for next, with two buttons that switch which week's layout is visible. Each list's adapter
 * renders a day through GetScheduleCellView. That method fills a morning and an afternoon column
 * with one time-and-content row per schedule, or a gray placeholder when a half-day has none. The
 * static helpers format a Date either as a month-day and weekday label or as a 24-hour time.
 */
package cn.rennevex.view;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.rennevex.R;
import cn.rennevex.adapter.CommonTableAdapter;
import cn.rennevex.control.CellPosition;
import cn.rennevex.control.NavigationView;
import cn.rennevex.dao.ScheduleDao;
import cn.rennevex.model.DailySchedule;
import cn.rennevex.model.Leader;
import cn.rennevex.model.Schedule;
import cn.rennevex.util.ImageUtility;
import cn.rennevex.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LeaderView extends NavigationView 
{
	/**
	 * Supplies the avatar id, name, job and the id used for both schedule queries; it is set
	 * before Create runs.
	 */
	Leader m_Leader;
	
	public LeaderView(Leader leader){
		super(Util.getContext());
		
		m_Leader = leader;
		
		Create();
	}
	
	private void Create(){
		View rootView = Inflate(R.layout.main_leader);
		addView(rootView);
		
		// Declared final so the button listeners below can capture them.
		final LinearLayout thisWeek = (LinearLayout)rootView.findViewById(R.id.layout_main_leader_this_week);
		final LinearLayout nextWeek = (LinearLayout)rootView.findViewById(R.id.layout_main_leader_next_week);
		
		final ListView listView = (ListView)rootView.findViewById(R.id.listView_main_leader);
		final ListView listView_next_week = (ListView)rootView.findViewById(R.id.listView_main_leader_next_week);
		
		ImageView imageView = (ImageView)rootView.findViewById(R.id.imageView_main_leader_avatar);
		TextView nameView = (TextView)rootView.findViewById(R.id.textView_main_leader_name);
		TextView jobView = (TextView)rootView.findViewById(R.id.textView_main_leader_job);
		
		final Button thisWeekButton = (Button)rootView.findViewById(R.id.button_main_leader_this_week);
		final Button nextWeekButton = (Button)rootView.findViewById(R.id.button_main_leader_next_week);
		
		ImageUtility.DisplayHeadImage(imageView, m_Leader.getId(), 64);
		
		nameView.setText(m_Leader.getName());
		jobView.setText(m_Leader.getJobName());
		
		// Each week button shows its own layout, hides the other one, puts the btn_meeting_top_bg
		// background on itself and clears the other button's background.
		thisWeekButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				thisWeek.setVisibility(View.VISIBLE);
				nextWeek.setVisibility(View.GONE);
				
				thisWeekButton.setBackgroundResource(R.drawable.btn_meeting_top_bg);
				nextWeekButton.setBackgroundDrawable(null);
			}
		});
		nextWeekButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				thisWeek.setVisibility(View.GONE);
				nextWeek.setVisibility(View.VISIBLE);
				
				thisWeekButton.setBackgroundDrawable(null);
				nextWeekButton.setBackgroundResource(R.drawable.btn_meeting_top_bg);
			}
		});
		
		// Both weeks are queried once here, and nothing in this view reloads them later.
		ArrayList<DailySchedule> schedules = ScheduleDao.GetThisWeekSchedulesByLeader(m_Leader.getId());
		
		// The adapter passes either a recycled row or null as cellView. Both lists share
		// GetScheduleCellView, so a day looks the same in either week.
		listView.setAdapter(new CommonTableAdapter<DailySchedule>(schedules, new CommonTableAdapter.IGetView<DailySchedule>(){

			@Override
			public View getView(DailySchedule item, CellPosition position, View cellView) {
				
				return GetScheduleCellView(item, cellView);
			}
		}));
		
		ArrayList<DailySchedule> schedules_next_week = ScheduleDao.GetNextWeekSchedulesByLeader(m_Leader.getId());
		
		listView_next_week.setAdapter(new CommonTableAdapter<DailySchedule>(schedules_next_week, new CommonTableAdapter.IGetView<DailySchedule>(){

			@Override
			public View getView(DailySchedule item, CellPosition position, View cellView) {
				
				return GetScheduleCellView(item, cellView);
			}
		}));
	}
	
	private View GetScheduleCellView(DailySchedule item, View cellView)
	{
		// Inflates a new row only when none is passed for reuse; otherwise the passed row is
		// refilled.
		if(cellView == null)
		{
			cellView = Inflate(R.layout.listviewitem_leader, null);
		}
		cellView.setEnabled(false);
		
		LinearLayout layout_am = (LinearLayout)cellView.findViewById(R.id.layout_item_leader_am);
		TextView day = (TextView)cellView.findViewById(R.id.textView_item_leader_day);
		LinearLayout layout_pm = (LinearLayout)cellView.findViewById(R.id.layout_item_leader_pm);
		// a reused row still holds the rows of the day it showed before
		layout_am.removeAllViews();
		layout_pm.removeAllViews();
		
		day.setText(GetToWeek(item.getDay()));
		
		// These params and the gray placeholder are used only by the morning column, and only when
		// it has no schedules.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(Util.getContext());
		textView.setTextColor(Color.GRAY);
		
		textView.setText("无");
		textView.setLayoutParams(params);
		// An empty morning gets the single placeholder; otherwise one CreateTimeCellView row is
		// added per schedule, in list order.
		if(item.getAmSchedules().size() == 0)
		{
			layout_am.addView(textView);
		}
		else
		{
			for(Schedule s : item.getAmSchedules())
			{
				layout_am.addView(CreateTimeCellView(s));
			}
		}
		
		if(item.getPmSchedules().size() == 0)
		{
			// a view can only have one parent, so the afternoon gets its own placeholder
			TextView pmTextView = new TextView(Util.getContext());
			pmTextView.setTextColor(Color.GRAY);
			pmTextView.setText("无");
			pmTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			layout_pm.addView(pmTextView);
		}
		else
		{
			for(Schedule s : item.getPmSchedules())
			{
				layout_pm.addView(CreateTimeCellView(s));
			}
		}
		
		return cellView;
	}
	
	private LinearLayout CreateTimeCellView(Schedule schedule)
	{
		// Built with LinearLayout's default horizontal orientation, so the time and the content
		// sit side by side.
		LinearLayout cell = new LinearLayout(Util.getContext());
		
		String beginTime = GetToTime(schedule.getBeginTime());
		String endTime = GetToTime(schedule.getEndTime());
		
		String content = schedule.getContent();
		
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// The right margin from Util.getDipPx(10) keeps a gap between the time range and the
		// content.
		params.setMargins(0, 0, Util.getDipPx(10), 0);
		TextView timeView = new TextView(Util.getContext());
		timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		timeView.setTextColor(Color.GRAY);
		timeView.setLayoutParams(params);
		// A schedule from 9:00 to 10:30 reads 09:00~10:30.
		timeView.setText(String.format("%s~%s", beginTime, endTime));
		
		TextView contentView = new TextView(Util.getContext());
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		contentView.setTextColor(Color.GRAY);
		contentView.setText(content);
		// Fresh params for the content. Weight 1 gives it the width left over after the time text.
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		contentView.setLayoutParams(params);
		
		cell.addView(timeView);
		cell.addView(contentView);
		
		return cell;
	}

	/**
	 * Turns a Date into two lines: month-day, then the weekday name, read through a Calendar in
	 * the default time zone.
	 */
	public static String GetToWeek(Date day)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        
        c.setFirstDayOfWeek(Calendar.SUNDAY);
        
        // Calendar months are zero-based, so 1 is added.
        int month = c.get(Calendar.MONTH) + 1;
        int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
        
        int dayOfWeek = c.get(Calendar.DAY_OF_WEEK);
        
        String week = "";
        // DAY_OF_WEEK picks one of seven names. Every value Calendar returns for that field has a
        // case, so week is always replaced.
        switch (dayOfWeek)
        {
            case Calendar.SUNDAY:
                week = "星期日";
            	break;
            case Calendar.MONDAY:
            	week = "星期一";
            	break;
            case Calendar.TUESDAY:
            	week = "星期二";
            	break;
            case Calendar.WEDNESDAY:
            	week = "星期三";
            	break;
            case Calendar.THURSDAY:
            	week = "星期四";
            	break;
            case Calendar.FRIDAY:
            	week = "星期五";
            	break;
            case Calendar.SATURDAY:
            	week = "星期六";
            	break;
        }
        
        // %2d pads a one-digit month with a space and %02d pads the day with a zero, so month 3,
        // day 5 gives " 3-05", then a newline and the weekday name.
        return String.format("%2d-%02d\n%s", month, dayOfMonth, week);
    }

    /**
     * Uses HOUR_OF_DAY, the 0-23 field, so 2:07 in the afternoon becomes 14:07 and 9:05 in the
     * morning becomes 09:05.
     */
    public static String GetToTime(Date day)
    {
        Calendar c = Calendar.getInstance();
        c.setTime(day);
        
        int minute = c.get(Calendar.MINUTE);
        return String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), minute);
    }
}
