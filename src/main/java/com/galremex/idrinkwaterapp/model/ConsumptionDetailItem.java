/*
 * Serializable holder for one consumption entry with a numeric id, a date string, an amount and an
 * upload flag.
 */
package com.galremex.idrinkwaterapp.model;

import java.io.Serializable;

public class ConsumptionDetailItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Unlike ConsumptionItem, the id here is a long, not a string.
	 */
	private long consumptionId = 0;
	private String consumptionDate = "";
	private float consumptionAmount = 0;
	private int uploaded = 0;
	
	/**
	 * Fields are filled through the public setters, not direct assignment, so a subclass that
	 * overrides a setter has its override run during construction, before its own fields are set.
	 */
	public ConsumptionDetailItem(long consumptionId, String consumptionDate, float consumptionAmount, int uploaded){
		setConsumptionId(consumptionId);
		setConsumptionDate(consumptionDate);
		setConsumptionAmount(consumptionAmount);
		setUploaded(uploaded);
	}

	public long getConsumptionId() {
		return consumptionId;
	}

	public void setConsumptionId(long consumptionId) {
		this.consumptionId = consumptionId;
	}

	public String getConsumptionDate() {
		return consumptionDate;
	}

	public void setConsumptionDate(String consumptionDate) {
		this.consumptionDate = consumptionDate;
	}

	public float getConsumptionAmount() {
		return consumptionAmount;
	}

	public void setConsumptionAmount(float consumptionAmount) {
		this.consumptionAmount = consumptionAmount;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}

	
}
