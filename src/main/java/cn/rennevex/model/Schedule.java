package cn.rennevex.model;

import java.util.Date;

/**
 * One entry of a leader's schedule (table Schedule). Remind is 1 when it reminds; RemindState is a RemindState value.
 */
public class Schedule {
    private int id;
    private int sender;
    private Date scheduleDay;
    private Date beginTime;
    private Date endTime;
    private String content;
    private int remind;
    private int remindTime;
    private int intervalTime;
    private int remindState;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSender(int sender) {
        this.sender = sender;
    }

    public Date getScheduleDay() {
        return scheduleDay;
    }

    public void setScheduleDay(Date scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public Date getBeginTime() {
        return beginTime;
    }

    public void setBeginTime(Date beginTime) {
        this.beginTime = beginTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getRemind() {
        return remind;
    }

    public void setRemind(int remind) {
        this.remind = remind;
    }

    public void setRemindTime(int remindTime) {
        this.remindTime = remindTime;
    }

    public void setIntervalTime(int intervalTime) {
        this.intervalTime = intervalTime;
    }

    public int getRemindState() {
        return remindState;
    }

    public void setRemindState(int remindState) {
        this.remindState = remindState;
    }
}
