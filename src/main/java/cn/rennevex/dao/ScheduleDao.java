package cn.rennevex.dao;

import android.database.Cursor;
import android.util.Log;
import android.view.View;

import cn.rennevex.Main;
import cn.rennevex.im.ImService;
import cn.rennevex.model.DailySchedule;
import cn.rennevex.model.Leader;
import cn.rennevex.model.LeaderPermission;
import cn.rennevex.model.Office;
import cn.rennevex.model.Schedule;
import cn.rennevex.util.DbHelper;
import cn.rennevex.util.Util;
import cn.rennevex.view.ScheduleView;

import im.AppItem;
import im.AppType;
import im.RemindState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import net.sqlcipher.database.SQLiteDatabase;

public class ScheduleDao {
    //获取所有领导
    public static ArrayList<Leader> GetLeaders(){
        ArrayList<Leader> all = new ArrayList<Leader>();
        try(DbHelper helper= DbHelper.Main()){
            Cursor cursor= helper.Get().rawQuery("select l.Id,c.Name,l.Job_Name,l.Sort_Index from Leading_Members l inner join Contact c on l.Id=c.ID order by Sort_Index",new String[]{});
            if(cursor!=null){
                while (cursor.moveToNext()){
                    Leader item = new Leader();
                    item.setId(cursor.getInt(0));
                    item.setName(cursor.getString(1));
                    item.setJobName(cursor.getString(2));
                    item.setSortIndex(cursor.getInt(3));
                    all.add(item);
                }
                cursor.close();
            }

        } catch (Exception e) {
            Log.e("Sql", "GetLeaders,error:" + e.getMessage());
        }
        return all;
    }
    /**
     * 获取领导权限
     */
    public static ArrayList<LeaderPermission> GetLeaderPermissionsByLeaderId(int leaderId)
    {
        ArrayList<LeaderPermission> result = new ArrayList<LeaderPermission>();
        try(DbHelper helper = DbHelper.Main()){
            Cursor cursor =helper.Get().rawQuery("select id,leader_id,member_type,member,level from leader_permission where leader_id=?",new String[]{String.valueOf(leaderId)});
            while (cursor.moveToNext()){
                LeaderPermission item= new LeaderPermission();
                item.setId(cursor.getInt(0));
                item.setLeaderId(cursor.getInt(1));
                item.setMemberType(cursor.getInt(2));
                item.setMember(cursor.getInt(3));
                item.setLevel(cursor.getInt(4));
                result.add(item);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "GetLeaderPermissions,error:" + e.getMessage());
        }
        return result;
    }
   /**
    * 更新日程提醒
    */
    public static  void UpdateScheduleRemind(){
        int unReadCount = 0;
        try (DbHelper helper = DbHelper.Main()) {
            SQLiteDatabase db = helper.Get();
            // Now is parsed back from its own string form so it has the same format and precision
            // as the stored times.
            Date now = Util.StringToDate(Util.DateNowToString());
            Cursor cursor = db.rawQuery("select Id,Begin_Time,End_Time,Content,Remind_Time,Interval_Time, Remind_State,last_remind  from Schedule where Leader=? and is_remind=1 and (Remind_State=0 or  Remind_State=1)", new String[]{String.valueOf(ContactDao.getLastLogonContact().getId())});

            while (cursor.moveToNext()) {
                int scheduleId = cursor.getInt(0);
                Date begin = Util.StringToDate(cursor.getString(1));
                Date end = Util.StringToDate(cursor.getString(2));
                String content = cursor.getString(3);
                int remindSeconds = cursor.getInt(4) * 60;
                int intervalSeconds = cursor.getInt(5) * 60;
                RemindState remindState = RemindState.findByValue(cursor.getInt(6));
                // A schedule that has ended stops reminding: state 1 is set to NotRemind, and it
                // is not counted as unread.
                if ((end.getTime() - now.getTime()) < 0) {
                    if (remindState == RemindState.HaveRemind) {
                        Schedule item = new Schedule();
                        item.setId(scheduleId);
                        CancelNotice(item);
                    }
                } else if (remindState == RemindState.UnRemind) {//未提醒
                    // Fires once now passes the begin time minus the lead time, e.g. begin 10:00
                    // with Remind_Time 15 gives 900 seconds, so it fires from 09:45 on.
                    // Remind_Time and Interval_Time are stored in minutes.
                    if (((begin.getTime() / 1000) - remindSeconds) < now.getTime() / 1000) {
                        if (end.getTime() < now.getTime()) continue;
                        ActiveNotice(scheduleId, content);
                        unReadCount++;
                        Util.PlayRingTone(ClientConfigDao.RingTone.get(), ClientConfigDao.getIsRingTone());
                    }
                } else {
                    // A schedule already in state 1 counts as unread on every call, whether or not
                    // it re-rings this time.
                    unReadCount++;
                    Date lastRemindTime = Util.StringToDate(cursor.getString(7));
                    // Re-rings once Interval_Time has passed since last_remind, e.g. 5 minutes
                    // means 300 seconds. An interval of 0 re-rings on every call.
                    if ((now.getTime() - lastRemindTime.getTime()) / 1000 >= intervalSeconds) {
                        ActiveNotice(scheduleId, content);
                        Util.PlayRingTone(ClientConfigDao.RingTone.get(), ClientConfigDao.getIsRingTone());
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Log.e("Sql", "UpdateScheduleRemind,error:" + e.getMessage());
        }
        // Runs even after a query error, so the badge is then set to whatever count was reached.
        RefreshUnReadCount(unReadCount);
    }

    /**
     * 设置日程未读数
     */
    public  static void RefreshUnReadCount(int count) {
        AppItem item = PageConfigDao.getAppItemByType(AppType.Schedule);
        if (item == null) return;
        ChannelDao.setUnReadCount(item.Name,count);

        if(Main.getInstance()==null) return;
        Main.getInstance().RefreshChannelUnReadCount();

        ScheduleView view = ScheduleView.getInstance();
        if(view==null) return;

        // Returns before updating the view if no Schedule app item is configured, or if the main
        // screen or schedule view is not open.
        Office office = OfficeDao.GetOfficeByName(item.Name);
        // This only shows the badge. A zero count leaves its visibility as it was.
        if(office.getUnreadCount()>0){
            view.tipView.setVisibility(View.VISIBLE);
            view.tipView.setText(String.valueOf(office.getUnreadCount()));
        }

        view.Refresh();
    }
    /**
     * 获取领导日程
     */
    public static ArrayList<Schedule> GetScheduleByLeader(int leaderId, String schedulesBeginDay, String schedulesEndDay) {
        ArrayList<Schedule> result = new ArrayList<Schedule>();
        try(DbHelper helper = DbHelper.Main()){
            // Rows are ordered by day and start time. GetDailySchedulesByLeader depends on this
            // order for its grouping.
            Cursor cursor = helper.Get().rawQuery("select id,sender,schedule_day,begin_time,end_time,content,is_remind,remind_time,interval_time,remind_state from Schedule where Leader=? and begin_time>=? and begin_time<=? order by Schedule_Day ,Begin_Time", new String[]{String.valueOf(leaderId), schedulesBeginDay, schedulesEndDay});
            if(cursor!=null){
                while (cursor.moveToNext()) {
                    Schedule schedulesItem = new Schedule();
                    schedulesItem.setId(cursor.getInt(0));
                    schedulesItem.setSender(cursor.getInt(1));
                    schedulesItem.setScheduleDay(Util.StringToDate(cursor.getString(2)));
                    schedulesItem.setBeginTime(Util.StringToDate(cursor.getString(3)));
                    schedulesItem.setEndTime(Util.StringToDate(cursor.getString(4)));
                    schedulesItem.setContent(cursor.getString(5));
                    schedulesItem.setRemind(cursor.getInt(6));
                    schedulesItem.setRemindTime(cursor.getInt(7));
                    schedulesItem.setIntervalTime(cursor.getInt(8));
                    schedulesItem.setRemindState(cursor.getInt(9));
                    result.add(schedulesItem);
                }
                cursor.close();
            }
        } catch (Exception e) {
            Log.e("Sql", "GetScheduleByLeader,error:" + e.getMessage());
        }
        return result;
    }

    /**
     * 激活提醒
     */
    static void ActiveNotice(int id, String content) {
        try (DbHelper helper = DbHelper.Main()){
            SQLiteDatabase db = helper.Get();
            // Setting state 1 and last_remind here is what the interval branch of
            // UpdateScheduleRemind reads on later calls.
            db.execSQL("update Schedule set Remind_State=1, last_remind=? where Id =?", new String[]{Util.DateNowToString(), String.valueOf(id)});
            if(ImService.getInstance()!=null ) ImService.getInstance().ShowNotify(String.format("日程提醒:%s", content));
        } catch (Exception e) {
            Log.e("Sql", "Method: ActiveNotice,error:" + e.getMessage());
        }
    }

    /**
     * 取消提醒
     */
    public static void CancelNotice(Schedule schedule) {
        try (DbHelper helper = DbHelper.Main()){
            SQLiteDatabase db = helper.Get();
            // The passed schedule's state is changed before the update, so it stays changed even
            // if the write fails.
            schedule.setRemindState(RemindState.NotRemind.getValue());
            String[] bindArgs = new String[2];
            bindArgs[0] = String.valueOf( schedule.getRemindState());
            bindArgs[1] = String.valueOf( schedule.getId());
            db.execSQL("update Schedule set Remind_State=? where Id =?",bindArgs);
        } catch (Exception e) {
            Log.e("Sql", "Method: CancelNotice,error:" + e.getMessage());
        }
    }

    /**
     * 获取本周日程
     */
    public static ArrayList<DailySchedule> GetThisWeekSchedulesByLeader(int leaderId) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Calendar picks the Monday inside the current week as the default locale defines it.
        // Where weeks start on Sunday, a Sunday moves forward to the next Monday.
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        String schedulesBeginDay = dateFormat.format(cal.getTime());
        // The end bound is the following Monday. begin_time is compared as text, so a value with a
        // time part on that day sorts after the bare date and is left out.
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        String schedulesEndDay = dateFormat.format(cal.getTime());
        return GetDailySchedulesByLeader(leaderId, schedulesBeginDay, schedulesEndDay);
    }

    /**
     * 获取下周日程
     */
    public static ArrayList<DailySchedule> GetNextWeekSchedulesByLeader(int leaderId) {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        cal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        String schedulesBeginDay = dateFormat.format(cal.getTime());
        cal.add(Calendar.WEEK_OF_YEAR, 1);
        String schedulesEndDay = dateFormat.format(cal.getTime());
        return GetDailySchedulesByLeader(leaderId, schedulesBeginDay, schedulesEndDay);
    }

    private static ArrayList<DailySchedule> GetDailySchedulesByLeader(int leaderId, String schedulesBeginDay, String schedulesEndDay) {
        ArrayList<DailySchedule> result = new ArrayList<>();
        int rowIndex = 1;
        ArrayList<Schedule> amSchedules = new ArrayList<>();
        ArrayList<Schedule> pmSchedules = new ArrayList<>();
        ArrayList<Schedule> all = GetScheduleByLeader(leaderId, schedulesBeginDay, schedulesEndDay);
        DailySchedule dailyItem = new DailySchedule();
        for (Schedule item : all) {
            if(dailyItem.getDay()==null){
                dailyItem.setDay( item.getScheduleDay());
            }
            // Date.getDay() is the weekday, 0 to 6. It tells days apart only because the range
            // spans one week and rows come ordered by Schedule_Day.
            if (dailyItem.getDay().getDay() == item.getScheduleDay().getDay()) {
                // A schedule starting before 12:00 is morning, and one from 12:00 on is afternoon.
                if (item.getBeginTime().getHours() < 12) {
                    amSchedules.add(item);
                } else {
                    pmSchedules.add(item);
                }
            } else {
                dailyItem.setAmSchedules(amSchedules);
                dailyItem.setPmSchedules(pmSchedules);
                result.add(dailyItem);
                dailyItem = new DailySchedule();
                dailyItem.setDay(item.getScheduleDay());

                amSchedules = new ArrayList<Schedule>();
                pmSchedules = new ArrayList<Schedule>();
                if (item.getBeginTime().getHours() < 12) {
                    amSchedules.add(item);
                } else {
                    pmSchedules.add(item);
                }
            }
            // The last group is only saved on the final row. An empty result list gives an empty
            // week.
            if (rowIndex == all.size()) {
                dailyItem.setAmSchedules(amSchedules);
                dailyItem.setPmSchedules(pmSchedules);
                result.add(dailyItem);
            }
            rowIndex++;
        }
        return result;
    }


}
