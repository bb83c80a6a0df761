/*
 * Serializable plan entry made of six strings and an int. Only the status can change after
 * construction; every other value is fixed by the constructor and read back through getters.
 */
package com.galremex.idrinkwaterapp.model;

import java.io.Serializable;

public class PlanItem implements Serializable{

	private static final long serialVersionUID = 1L;
	
	private String planId = "";
	private String planText = "";
	private String planSound = "";
	private String planTime = "";
	private String planStatus = "";
	private String planDetail = "";
	/**
	 * Exposed through getPlanPIID, whose capitalisation differs from the field name.
	 */
	private int planPIId = 0;
	
	/**
	 * Six adjacent String parameters leave argument order as the only guard; a swapped text and
	 * sound still compiles.
	 */
	public PlanItem(String planId, String planText, String planSound, 
			String planTime, String planStatus,String planDetail, int planPIId){
		
		this.planId = planId;
		this.planText = planText;
		this.planSound = planSound;
		this.planTime = planTime;
		this.planStatus = planStatus;
		this.planDetail = planDetail;
		this.planPIId = planPIId;
	}

	public String getPlanId() {
		return planId;
	}

	public String getPlanText() {
		return planText;
	}

	public String getPlanSound() {
		return planSound;
	}

	public String getPlanTime() {
		return planTime;
	}

	public String getPlanStatus() {
		return planStatus;
	}

	public void setPlanStatus(String status) {
		planStatus = status;
	}

	public String getPlanDetail() {
		return planDetail;
	}

	public int getPlanPIID() {
		return planPIId;
	}

}
