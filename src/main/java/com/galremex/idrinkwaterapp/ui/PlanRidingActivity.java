/*
 * Builds a screen for scheduling a daily 30-minute riding plan. On creation it estimates calories
 * from the stored body weight and lets the user pick a start time through a date-time picker. On
 * confirm it saves a SportPlanItem to TableSportTimePlan, optionally schedules a notification, and
 * closes. The picker callback writes the chosen time into setTime, which the confirm handler
 * reads, so the time shown on btnTimeSelector and the saved start stay in step. setText fills five
 * collapsible question-and-answer blocks whose answers open and close on tap.
 */
package com.galremex.idrinkwaterapp.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.MaterialDialog;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseActivity;
import com.galremex.idrinkwaterapp.common.BabushkaText;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.database.TableWeightRecord;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.utils.ThemeUtils;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.Calendar;
import java.util.Date;

import mehdi.sakout.fancybuttons.FancyButton;

public class PlanRidingActivity extends BaseActivity {

	private ToggleButton btnReminder;

	private SaveData saveData;
	private TableSportTimePlan tableSportTimePlan;
	private TableWeightRecord tableWeightRecord;
	private SportPlanItem sportPlanItem;

	private BabushkaText keyText;
	private BabushkaText Q1, Q2, Q3, Q4, Q5;
	private BabushkaText A1, A2, A3, A4, A5;

	private TextView txtCalCost;
	private FancyButton btnTimeSelector;
	private FancyButton btnConfirm;

	/**
	 * Calories burned per kilogram of body weight per hour of riding; every calorie figure here is
	 * weight × calFactor × minutes / 60.
	 */
	private final float calFactor = 6.1f;
	/**
	 * Planned start time in epoch milliseconds; it is -1 only until onCreate sets it to the
	 * current time, and afterwards only a picker choice that passes validation changes it.
	 */
	private long setTime = -1;
	/**
	 * Calories for one 30-minute session, stored in the saved plan item.
	 */
	private int perCal = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_plan_riding);
		tableSportTimePlan = new TableSportTimePlan(this);
		tableWeightRecord = new TableWeightRecord(this);
		sportPlanItem = new SportPlanItem();
		saveData = new SaveData(PlanRidingActivity.this);
		txtCalCost = (TextView) findViewById(R.id.cost_cal_value);
		float weight;
		// Prefers the float "now_weight" entry and falls back to the integer "weight_new_key"
		// entry when that is absent.
		if(objSaveData.isExist("now_weight"))
			weight = objSaveData.getFloat("now_weight");
		else
			weight = objSaveData.getInt("weight_new_key");
		// Weekly calories: 30 minutes of riding every day for 7 days
		txtCalCost.setText(String
				.valueOf(Math.round(weight * calFactor * 7 * 30 / 60))
				+ "千卡");

		// Per-session value: with 60 kg, 60 × 6.1 × 30 / 60 = 183. The weekly figure shown above
		// is seven times this, 60 × 6.1 × 7 × 30 / 60 = 1281.
		perCal = Math.round(weight * calFactor * 30 / 60);

		keyText = (BabushkaText) findViewById(R.id.text);
		keyText.addPiece(new BabushkaText.Piece.Builder(" 要点说明 ")
				.textColor(Color.parseColor("#FFFFFF"))
				.style(Typeface.BOLD)
				.build());
		keyText.display();

		Q1 = (BabushkaText) findViewById(R.id.textQ1);
		A1 = (BabushkaText) findViewById(R.id.textA1);
		Q2 = (BabushkaText) findViewById(R.id.textQ2);
		A2 = (BabushkaText) findViewById(R.id.textA2);
		Q3 = (BabushkaText) findViewById(R.id.textQ3);
		A3 = (BabushkaText) findViewById(R.id.textA3);
		Q4 = (BabushkaText) findViewById(R.id.textQ4);
		A4 = (BabushkaText) findViewById(R.id.textA4);
		Q5 = (BabushkaText) findViewById(R.id.textQ5);
		A5 = (BabushkaText) findViewById(R.id.textA5);

		btnTimeSelector = (FancyButton) findViewById(R.id.btn_time_selector);
		// The button starts out showing the current time and setTime holds the same moment, so
		// confirming without opening the picker schedules the plan from now.
		btnTimeSelector.setText(getTime(Calendar.getInstance()));
		setTime = Calendar.getInstance().getTimeInMillis();

		btnTimeSelector.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
					// The picker cannot go before the present, and its result goes to listener,
					// which checks the chosen time again.
					new SlideDateTimePicker.Builder(
							getSupportFragmentManager())
							.setListener(listener)
							.setInitialDate(new Date()).setMinDate(new Date())
							.setTheme(SlideDateTimePicker.HOLO_LIGHT).build().show();
			}
		});

		btnReminder = (ToggleButton) findViewById(R.id.timeTB);
		// Reminder defaults to on; its click handler does nothing because the confirm handler
		// reads isChecked() at save time.
		btnReminder.setChecked(true);
		btnReminder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			}
		});

		btnConfirm = (FancyButton) findViewById(R.id.btn_confirm);
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both creation timestamps are the confirm moment, and the duration is 1000 × 60 ×
				// 30 = 1,800,000 ms. The start time, perCal and the reminder flag come from state
				// set earlier on this screen.
				if (sportPlanItem != null) {
					// sport time: 30分钟, repeated daily
					sportPlanItem.initiate(Calendar.getInstance()
							.getTimeInMillis(), Calendar.getInstance()
							.getTimeInMillis(),
							ConstantValue.SportType.RIDING, setTime,
							1000 * 60 * 30,
							"骑行 30分钟", ConstantValue.ReclycleType.DAYLY,
							perCal, btnReminder.isChecked());
					tableSportTimePlan.add(sportPlanItem);
					// The plan is stored either way; a notification is created only when the
					// reminder toggle is on.
					if (btnReminder.isChecked()) {
						Utils.createSportNotification(
								getApplicationContext(), sportPlanItem);
					}
				}
				// The screen closes after confirm whether or not a plan was saved.
				finish();
			}
		});

		setText();
	}


	/**
	 * Shared by the time button and the error dialog, so every re-opened picker reports back here.
	 * An accepted choice updates both the button text and setTime.
	 */
	private SlideDateTimeListener listener = new SlideDateTimeListener() {

		@Override
		public void onDateTimeSet(Date date) {

			// Times more than ConstantValue.minInMills before now go to the error branch and leave
			// setTime and the button unchanged. That dialog is built inside runOnUiThread so it
			// runs on the main thread.
			final Calendar c = Calendar.getInstance();
			c.setTime(date);
			final String time = getTime(c);

			// Reject start times more than one minute in the past
			if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis()-ConstantValue.minInMills){
				PlanRidingActivity.this.runOnUiThread(new Runnable() {
				@Override
				public void run() { 
			new MaterialDialog.Builder(PlanRidingActivity.this)
					.positiveColorRes(R.color.idw_accent_color)
					.theme(ThemeUtils.getDialogTheme(PlanRidingActivity.this))
					.title("设定错误")
					.content("计划开始时间"+ time + "小于当前时间，请重新选择")
					.positiveText(android.R.string.ok)
					.callback(new MaterialDialog.ButtonCallback() {
						@Override
						public void onPositive(MaterialDialog dialog) {
								// Re-opens the picker with the same listener, so the user loops
								// until a valid time is chosen or the picker is cancelled.
								new SlideDateTimePicker.Builder(getSupportFragmentManager())
										.setListener(listener)
										.setInitialDate(new Date()).setMinDate(new Date())
										.setTheme(SlideDateTimePicker.HOLO_LIGHT).build().show();
						}
					}).build()
					.show();
			}
		    });
			} else {
			btnTimeSelector.setText(getTime(c));
			setTime = c.getTimeInMillis();
			}
		}

		// Cancelling keeps the previous setTime and button text.
		@Override
		public void onDateTimeCancel() {
		}
	};

	/**
	 * Formats as year-month-day hour:minute with two spaces on each side; Calendar.MONTH is
	 * zero-based, so January (0) becomes month 1 after the +1.
	 */
	private String getTime(Calendar nowTime) {
		return "  " + nowTime.get(Calendar.YEAR) + "-"
				+ Utils.getPadding(nowTime.get(Calendar.MONTH) + 1) + "-"
				+ Utils.getPadding(nowTime.get(Calendar.DATE)) + " "
				+ Utils.getPadding(nowTime.get(Calendar.HOUR_OF_DAY)) + ":"
				+ Utils.getPadding(nowTime.get(Calendar.MINUTE)) + "  ";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * Fills five question-and-answer pairs the same way. Each question is displayed at once and
	 * each answer starts GONE. Tapping a question toggles its answer, and display() is called each
	 * time the answer is shown.
	 */
	private void setText() {

		Q1.addPiece(new BabushkaText.Piece.Builder(" Q1：训练要点?  >")
				.textColor(Color.parseColor("#414141"))
				.style(Typeface.BOLD)
				.build());

		Q1.display();

		A1.addPiece(new BabushkaText.Piece.Builder(
				" A1：单次训练请连续骑行30分钟以上，无间歇。先将自行车调至最低档，每骑行5分钟增加1档阻力，30分钟内不断增加阻力，但不要让自己感到吃力。运动完必须对双腿进行充分的拉伸。")
				.textColor(Color.parseColor("#969696"))
				.style(Typeface.BOLD).textSizeRelative(0.9f).build());

		A1.setVisibility(View.GONE);

		Q1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only GONE counts as hidden; any other visibility collapses the answer.
				if (A1.getVisibility() == View.GONE) {
					A1.setVisibility(View.VISIBLE);
					A1.display();
				} else
					A1.setVisibility(View.GONE);
			}
		});

		Q2.addPiece(new BabushkaText.Piece.Builder(" Q2：如何正确评价减肥效果?  >")
				.textColor(Color.parseColor("#414141"))
				.style(Typeface.BOLD)
				.build());

		Q2.display();

		A2.addPiece(new BabushkaText.Piece.Builder(
				" A2：减肥的目标是减脂肪而不是减体重，不要整天盯着体重，更重要的指标是体脂率和围度。在你坚持不懈的减肥过程中，可能出现体重不降或者反增（肌肉增加），拿出软尺量一下三围或站上体脂称更能反映身材的真实变化。")
				.textColor(Color.parseColor("#969696"))
				.style(Typeface.BOLD).textSizeRelative(0.9f).build());

		A2.setVisibility(View.GONE);

		Q2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (A2.getVisibility() == View.GONE) {
					A2.setVisibility(View.VISIBLE);
					A2.display();
				} else
					A2.setVisibility(View.GONE);
			}
		});

		Q3.addPiece(new BabushkaText.Piece.Builder(" Q3：为什么单次时长是30分钟？ >")
				.textColor(Color.parseColor("#414141"))
				.style(Typeface.BOLD)
				.build());

		Q3.display();

		A3.addPiece(new BabushkaText.Piece.Builder(
				" A3：有氧运动先消耗的是糖原，20分钟以上脂肪才开始燃烧，刚刚骑行20分钟就停止达不到燃脂的效果。")
				.textColor(Color.parseColor("#969696"))
				.style(Typeface.BOLD).textSizeRelative(0.9f).build());

		A3.setVisibility(View.GONE);

		Q3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (A3.getVisibility() == View.GONE) {
					A3.setVisibility(View.VISIBLE);
					A3.display();
				} else
					A3.setVisibility(View.GONE);
			}
		});

		Q4.addPiece(new BabushkaText.Piece.Builder(" Q4：快走锻炼的优、缺点是什么？ >")
				.textColor(Color.parseColor("#414141"))
				.style(Typeface.BOLD)
				.build());

		Q4.display();

		A4.addPiece(new BabushkaText.Piece.Builder(
				" A4：优点：简单、入门快，减脂效果显著。缺点：无塑形效果。只做有氧运动，减脂同时还会造成肌肉量下降，降低基础代谢率，长期来看影响体重控制效果。")
				.textColor(Color.parseColor("#969696"))
				.style(Typeface.BOLD).textSizeRelative(0.9f).build());

		A4.setVisibility(View.GONE);

		Q4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (A4.getVisibility() == View.GONE) {
					A4.setVisibility(View.VISIBLE);
					A4.display();
				} else
					A4.setVisibility(View.GONE);
			}
		});

		Q5.addPiece(new BabushkaText.Piece.Builder(" Q5：其他注意事项？ >")
				.textColor(Color.parseColor("#414141"))
				.style(Typeface.BOLD)
				.build());

		Q5.display();

		A5.addPiece(new BabushkaText.Piece.Builder(
				" A5：每日完成美容减肥目标的饮水量。不许节食，节食伤害身体，降低基础代谢率，容易反弹，造成易胖体质。合理膳食，三餐定时，低脂低糖高纤维高蛋白。")
				.textColor(Color.parseColor("#969696"))
				.style(Typeface.BOLD).textSizeRelative(0.9f).build());

		A5.setVisibility(View.GONE);

		Q5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (A5.getVisibility() == View.GONE) {
					A5.setVisibility(View.VISIBLE);
					A5.display();
				} else
					A5.setVisibility(View.GONE);
			}
		});
	}
}
