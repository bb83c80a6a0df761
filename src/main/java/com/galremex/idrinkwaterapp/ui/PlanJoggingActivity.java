/*
 * Screen for setting up a daily 45-minute jogging plan, with an estimate of the calories it burns.
 * onCreate reads the user's weight and turns it into a per-session figure (perCal) and a
 * 30-session figure. It then wires a date-time picker whose listener writes the chosen start into
 * setTime, and a confirm button that packs setTime, perCal and the reminder toggle into a
 * SportPlanItem, stores it in TableSportTimePlan and optionally schedules a notification. setText
 * builds six question rows, each of which shows or hides its answer on tap; it must run after
 * every view field has been looked up.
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

public class PlanJoggingActivity extends BaseActivity {

    /**
     * Calories per session are computed as weight × calFactor × minutes / 60, so this factor
     * scales both figures shown and stored below.
     */
    private final float calFactor = (float) 8.1;
    private ToggleButton btnReminder;
    private FancyButton btnTimeSelector;
    /**
     * Plan start time in epoch milliseconds. It defaults to the moment the screen opens and is
     * replaced only by a picked time that passes the past-time check in the listener.
     */
    private long setTime;

    private BabushkaText keyText;

    private BabushkaText question1;
    private BabushkaText answer1;
    private BabushkaText question2;
    private BabushkaText answer2;
    private BabushkaText question3;
    private BabushkaText answer3;
    private BabushkaText question4;
    private BabushkaText answer4;
    private BabushkaText question5;
    private BabushkaText answer5;
    private BabushkaText question6;
    private BabushkaText answer6;

    private SaveData saveData;

    /**
     * Estimated calories for one 45-minute session. It is computed once in onCreate and passed
     * unchanged into the saved plan item.
     */
    private int perCal = 0;
    private TextView txtCalCost;

    private FancyButton btnConfirm;

    private SportPlanItem sportPlanItem;
    private TableSportTimePlan tableSportTimePlan;
    private TableWeightRecord tableWeightRecord;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_jogging);

        tableSportTimePlan = new TableSportTimePlan(this);
        tableWeightRecord = new TableWeightRecord(this);
        sportPlanItem = new SportPlanItem();
        saveData = new SaveData(this);

        txtCalCost = (TextView) findViewById(R.id.cost_cal_value);
        float weight;
        // A float weight stored under "now_weight" takes priority. Otherwise the int stored under
        // "weight_new_key" is widened to float, so both sources feed the same formula.
        if (objSaveData.isExist("now_weight")) {
            weight = objSaveData.getFloat("now_weight");
        } else {
            weight = objSaveData.getInt("weight_new_key");
        }
        // The 30 × per-session figure is rounded as a whole, not built from the rounded perCal.
        // For a weight of 40 this gives 40 × 8.1 × 30 × 45 / 60 = 7290.
        txtCalCost.setText(String.valueOf(Math.round(weight * calFactor * 30 * 45 / 60)) + "千卡");
        // For a weight of 40: 40 × 8.1 × 45 / 60 = 243, which Math.round returns as the int 243.
        perCal = Math.round(weight * calFactor * 45 / 60);

        keyText = (BabushkaText) findViewById(R.id.text);
        keyText.addPiece(new BabushkaText.Piece.Builder(" 要点说明 ")
                .textColor(Color.parseColor("#FFFFFF")).style(Typeface.BOLD).build());
        keyText.display();

        question1 = (BabushkaText) findViewById(R.id.textQ1);
        answer1 = (BabushkaText) findViewById(R.id.textA1);

        question2 = (BabushkaText) findViewById(R.id.textQ2);
        answer2 = (BabushkaText) findViewById(R.id.textA2);

        question3 = (BabushkaText) findViewById(R.id.textQ3);
        answer3 = (BabushkaText) findViewById(R.id.textA3);

        question4 = (BabushkaText) findViewById(R.id.textQ4);
        answer4 = (BabushkaText) findViewById(R.id.textA4);

        question5 = (BabushkaText) findViewById(R.id.textQ5);
        answer5 = (BabushkaText) findViewById(R.id.textA5);

        question6 = (BabushkaText) findViewById(R.id.textQ6);
        answer6 = (BabushkaText) findViewById(R.id.textA6);


        btnTimeSelector = (FancyButton) findViewById(R.id.btn_time_selector);
        // The label and setTime come from two separate Calendar reads, so they can differ by a few
        // milliseconds. The label shows only minutes, so the difference does not appear.
        btnTimeSelector.setText(getTime(Calendar.getInstance()));
        setTime = Calendar.getInstance().getTimeInMillis();
        btnTimeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker refuses dates before the moment it is opened. The listener still
                // checks the result, because the picked value is compared again when it comes
                // back.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setMinDate(new Date())
                        .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                        .build()
                        .show();
            }
        });

        btnReminder = (ToggleButton) findViewById(R.id.timeTB);
        // The reminder defaults to on. Its click handler does nothing, because the toggle state is
        // read only when the plan is confirmed.
        btnReminder.setChecked(true);
        btnReminder.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {


            }
        });

        btnConfirm = (FancyButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // sportPlanItem is assigned in onCreate before this listener can fire, so this
                // check only guards against a later reassignment to null.
                if (sportPlanItem != null) {
                    // The first two arguments are both the current time, and 2700000 ms is 45 × 60
                    // × 1000, matching the 45-minute label. The plan repeats daily and carries
                    // perCal and the reminder flag.
                    sportPlanItem.initiate(Calendar.getInstance().getTimeInMillis(),
                            Calendar.getInstance().getTimeInMillis(),
                            ConstantValue.SportType.JOGGING,
                            setTime,
                            2700000L,
                            "慢跑 45分钟",
                            ConstantValue.ReclycleType.DAYLY,
                            perCal,
                            btnReminder.isChecked());
                    // The plan is stored before the notification is created, so the notification
                    // is built from the same item that was saved.
                    tableSportTimePlan.add(sportPlanItem);
                    if (btnReminder.isChecked()) {
                        Utils.createSportNotification(getApplicationContext(), sportPlanItem);
                    }
                }
                // The screen closes whether or not a plan was saved.
                finish();
            }
        });

        setText();
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
    }

    /**
     * Field numbers do not match the labels shown. question6/answer6 carry Q3, question3 carries
     * Q4, question4 carries Q5 and question5 carries Q6. Only questions 1 and 2 line up.
     */
    private void setText(){
        question1.addPiece(new BabushkaText.Piece.Builder(" Q1：训练要点?  >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question1.display();
        answer1.addPiece(new BabushkaText.Piece.Builder(" A1：单次训练请保持45分钟以上，步速在7~10km/h左右，练完必须对双腿进行充分的拉伸。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());

        // Answers start hidden, and display() on an answer is called only when it is revealed,
        // while questions are displayed straight away.
        answer1.setVisibility(View.GONE);
        question1.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Toggle: a GONE answer becomes VISIBLE and is redisplayed; any other state,
                // including INVISIBLE, becomes GONE.
                if (answer1.getVisibility() == View.GONE) {
                    answer1.setVisibility(View.VISIBLE);
                    answer1.display();
                }
                else
                    answer1.setVisibility(View.GONE);
            }
        });

        question2.addPiece(new BabushkaText.Piece.Builder(" Q2：如何正确评价减肥效果?  >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question2.display();
        answer2.addPiece(new BabushkaText.Piece.Builder(" A2：减肥的目标是减脂肪而不是减体重，不要整天盯着体重，更重要的指标是体脂率和围度。在你坚持不懈的减肥过程中，可能出现体重不降或者反增（肌肉增加），拿出软尺量一下三围或站上体脂称更能反映身材的真实变化。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());
        answer2.setVisibility(View.GONE);
        question2.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (answer2.getVisibility() == View.GONE) {
                    answer2.setVisibility(View.VISIBLE);
                    answer2.display();
                }
                else
                    answer2.setVisibility(View.GONE);
            }
        });

        // This row shows the label Q3 even though it uses the sixth pair of fields.
        question6.addPiece(new BabushkaText.Piece.Builder(" Q3：为什么超重的人不推荐跑步或跳绳?  >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question6.display();
        answer6.addPiece(new BabushkaText.Piece.Builder(" A3：身体腾空落地后，会加重膝关节所受的压力，一般BMI＞25的人不推荐跑步或跳绳，以免造成膝盖损伤。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());

        answer6.setVisibility(View.GONE);
        question6.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (answer6.getVisibility() == View.GONE) {
                    answer6.setVisibility(View.VISIBLE);
                    answer6.display();
                }
                else
                    answer6.setVisibility(View.GONE);
            }
        });

        // This row shows the label Q4 even though it uses the third pair of fields.
        question3.addPiece(new BabushkaText.Piece.Builder(" Q4：为什么单次时长是45分钟？ >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question3.display();
        answer3.addPiece(new BabushkaText.Piece.Builder(" A4：有氧运动先消耗的是糖原，20分钟以上脂肪才开始燃烧，刚刚快走或跑步20分钟就停止达不到燃脂的效果。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());
        answer3.setVisibility(View.GONE);
        question3.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (answer3.getVisibility() == View.GONE) {
                    answer3.setVisibility(View.VISIBLE);
                    answer3.display();
                }
                else
                    answer3.setVisibility(View.GONE);
            }
        });

        // This row shows the label Q5 even though it uses the fourth pair of fields.
        question4.addPiece(new BabushkaText.Piece.Builder(" Q5：快走锻炼的优、缺点是什么？ >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question4.display();
        answer4.addPiece(new BabushkaText.Piece.Builder(" A5：优点：无器械、场地限制，入门快，减脂效果显著。缺点：无塑形效果。只做有氧运动，减脂同时还会造成肌肉量下降，降低基础代谢率，长期来看影响体重控制效果。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());
        answer4.setVisibility(View.GONE);
        question4.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (answer4.getVisibility() == View.GONE) {
                    answer4.setVisibility(View.VISIBLE);
                    answer4.display();
                }
                else
                    answer4.setVisibility(View.GONE);
            }
        });

        // This row shows the label Q6 even though it uses the fifth pair of fields.
        question5.addPiece(new BabushkaText.Piece.Builder(" Q6：其他注意事项？ >")
                .textColor(Color.parseColor("#414141")).style(Typeface.BOLD).build());
        question5.display();
        answer5.addPiece(new BabushkaText.Piece.Builder(" A6：每日完成美容减肥目标的饮水量。不许节食，节食伤害身体，降低基础代谢率，容易反弹，造成易胖体质。合理膳食，三餐定时，低脂低糖高纤维高蛋白。")
                .textColor(Color.parseColor("#969696")).style(Typeface.BOLD).textSizeRelative((float) 0.9).build());
        answer5.setVisibility(View.GONE);
        question5.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (answer5.getVisibility() == View.GONE) {
                    answer5.setVisibility(View.VISIBLE);
                    answer5.display();
                }
                else
                    answer5.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Builds the button label as year-month-day hour:minute, padded with two spaces at both ends.
     * Calendar.MONTH is zero-based, so 1 is added; a March date reads MONTH 2 and is shown as 3.
     * Every field after the year passes through Utils.getPadding.
     */
    private String getTime(Calendar nowTime) {
        return "  " + nowTime.get(Calendar.YEAR) + "-" +
                Utils.getPadding(nowTime.get(Calendar.MONTH) + 1) + "-" +
                Utils.getPadding(nowTime.get(Calendar.DAY_OF_MONTH)) + " " +
                Utils.getPadding(nowTime.get(Calendar.HOUR_OF_DAY)) + ":" +
                Utils.getPadding(nowTime.get(Calendar.MINUTE)) + "  ";
    }

    // Listener for SlideDateTimePicker.Builder
    private SlideDateTimeListener listener = new SlideDateTimeListener() {
        @Override
        public void onDateTimeSet(Date date) {
            // The picked Date is wrapped in a Calendar so the same value can feed both the label
            // format and the millisecond comparison.
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            final String time = getTime(c);

            // A pick is rejected only if it is earlier than now minus ConstantValue.minInMills. A
            // time a little in the past, such as the current minute chosen a moment ago, still
            // passes within that margin.
            if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() - ConstantValue.minInMills) {
                // The error dialog is built inside runOnUiThread so it is created on the UI
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(PlanJoggingActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(PlanJoggingActivity.this))
                                .title("设定错误")
                                .content("计划开始时间" + time + "小于当前时间，请重新选择")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Pressing OK reopens the picker with the same listener.
                                        // This repeats until the user picks an accepted time or
                                        // cancels, and setTime keeps its earlier value the whole
                                        // time.
                                        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                .setListener(listener)
                                                .setInitialDate(new Date())
                                                .setMinDate(new Date())
                                                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                                                .build()
                                                .show();
                                    }
                                })
                                .build()
                                .show();
                    }
                });
            } else {
                // Only an accepted pick updates both the label and setTime, so the two stay
                // consistent.
                btnTimeSelector.setText(getTime(c));
                setTime = c.getTimeInMillis();
            }
        }

        // Cancelling leaves setTime and the button label unchanged, so the plan keeps the
        // previously chosen or default start.
        @Override
        public void onDateTimeCancel() {
        }
    };

}
