/*
 * Builds a screen for scheduling a daily 60-minute exercise plan, and shows seven collapsible
 * question-and-answer notes beneath it. onCreate reads the stored body weight to compute a calorie
 * figure, sets the start time to now, and wires the time picker, reminder toggle and confirm
 * button. The picker's listener validates each chosen time and writes it into setTime, which the
 * confirm handler later copies into a SportPlanItem. On confirm, the item is saved to
 * TableSportTimePlan, a notification is created if the reminder toggle is on, and the activity
 * finishes.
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

public class PlanGodnessActivity extends BaseActivity{

    private FancyButton btnTimeSelector;
    private TextView txtCalCost;
    private ToggleButton btnReminder;
    private FancyButton btnConfirm;
    private BabushkaText keyText;
    private BabushkaText Q1 , Q2 , Q3 , Q4 , Q5 , Q6 , Q7;
    private BabushkaText A1 , A2 , A3 , A4 , A5 , A6 , A7;

    /**
     * Multiplier applied to body weight. The product, rounded, becomes perCal, the calorie value
     * stored with the plan.
     */
    private final float calFactor = 5f;
    /**
     * Chosen start time in epoch milliseconds. onCreate sets it to the current time, and after
     * that only an accepted picker selection changes it. The confirm handler reads it as the plan
     * start.
     */
    private long setTime = -1;
    private SportPlanItem sportPlanItem;
    private TableSportTimePlan tableSportTimePlan;
    private TableWeightRecord tableWeightRecord;
    private SaveData saveData;

    /**
     * Rounded weight × calFactor, computed once in onCreate. Later weight changes do not reach it
     * while this screen is open.
     */
    private int perCal = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan_godness);

        tableSportTimePlan = new TableSportTimePlan(this);
        tableWeightRecord = new TableWeightRecord(this);
        sportPlanItem = new SportPlanItem();
        saveData = new SaveData(this);

        txtCalCost = (TextView) findViewById(R.id.cost_cal_value);


        // A float stored under "now_weight" takes priority. Otherwise the int under
        // "weight_new_key" is widened to float. Both are read through objSaveData, not the
        // saveData field created above.
        float weight;
        if (objSaveData.isExist("now_weight")) {
            weight = objSaveData.getFloat("now_weight");
        } else {
         weight = objSaveData.getInt("weight_new_key");
        }

        // The label shows five times the per-plan calories. For a weight of 50 it reads round(50 ×
        // 5 × 5) = 1250 followed by 千卡, while perCal on the next line becomes round(50 × 5) = 250.
        txtCalCost.setText(String.valueOf(Math.round(weight * calFactor * 5f)) + "千卡");
        perCal = Math.round(weight * calFactor);
        keyText = (BabushkaText) findViewById(R.id.text);
        // Adds the white bold heading text as a single piece. display() must follow addPiece for
        // the pieces to be rendered.
        keyText.addPiece(new BabushkaText.Piece.Builder(" 要点说明 ")
                .textColor(Color.parseColor("#FFFFFF"))
                .style(Typeface.BOLD)
                .build());
        keyText.display();
        Q1 = (BabushkaText) findViewById(R.id.textQ1);A1 = (BabushkaText) findViewById(R.id.textA1);
        Q2 = (BabushkaText) findViewById(R.id.textQ2);A2 = (BabushkaText) findViewById(R.id.textA2);
        Q3 = (BabushkaText) findViewById(R.id.textQ3);A3 = (BabushkaText) findViewById(R.id.textA3);
        Q4 = (BabushkaText) findViewById(R.id.textQ4);A4 = (BabushkaText) findViewById(R.id.textA4);
        Q5 = (BabushkaText) findViewById(R.id.textQ5);A5 = (BabushkaText) findViewById(R.id.textA5);
        Q6 = (BabushkaText) findViewById(R.id.textQ6);A6 = (BabushkaText) findViewById(R.id.textA6);
        Q7 = (BabushkaText) findViewById(R.id.textQ7);A7 = (BabushkaText) findViewById(R.id.textA7);
        btnTimeSelector = (FancyButton) findViewById(R.id.btn_time_selector);
        // Label and setTime both start at the current time, so confirming without opening the
        // picker schedules the plan for now.
        btnTimeSelector.setText(getTime(Calendar.getInstance()));
        setTime = Calendar.getInstance().getTimeInMillis();
        btnTimeSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker at the current moment, with earlier dates blocked. The result
                // arrives in listener, which validates it before anything changes.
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
        // The reminder starts enabled. Its click listener does nothing, so the toggle's checked
        // state is only read when confirm is pressed.
        btnReminder.setChecked(true);
        btnReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btnConfirm = (FancyButton) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sportPlanItem != null) {
                    // Both leading arguments are the current time. The chosen start comes from
                    // setTime, and 3600000L ms is 60 × 60 × 1000, one hour, matching the label.
                    // Daily recurrence, perCal and the toggle state are also passed.
                    sportPlanItem.initiate(Calendar.getInstance().getTimeInMillis(), Calendar.getInstance().getTimeInMillis(),
                            ConstantValue.SportType.PLAN_GODNESS, setTime, 3600000L, "女神计划(初级) 60分钟",
                            ConstantValue.ReclycleType.DAYLY, perCal, btnReminder.isChecked());
                    // The plan is stored before the notification is created, so the notification
                    // is built from the same item that was just saved.
                    tableSportTimePlan.add(sportPlanItem);
                    if (btnReminder.isChecked()) {
                       Utils.createSportNotification(getApplicationContext(), sportPlanItem);
                    }

            }
        // Runs whether or not the item branch executed, so pressing confirm always closes the
        // screen.
        finish();
        }
        });

        setText();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * A single listener instance shared by the time button and the error dialog's retry. Every
     * picker result, including repeated attempts, passes through the same validation below.
     */
    private SlideDateTimeListener listener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // The text is formatted before the check because the error dialog quotes the rejected
            // time back to the user.
            final String time = getTime(c);
            // Times earlier than now minus ConstantValue.minInMills are rejected. A pick slightly
            // in the past, within that margin, is still accepted and stored unchanged.
            if (c.getTimeInMillis() < Calendar.getInstance().getTimeInMillis() - ConstantValue.minInMills) {
                // The dialog is built inside runOnUiThread, so it is created on the UI thread
                // whichever thread delivered the callback.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new MaterialDialog.Builder(PlanGodnessActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(PlanGodnessActivity.this))
                                .title("设定错误")
                                .content("计划开始时间" + time + "小于当前时间，请重新选择")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // Confirming the error reopens the picker with the same
                                        // listener. The user loops until a valid time is picked or
                                        // the picker is cancelled, and setTime keeps its previous
                                        // value meanwhile.
                                        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                .setListener(listener)
                                                .setInitialDate(new Date())
                                                .setMinDate(new Date())
                                                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                                                .build()
                                                .show();
                                    }
                                }).build().show();
                    }
                });

            } else {
                // Label and setTime are updated together from the same Calendar, so what is
                // displayed is exactly what confirm will save.
                btnTimeSelector.setText(getTime(c));
                setTime = c.getTimeInMillis();
            }
        }

        @Override
        public void onDateTimeCancel() {

        }

    };

    /**
     * Fills seven question/answer pairs with one pattern. Each question is rendered immediately in
     * dark bold text. Each answer gets grey text at 0.9 relative size and is hidden. Tapping a
     * question toggles its answer between GONE and VISIBLE.
     */
    private void setText(){
        Q1.addPiece(new BabushkaText.Piece.Builder(" Q1：训练要点?  >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q1.display();
        A1.addPiece(new BabushkaText.Piece.Builder(" A1：重视热身和拉伸。没有热身会降低运动效果并增加受伤的机会，你可以选择慢跑、开合跳或者跳绳当做热身。不要随意更改组间休息时间。动作宜慢，掌握好动作要领，动作做到位并维持几秒，会有更好的效果。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        // Answers start collapsed. display() is deferred until the first reveal.
        A1.setVisibility(View.GONE);
        Q1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only GONE counts as hidden. Any other state, including INVISIBLE, collapses the
                // answer on tap.
                if (A1.getVisibility() == View.GONE) {
                    A1.setVisibility(View.VISIBLE);
                    // display() is called again on every reveal, after the view becomes visible,
                    // so the added pieces are rendered each time the answer opens.
                    A1.display();
                } else {
                    A1.setVisibility(View.GONE);
                }
            }
        });

        // Same collapse pattern as Q1/A1, applied to the second pair.
        Q2.addPiece(new BabushkaText.Piece.Builder(" Q2：如何正确评价减肥效果?  >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q2.display();
        A2.addPiece(new BabushkaText.Piece.Builder(" A2：减肥的目标是减脂肪而不是减体重，不要整天盯着体重，更重要的指标是体脂率和围度。在你坚持不懈的减肥过程中，可能出现体重不降或者反增（肌肉增加），拿出软尺量一下三围或站上体脂称更能反映身材的真实变化。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A2.setVisibility(View.GONE);
        Q2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A2.getVisibility() == View.GONE) {
                    A2.setVisibility(View.VISIBLE);
                    A2.display();
                } else {
                    A2.setVisibility(View.GONE);
                }
            }
        });

        // Same collapse pattern for the third pair.
        Q3.addPiece(new BabushkaText.Piece.Builder(" Q3：为什么妹子要进行肌肉训练？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q3.display();
        A3.addPiece(new BabushkaText.Piece.Builder(" A3：增加肌肉能增加基础代谢率，每增加1磅（约0.9斤）肌肉，每日会多消耗50千卡热量，多吃还不胖的体质就是这样练成的。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A3.setVisibility(View.GONE);
        Q3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A3.getVisibility() == View.GONE) {
                    A3.setVisibility(View.VISIBLE);
                    A3.display();
                } else {
                    A3.setVisibility(View.GONE);
                }
            }
        });

        // Same collapse pattern for the fourth pair.
        Q4.addPiece(new BabushkaText.Piece.Builder(" Q4：妹子会不会练出过于发达的肌肉？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q4.display();
        A4.addPiece(new BabushkaText.Piece.Builder(" A4：这种担心是多余的。增肌比减脂其实更难，没有玩命的锻炼是不太可能的，尤其是妹子体内雄性激素水平低，更难长出大块的肌肉。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A4.setVisibility(View.GONE);
        Q4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A4.getVisibility() == View.GONE) {
                    A4.setVisibility(View.VISIBLE);
                    A4.display();
                } else {
                    A4.setVisibility(View.GONE);
                }
            }
        });

        // Same collapse pattern for the fifth pair.
        Q5.addPiece(new BabushkaText.Piece.Builder(" Q5：为什么要安排休息？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q5.display();
        A5.addPiece(new BabushkaText.Piece.Builder(" A5：运动生理学中有一个超量恢复原理，就是利用充足的休息和恢复提高运动效果，因此适当休息不但不会让效果下降，反而能让身体和精力更好投入下一次运动中。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A5.setVisibility(View.GONE);
        Q5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A5.getVisibility() == View.GONE) {
                    A5.setVisibility(View.VISIBLE);
                    A5.display();
                } else {
                    A5.setVisibility(View.GONE);
                }
            }
        });

        // Same collapse pattern for the sixth pair.
        Q6.addPiece(new BabushkaText.Piece.Builder(" Q6：该训练的优、缺点是什么？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q6.display();
        A6.addPiece(new BabushkaText.Piece.Builder(" A6：优点：减脂、塑形效果显著，增加了基础代谢率，所以不容易反弹。缺点：掌握动作要领需要一定的训练基础，建议充分掌握动作要领后再开始练习。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A6.setVisibility(View.GONE);
        Q6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A6.getVisibility() == View.GONE) {
                    A6.setVisibility(View.VISIBLE);
                    A6.display();
                } else {
                    A6.setVisibility(View.GONE);
                }
            }
        });

        // Seventh and last pair. Like the others, it is independent, so several answers can be
        // open at once.
        Q7.addPiece(new BabushkaText.Piece.Builder(" Q7：其他注意事项？ >")
                .textColor(Color.parseColor("#414141"))
                .style(Typeface.BOLD)
                .build());
        Q7.display();
        A7.addPiece(new BabushkaText.Piece.Builder(" A7：每日完成美容减肥目标的饮水量。不许节食，节食伤害身体，降低基础代谢率，容易反弹，造成易胖体质。合理膳食，三餐定时，低脂低糖高纤维高蛋白。")
                .textColor(Color.parseColor("#969696"))
                .style(Typeface.BOLD)
                .textSizeRelative(0.9f)
                .build());
        A7.setVisibility(View.GONE);
        Q7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (A7.getVisibility() == View.GONE) {
                    A7.setVisibility(View.VISIBLE);
                    A7.display();
                } else {
                    A7.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Formats a Calendar as year-month-day hour:minute, with two spaces on each side to pad the
     * button label. Calendar.MONTH is zero-based, so index 2 is shown as 3. HOUR_OF_DAY gives a
     * 24-hour clock, and seconds are dropped. Month, day, hour and minute each pass through
     * Utils.getPadding, while the year is used as is.
     */
    private String getTime(Calendar nowTime){
        return "  " + String.valueOf(nowTime.get(Calendar.YEAR))
                + "-" + Utils.getPadding(nowTime.get(Calendar.MONTH) + 1) + "-" + Utils.getPadding(nowTime.get(Calendar.DAY_OF_MONTH))
                + " " + Utils.getPadding(nowTime.get(Calendar.HOUR_OF_DAY)) + ":" + Utils.getPadding(nowTime.get(Calendar.MINUTE))
                + "  ";
    }
}
