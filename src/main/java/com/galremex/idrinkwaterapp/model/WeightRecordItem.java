package com.galremex.idrinkwaterapp.model;

import java.io.Serializable;

/**
 * A weight record tagged with week, month and year ids. Its id is text, and dataid is a separate
 * number.
 */
public class WeightRecordItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String weightRecordId = "";
	private String recordDate = "";
	private float weight = 0;
	private long dataid = 0;
	private int weekid = 0;
	private int monthid = 0;
	private int yearid = 0;
	private int uploaded = 0;
	
	/**
	 * weekid, monthid, yearid and uploaded are adjacent ints, so a swapped argument compiles
	 * without warning. Every value goes through its setter.
	 */
	public WeightRecordItem(String weightRecordId, String recordDate, float weight, long dataid, int weekid, int monthid, int yearid, int uploaded){
		setWeightRecordId(weightRecordId);
		setRecordDate(recordDate);
		setWeight(weight);
		setDataid(dataid);
		setWeekid(weekid);
		setMonthid(monthid);
		setYearid(yearid);
		setUploaded(uploaded);
	}

	public String getWeightRecordId() {
		return weightRecordId;
	}

	public void setWeightRecordId(String weightRecordId) {
		this.weightRecordId = weightRecordId;
	}

	public String getRecordDate() {
		return recordDate;
	}

	public void setRecordDate(String recordDate) {
		this.recordDate = recordDate;
	}

	public float getWeight() {
		return weight;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public long getDataid() {
		return dataid;
	}

	public void setDataid(long dataid) {
		this.dataid = dataid;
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
	
}
