/*
 * Plain value holder for one calorie record: an id, a date string, the calorie amount, hour, day,
 * week, month and year bucket numbers, an upload flag and a linked sport plan id. It has no logic
 * beyond field access, and every field can be changed through a setter.
 */
package com.galremex.idrinkwaterapp.model;

public class CalRecordItem {
	private static final long serialVersionUID = 1L;
	
	private long calRecordId = 0;
	private String recordDate = "";
	/**
	 * Stored as a float and copied without rounding or range checks.
	 */
	private float cal = 0;
	private int dayid = 0;
	private int weekid = 0;
	private int monthid = 0;
	private int yearid = 0;
	private int hourid = 0;
	private long sportPlanId = 0;
	/**
	 * Kept as an int, 0 by default; nothing here limits it to particular values.
	 */
	private int uploaded = 0;

	/**
	 * Argument order differs from field order: hourid comes right after cal and before dayid, and
	 * the sport plan id is last, so mixing up the positional int ids still compiles.
	 */
	public CalRecordItem(long calRecordId, String recordDate, float cal, 
			int hourid, int dayid, int weekid, int monthid, int yearid, int uploaded, long sportPlanID){
		
		this.calRecordId = calRecordId;
		this.recordDate = recordDate;
		this.cal = cal;
		this.dayid = dayid;
		this.weekid = weekid;
		this.monthid = monthid;
		this.yearid = yearid;
		this.uploaded = uploaded;
		this.sportPlanId = sportPlanID;
		this.hourid = hourid;

	}

	public int getDayid() {
		return dayid;
	}

	public void setDayid(int dayid) {
		this.dayid = dayid;
	}

	public long getSportPlanId() {
		return sportPlanId;
	}

	public void setSportPlanId(long sportPlanId) {
		this.sportPlanId = sportPlanId;
	}

	public int getHourid() {
		return hourid;
	}

	public void setHourid(int hourid) {
		this.hourid = hourid;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public float getCal() {
		return cal;
	}

	public void setCal(float cal) {
		this.cal = cal;
	}

	public int getWeekid() {
		return weekid;
	}

	public void setWeekid(int weekid) {
		this.weekid = weekid;
	}

	public int getMonthid() {
		return monthid;
	}

	public void setMonthid(int monthid) {
		this.monthid = monthid;
	}

	public int getYearid() {
		return yearid;
	}

	public void setYearid(int yearid) {
		this.yearid = yearid;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	public long getCalRecordId() {
		return calRecordId;
	}

	public void setCalRecordId(long calRecordId) {
		this.calRecordId = calRecordId;
	}


}
