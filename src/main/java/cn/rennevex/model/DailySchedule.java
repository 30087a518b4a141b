/*
 * Holds one day's schedules split into a morning list and an afternoon list. Both lists stay null
 * until their setters run.
 */
package cn.rennevex.model;

import java.util.ArrayList;
import java.util.Date;

public class DailySchedule {
	private Date day;
	/**
	 * The getters return the stored lists themselves, so edits made through them change this
	 * object.
	 */
	private ArrayList<Schedule> amSchedules;
	private ArrayList<Schedule> pmSchedules;
	
	public Date getDay() {
		return day;
	}
	public void setDay(Date day) {
		this.day = day;
	}
	public ArrayList<Schedule> getAmSchedules() {
		return amSchedules;
	}
	public void setAmSchedules(ArrayList<Schedule> amSchedules) {
		this.amSchedules = amSchedules;
	}
	public ArrayList<Schedule> getPmSchedules() {
		return pmSchedules;
	}
	public void setPmSchedules(ArrayList<Schedule> pmSchedules) {
		this.pmSchedules = pmSchedules;
	}
	
	
}
