/*
 * Serializable holder for a consumption entry keyed by a string id, with a separate long dataid
 * alongside it, plus date, amount and upload flag.
 */
package com.galremex.idrinkwaterapp.model;

import java.io.Serializable;

public class ConsumptionItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String consumptionId = "";
	private String consumptionDate = "";
	private float consumptionAmount = 0;
	/**
	 * Defaults to 0 when not set; this class does not tie its value to consumptionId.
	 */
	private long dataid = 0;
	private int uploaded = 0;
	
	/**
	 * As in ConsumptionDetailItem, each value goes through its setter, so overriding a setter
	 * affects construction; no argument is checked and null strings are stored as given.
	 */
	public ConsumptionItem(String consumptionId, String consumptionDate, float consumptionAmount, long dataid, int uploaded){
		setConsumptionId(consumptionId);
		setConsumptionDate(consumptionDate);
		setConsumptionAmount(consumptionAmount);
		setDataid(dataid);
		setUploaded(uploaded);
	}

	public String getConsumptionId() {
		return consumptionId;
	}

	public void setConsumptionId(String consumptionId) {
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

	public long getDataid() {
		return dataid;
	}

	public void setDataid(long dataid) {
		this.dataid = dataid;
	}

	public int getUploaded() {
		return uploaded;
	}

	public void setUploaded(int uploaded) {
		this.uploaded = uploaded;
	}
	
}
