/*
 * Lets the user set up a recurring daily quick-walk plan. It estimates calories from the stored
 * body weight, lets the user pick a start time and a reminder flag, and on confirm saves the plan
 * and may schedule a notification. onCreate binds the views, computes the calorie figures, seeds
 * setTime with the current time and wires the click handlers. setText then fills five question
 * rows whose answers expand and collapse on tap. After onCreate, only the picker listener changes
 * setTime, and the confirm handler reads setTime, perCal and the toggle state when building the
 * plan, so the last accepted values are what get saved.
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
import com.galremex.idrinkwaterapp.common.BabushkaText.Piece;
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

public class PlanQuickWalkActivity extends BaseActivity {

    /**
     * view
     */
    private TextView txtCalCost;

    /**
     * Shows the chosen start time as text built by getTime, and opens the date-time picker when
     * tapped.
     */
    private FancyButton btnTimeSelector;
    /**
     * Its checked state is read only in the confirm handler, where it both goes into the saved
     * plan and decides whether a notification is created.
     */
    private ToggleButton btnReminder;

    /**
     * Each answer row starts hidden and is toggled by taps on the matching question row, as set up
     * in setText.
     */
    private BabushkaText answer1Text, answer2Text, answer3Text, answer4Text, answer5Text;
    private BabushkaText question1Text, question2Text, question3Text, question4Text, question5Text;
    private BabushkaText keyText;

    /**
     * button
     */
    private FancyButton btnConfirm;

    /**
     * data
     */
    private final float calFactor = 4.4f;
    /**
     * Filled in by initiate only when the confirm button is pressed; until then it is an empty
     * instance.
     */
    private SportPlanItem sportPlanItem;
    /**
     * Database helper that receives the finished plan on confirm.
     */
    private TableSportTimePlan tableSportTimePlan;
    private TableWeightRecord tableWeightRecord;
    /**
     * Start time of the plan in epoch milliseconds. onCreate replaces the -1 with the current time
     * before any handler can run, so confirming without picking a time saves the moment the screen
     * opened.
     */
    private long setTime = -1;

    private int perCal = 0;     // 快走45分钟的消耗

    private SaveData saveData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Must run before setContentView and the findViewById calls below.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_plan_quick_walk);

        tableSportTimePlan = new TableSportTimePlan(this);
        tableWeightRecord = new TableWeightRecord(this);

        sportPlanItem = new SportPlanItem();
        saveData = new SaveData(this);

        /** 预期消耗计算 每次45分钟，共30次 */
        txtCalCost = (TextView) findViewById(R.id.cost_cal_value);

        float weight;
        // Prefers the float stored under "now_weight"; otherwise it falls back to the int under
        // "weight_new_key", which is widened to float.
        if (objSaveData.isExist("now_weight")) {
            weight = objSaveData.getFloat("now_weight");
        } else {
            weight = objSaveData.getInt("weight_new_key");
        }
        // Total for the whole plan is weight × calFactor per hour × 30 sessions × 45/60 hours. For
        // 60 kg: 60 × 4.4 = 264, × 30 = 7920, × 45 = 356400, / 60 = 5940, shown as 5940 followed
        // by the unit suffix.
        txtCalCost.setText(String.valueOf(Math.round(weight * calFactor * 30 * 45 / 60)) + "千卡");
        // Same formula for one 45-minute session, stored with the plan. For 60 kg: 264 × 45 / 60 =
        // 198. Math.round on a float yields an int, so fractional values are rounded to the
        // nearest whole number.
        perCal = Math.round(weight * calFactor * 45 / 60);

        /** 要点说明 */
        keyText = (BabushkaText) findViewById(R.id.text);
        Piece piece = new Piece.Builder(" 要点说明 ")
                .textColor(Color.parseColor("#FFFFFF"))
                .style(Typeface.BOLD)
                .build();
        keyText.addPiece(piece);
        keyText.display();

        /** 对应的五个问答 */
        question1Text = (BabushkaText) findViewById(R.id.textQ1);
        answer1Text = (BabushkaText) findViewById(R.id.textA1);

        question2Text = (BabushkaText) findViewById(R.id.textQ2);
        answer2Text = (BabushkaText) findViewById(R.id.textA2);

        question3Text = (BabushkaText) findViewById(R.id.textQ3);
        answer3Text = (BabushkaText) findViewById(R.id.textA3);

        question4Text = (BabushkaText) findViewById(R.id.textQ4);
        answer4Text = (BabushkaText) findViewById(R.id.textA4);

        question5Text = (BabushkaText) findViewById(R.id.textQ5);
        answer5Text = (BabushkaText) findViewById(R.id.textA5);

        btnTimeSelector = (FancyButton) findViewById(R.id.btn_time_selector);
        // The label starts at the current time, matching the value given to setTime just below.
        btnTimeSelector.setText(getTime(Calendar.getInstance()));

        setTime = Calendar.getInstance().getTimeInMillis();
        btnTimeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The initial and minimum dates are both taken at tap time. The listener still
                // re-checks the chosen time, because a picked time can fall behind the clock while
                // the picker is open.
                new SlideDateTimePicker.Builder(getSupportFragmentManager())
                        .setListener(listener)
                        .setInitialDate(new Date())
                        .setMinDate(new Date())
                        .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                        .build()
                        .show();
            }
        });

        /** 设置是否需要提醒 */
        btnReminder = (ToggleButton) findViewById(R.id.timeTB);
        // The reminder defaults to on, so a plan gets a notification unless the user switches it
        // off.
        btnReminder.setChecked(true);
        // The click handler does nothing; the toggle keeps its own checked state, which is read
        // later at confirm.
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        /** confirm button */
        btnConfirm = (FancyButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sportPlanItem != null) {
                    // Both creation timestamps are the current time. The start time is setTime,
                    // the duration is 45 × 60 × 1000 = 2,700,000 ms, the recurrence is daily and
                    // the calorie value is the perCal computed in onCreate.
                    sportPlanItem.initiate(Calendar.getInstance().getTimeInMillis(),
                            Calendar.getInstance().getTimeInMillis(),
                            ConstantValue.SportType.QUICK_WALK,
                            setTime,
                            45 * 60 * 1000L,
                            "快走 45分钟",
                            ConstantValue.ReclycleType.DAYLY,
                            perCal,
                            btnReminder.isChecked());

                    /** 保存到数据库 */
                    tableSportTimePlan.add(sportPlanItem);

                    // The notification is created after the plan is saved, and only when the
                    // toggle is on; the same item passed to the table is passed here.
                    if (btnReminder.isChecked()) {
                        /** 创建提醒 */
                        Utils.createSportNotification(getApplicationContext(), sportPlanItem);
                    }
                }
                // Runs whether or not a plan was saved, so confirm always closes the screen.
                finish();
            }
        });

        setText();
    }

    @Override
    protected void onDestroy() {
        // Only delegates to the base class; nothing is released here.
        super.onDestroy();
    }

    /**
     * Builds the five question and answer pairs the same way. Each question is rendered at once in
     * dark bold text; each answer uses lighter text at 0.9× relative size, starts hidden and is
     * shown by tapping its question.
     */
    private void setText() {
        // 1
        Piece piece = new Piece.Builder(" Q1：训练要点?  >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build();
        question1Text.addPiece(piece);
        question1Text.display();

        piece = new Piece.Builder(" A1：单次训练请保持45分钟以上，步速在5.5~6km/h左右，中途尽量不停歇（身体不舒服除外），走完必须对双腿进行充分的拉伸。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build();
        answer1Text.addPiece(piece);
        // GONE means the hidden answer takes no layout space, so the rows below move up until it
        // is expanded.
        answer1Text.setVisibility(View.GONE);
        question1Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the answer's visibility. display is called every time the answer
                // is shown, after it has been made visible.
                if (answer1Text.getVisibility() == View.GONE) {
                    answer1Text.setVisibility(View.VISIBLE);
                    answer1Text.display();
                } else {
                    answer1Text.setVisibility(View.GONE);
                }
            }
        });

        // 2
        piece = new Piece.Builder(" Q2：如何正确评价减肥效果?  >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build();
        question2Text.addPiece(piece);
        question2Text.display();

        piece = new Piece.Builder(" A2：减肥的目标是减脂肪而不是减体重，不要整天盯着体重，更重要的指标是体脂率和围度。在你坚持不懈的减肥过程中，可能出现体重不降或者反增（肌肉增加），拿出软尺量一下三围或站上体脂称更能反映身材的真实变化。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build();
        answer2Text.addPiece(piece);
        answer2Text.setVisibility(View.GONE);
        question2Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer2Text.getVisibility() == View.GONE) {
                    answer2Text.setVisibility(View.VISIBLE);
                    answer2Text.display();
                } else {
                    answer2Text.setVisibility(View.GONE);
                }
            }
        });

        // 3
        piece = new Piece.Builder(" Q3：为什么单次时长是45分钟？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build();
        question3Text.addPiece(piece);
        question3Text.display();

        piece = new Piece.Builder(" A3：有氧运动先消耗的是糖原，20分钟以上脂肪才开始燃烧，刚刚快走或跑步20分钟就停止达不到燃脂的效果。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build();
        answer3Text.addPiece(piece);
        answer3Text.setVisibility(View.GONE);
        question3Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer3Text.getVisibility() == View.GONE) {
                    answer3Text.setVisibility(View.VISIBLE);
                    answer3Text.display();
                } else {
                    answer3Text.setVisibility(View.GONE);
                }
            }
        });

        // 4
        piece = new Piece.Builder(" Q4：快走锻炼的优、缺点是什么？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build();
        question4Text.addPiece(piece);
        question4Text.display();

        piece = new Piece.Builder(" A4：优点：无器械、场地限制，入门快，减脂效果显著。缺点：无塑形效果。只做有氧运动，减脂同时还会造成肌肉量下降，降低基础代谢率，长期来看影响体重控制效果。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build();
        answer4Text.addPiece(piece);
        answer4Text.setVisibility(View.GONE);
        question4Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer4Text.getVisibility() == View.GONE) {
                    answer4Text.setVisibility(View.VISIBLE);
                    answer4Text.display();
                } else {
                    answer4Text.setVisibility(View.GONE);
                }
            }
        });

        // 5
        piece = new Piece.Builder(" Q5：其他注意事项？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build();
        question5Text.addPiece(piece);
        question5Text.display();

        piece = new Piece.Builder(" A5：每日完成美容减肥目标的饮水量。不许节食，节食伤害身体，降低基础代谢率，容易反弹，造成易胖体质。合理膳食，三餐定时，低脂低糖高纤维高蛋白。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build();
        answer5Text.addPiece(piece);
        answer5Text.setVisibility(View.GONE);
        question5Text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (answer5Text.getVisibility() == View.GONE) {
                    answer5Text.setVisibility(View.VISIBLE);
                    answer5Text.display();
                } else {
                    answer5Text.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * 获取时间字符串
     */
    private String getTime(Calendar nowTime) {
        // Formats the time as year-month-day hour:minute, with two spaces on each side.
        // Calendar.MONTH is zero-based, so January's 0 becomes 1, and HOUR_OF_DAY gives the
        // 24-hour clock.
        return "  " + nowTime.get(Calendar.YEAR) + "-"
                + Utils.getPadding((nowTime.get(Calendar.MONTH)+1)) + "-"
                + Utils.getPadding(nowTime.get(Calendar.DATE)) + " "
                + Utils.getPadding(nowTime.get(Calendar.HOUR_OF_DAY)) + ":"
                + Utils.getPadding(nowTime.get(Calendar.MINUTE))+ "  ";
    }

    /**
     * This field initializer runs when the activity object is created, before onCreate. That lets
     * the click handler in onCreate and the retry dialog share this one listener.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener(){

        @Override
        public void onDateTimeSet(Date date)
        {
            Calendar cc = Calendar.getInstance();
            cc.setTime(date);

            // Formatted before the check so the error message can show the rejected time.
            final String time = getTime(cc);

            // 如果选择时间小于当前时间，提示时间错误
            if (cc.getTimeInMillis() < (Calendar.getInstance().getTimeInMillis() - ConstantValue.minInMills)) {
                // A time earlier than the current time minus ConstantValue.minInMills is rejected,
                // so a pick only that far in the past still passes. The error dialog is built
                // inside runOnUiThread so it is created on the main thread whichever thread
                // invoked the callback.
                PlanQuickWalkActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(PlanQuickWalkActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(PlanQuickWalkActivity.this))
                                .title("设定错误")
                                .content("计划开始时间" + time + "小于当前时间，请重新选择")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Pressing OK reopens the picker with this same listener,
                                        // so the user loops until a time passes the check or the
                                        // picker is cancelled.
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
                // Only an accepted time updates both the label and setTime; a rejected time
                // changes neither.
                btnTimeSelector.setText(getTime(cc));
                setTime = cc.getTimeInMillis();
            }
        }
        // Cancelling keeps the previously accepted time and label unchanged.
        @Override
        public void onDateTimeCancel()
        {
        }
    };

}
