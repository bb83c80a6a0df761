/*
 * Serializable description of one sport plan: its id, creation time, type, start time, duration,
 * next run time, finish flags, repeat kind, finish time, per-session calories and upload and
 * notify flags. Times are longs in milliseconds, as the day constant shows. Type and repeat kind
 * are stored as enum ordinals, so reordering ConstantValue.SportType or ReclycleType changes the
 * meaning of stored values. New plans are built with the no-argument constructor and then
 * initiate, which derives nextTime, isRecycle and finishTime; the full constructor sets every
 * field directly with no derivation.
 */
package com.galremex.idrinkwaterapp.model;

import android.util.Log;

import com.galremex.idrinkwaterapp.common.ConstantValue;

import java.io.Serializable;

public class SportPlanItem implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * 24 × 60 × 60 × 1000 = 86,400,000 ms; the int product fits before widening to long.
	 */
	final private long dayInMills = 24 * 60 * 60 * 1000;
	final private long weekInMills = 7 * dayInMills;

	private long planID = 0;
	private long createTime = 0;
	private int planType = 0;
	private long planStartTime = 0;// 如果为回收，表示第一次开始时间
	private long durationTime = 0; // 计划持续时间 
	private long nextTime = 0;	// 如果是循环计划，表示下次执行时间
	private boolean isPlanFinish = false; // 本次训练是否完成
	private boolean isRecycle = false;		// 是否是回收
	private String planDetail = null;
	private boolean todayDone= false;
	private int recyleType = 0;
    /**
     * Set to -1 by initiate when the plan has no end: weekly plans and custom daily plans.
     */
    private long finishTime = 0; 
    private int perCal = 0;
    private boolean isUploaded = false;
    private boolean isNotify = false;

    /**
     * Sets everything to zero, false or null; isNotify is not assigned here and keeps its false
     * default.
     */
    public SportPlanItem() {
        this.planID = 0;
        this.createTime = 0;
        this.planType = 0;
        this.planStartTime = 0;
        this.durationTime = 0;
        this.nextTime = 0;
        this.isPlanFinish = false;
        this.isRecycle = false;
        this.planDetail = null;
        this.todayDone = false;
        this.recyleType = 0;
        this.finishTime = 0;
        this.perCal = 0;
        this.isUploaded = false;
    }

	/**
	 * isNotify comes before isUploaded in the parameter list, the reverse of their assignment
	 * order below, so check positions when passing these two booleans.
	 */
	public SportPlanItem(long planID, long createTime, int planType,
			long planStartTime, long durationTime, long nextTime,
			boolean isPlanFinish, boolean isRecycle,
			String planDetail, boolean todayDone, int recyleType,
            long finishTime, int perCal, boolean isNotify, boolean isUploaded) {
		this.planID = planID;
		this.createTime = createTime;
		this.planType = planType;
		this.planStartTime = planStartTime;
		this.durationTime = durationTime;
        this.nextTime = nextTime;
        this.isPlanFinish = isPlanFinish;
        this.isRecycle = isRecycle;
        this.planDetail = planDetail;
        this.todayDone= todayDone;
        this.recyleType = recyleType;
        this.finishTime = finishTime;
        this.isUploaded = isUploaded;
        this.perCal = perCal;
        this.isNotify = isNotify;
    }

    // 此接口用于给新new出来的SportPlanItem初始化，注意nextTime设置
    public void initiate(long planID, long createTime, ConstantValue.SportType planType,
                         long planStartTime, long durationTime, String planDetail, ConstantValue.ReclycleType recyleType, int perCal, boolean isNotify){

        // A null planType or recyleType fails with a NullPointerException at the ordinal calls
        // below, before the switch is reached.
        this.planID = planID;
        this.createTime = createTime;
        this.planType = planType.ordinal();
        this.planStartTime = planStartTime;
        this.durationTime = durationTime;
        this.planDetail = planDetail;
        this.recyleType = recyleType.ordinal();
        this.isPlanFinish = false;
        this.isUploaded = false;
        this.todayDone = false;
        this.isNotify = isNotify;
        this.perCal = perCal;
        // Every handled case sets nextTime to the start time, so the first run is at the start.
        switch(recyleType) {
        case DAYLY:
            this.nextTime = this.planStartTime;
            this.isRecycle = true;
            // Fixed-length daily plans end a set number of days after the first session ends:
            // JOGGING with start 0 and duration 1,800,000 gives 1,800,000 + 86,400,000 × 29 =
            // 2,507,400,000. A non-custom type not listed below leaves finishTime unchanged, 0 on
            // a new item.
            if(!planType.equals(ConstantValue.SportType.CUSTOM)){
                switch(planType){
                    case QUICK_WALK:
                    case JOGGING:
                        this.finishTime = this.planStartTime + this.durationTime + dayInMills*29;
                        break;
                    case RIDING:
                        this.finishTime = this.planStartTime + this.durationTime + dayInMills*6;
                        break;
                    case PLAN_GODNESS:
                        this.finishTime = this.planStartTime + this.durationTime + dayInMills*4;
                        break;
                }
            }else{
                this.finishTime = -1;
            }
            break;
        case WEEKLY:
            this.nextTime = this.planStartTime;
            this.isRecycle = true;
            this.finishTime = -1;
            break;
        case ONCE:
            this.nextTime = this.planStartTime;
            this.isRecycle = false;
            // A one-off plan ends when its single session does, at start plus duration.
            this.finishTime = this.planStartTime + this.durationTime;
            break;
        default:
            // This branch only logs, leaving nextTime, isRecycle and finishTime as they were.
            Log.e("ERROR: ", "ConstantValue.ReclycleType ILLEGAL!");
        }
    }

	public long getPlanID() {
		return planID;
	}

	public void setPlanID(long planID) {
		this.planID = planID;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getPlanType() {
		return planType;
	}

	/**
	 * Stores the ordinal; the int overload below stores the raw number unchanged, so both paths
	 * depend on the same enum ordering.
	 */
	public void setPlanType(ConstantValue.SportType planType) {
		this.planType = planType.ordinal();
	}

	public long getPlanStartTime() {
		return planStartTime;
	}

	public void setPlanStartTime(long planStartTime) {
		this.planStartTime = planStartTime;
	}

	public long getDurationTime() {
		return durationTime;
	}

	public void setDurationTime(long durationTime) {
		this.durationTime = durationTime;
	}

	public long getNextTime() {
		return nextTime;
	}

	public void setNextTime(long nextTime) {
		this.nextTime = nextTime;
	}

	public boolean isRecycle() {
		return isRecycle;
	}

	public void setIsRecycle(boolean isRecycle) {
		this.isRecycle = isRecycle;
	}

	public String getPlanDetail() {
		return planDetail;
	}

	public void setPlanDetail(String planDetail) {
		this.planDetail = planDetail;
	}

	public void setPlanType(int planType) {
		this.planType = planType;
	}

	public boolean isPlanFinish() {
		return isPlanFinish;
	}

	public void setIsPlanFinish(boolean isPlanFinish) {
		this.isPlanFinish = isPlanFinish;
	}

	public long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(long finishTime) {
		this.finishTime = finishTime;
	}

	public int getRecyleType() {
		return recyleType;
	}

	public void setRecyleType(int recyleType) {
		this.recyleType = recyleType;
	}

	public boolean isUploaded() {
		return isUploaded;
	}

	public void setIsUploaded(boolean isUploaded) {
		this.isUploaded = isUploaded;
	}

	public boolean isTodayDone() {
		return todayDone;
	}

	public void setTodayDone(boolean todayDone) {
		this.todayDone = todayDone;
	}

	public boolean isNotify() {
		return isNotify;
	}

	public void setIsNotify(boolean isNotify) {
		this.isNotify = isNotify;
	}

	public int getPerCal() {
		return perCal;
	}

	public void setPerCal(int perCal) {
		this.perCal = perCal;
	}

}
