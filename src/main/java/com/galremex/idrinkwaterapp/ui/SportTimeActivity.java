/*
 * Builds the sport plan screen, which shows today's plans in a swipe list and a form that composes
 * a custom plan from a sport, a start and finish time, a recurrence and a reminder choice. The
 * pickers and option rows each write into the shared planItem and set one completion flag. The
 * confirm row proceeds only when all four flags are set. It then copies planItem into a new
 * SportPlanItem, stores it, optionally schedules a notification and reloads the list. Until a
 * stored rating key exists, onCreate shows only a blank layout and a rating prompt.
 */
package com.galremex.idrinkwaterapp.ui;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.github.jjobes.slidedatetimepicker.SlideDateTimeListener;
import com.github.jjobes.slidedatetimepicker.SlideDateTimePicker;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.ThemableActivity;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.ExpandableView;
import com.galremex.idrinkwaterapp.common.ExpandedListItemView;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.utils.ThemeUtils;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import mehdi.sakout.fancybuttons.FancyButton;

import org.json.JSONException;
import org.json.JSONObject;

public class SportTimeActivity extends ThemableActivity {

    private static final String ARG_PARAM1 = "section_number";

    /**
     * Category labels matched against each entry's sporttype in dataLoad. Their order sets the
     * order of the categories in the sport picker, and each picker row reads as the label, a
     * space, then the sport name.
     */
    final String[] sportTypes = {"耐力训练","肌肉训练","柔韧训练"};

    private View customPlan;
    private View defaultPlan;
    private RadioButton defaultPlanBtn;
    private RadioButton customPlanBtn;
    private SwipeListView planListView;
    private ImageView chartBtn;
    private View noSportPlan;
    private RelativeLayout relativeLayoutView;
    private SportPlanAdapter adapter;
    private TableSportTimePlan tableSportTimePlan;
    private SaveData objSaveData;
    private static Flasher flasher;

    // GUI
    private ExpandableView sportTypeView;
    private ImageView imgQuickWalk;
    private ImageView imgSlowRun;
    private ImageView imgRide;
    private ImageView imgGoddness;
    private ExpandableView expandableStartTimeSelector;
    private ExpandableView expandableFinishTimeSelector;
    private ExpandableView expandableRecycleType;
    private ExpandableView planConfrimView;
    private ExpandableView expandableNotify;
    private int mSectionNumber;

    // Calender
    private long setTimeStart = 0;
    /**
     * Together with setTimeStart, holds the picked times in epoch milliseconds. A start of 0 means
     * none has been picked yet, and the finish row checks for that before opening its picker.
     */
    private long setTimeFinish = 0;
    /**
     * Set only at the end of the full plan-screen setup in onCreate, so onResume reloads the list
     * only when planListView and noSportPlan exist.
     */
    private boolean onShowListView = false;
    /**
     * Each of these four flags is set by one picker or option group, and all must be true before
     * the confirm row will save a plan. Nothing clears them after a save; only a new start time
     * clears the time flag.
     */
    private boolean isTimeSelectFinish = false;
    private boolean isReclyceFinish = false;
    private boolean isSportTypeFinish = false;
    private boolean isNotifyFinish = false;

    /**
     * Today's plans as last returned by the table; replaced on every loadSportPlan call.
     */
    private ArrayList<SportPlanItem> items = new ArrayList<SportPlanItem>();
    /**
     * Row views of each option group, kept so a click can hide every checkbox in its group before
     * showing the chosen one, which gives single selection per group.
     */
    private ArrayList<ExpandedListItemView> sportNameList = new ArrayList<ExpandedListItemView>();
    private ArrayList<ExpandedListItemView> recycleList = new ArrayList<ExpandedListItemView>();
    private ArrayList<ExpandedListItemView> notifyList = new ArrayList<ExpandedListItemView>();
    private ArrayList<String> sportTypeNames = new ArrayList<String>();
    /**
     * Asset entries keyed by sport name; a later entry with the same name replaces the earlier
     * one.
     */
    private HashMap<String,CustomPlan> customPlanHashMap = new HashMap<String,CustomPlan>();
    /**
     * Draft plan filled in step by step by the pickers and option rows and read by the confirm
     * dialog. It is never replaced, so its values carry over to the next plan.
     */
    private SportPlanItem planItem = new SportPlanItem();

    /**
     * Handles the start picker. An accepted time is shown, stored in setTimeStart and planItem,
     * and resets the finish. A rejected one shows an error dialog whose OK button opens the picker
     * again with this same listener.
     */
    private SlideDateTimeListener stratListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(final Date date)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            final String time = getTime(c);

            // A start counts as past only when it lies more than ConstantValue.minInMills before
            // now, which leaves a margin for the time spent in the picker. The dialog is built
            // inside runOnUiThread so it is shown on the UI thread.
            if (c.getTimeInMillis() < (Calendar.getInstance().getTimeInMillis()- ConstantValue.minInMills) ){

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        new MaterialDialog.Builder(SportTimeActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                .title("设定错误")
                                .content("计划开始时间" + time + "小于当前时间，请重新选择")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // The retry picker starts at and is limited to the current
                                        // time, and unlike the first picker leaves the 24-hour
                                        // setting at its default.
                                        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                .setListener(stratListener)
                                                .setInitialDate(new Date())
                                                .setMinDate(new Date())
                                                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                                                .build()
                                                .show();
                                    }
                                })
                                .build().show();
                    }
                });
            }

            else{
                expandableStartTimeSelector.getTextView().setText("开始："+getTime(c));
                setTimeStart = c.getTimeInMillis();
                planItem.setPlanStartTime(setTimeStart);
                // A new start needs its finish picked again, which sets the duration from it.
                isTimeSelectFinish = false;
                expandableFinishTimeSelector.getTextView().setText("请选择计划结束时间");
            }
        }

        @Override
        public void onDateTimeCancel()
        {
        }

    };

    /**
     * Handles the finish picker. The finish is compared only with the stored start, so a finish
     * equal to the start is accepted and gives a duration of zero.
     */
    private SlideDateTimeListener finishListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(final Date date)
        {
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            final String time = getTime(c);

            // Example: with a start at 10:00, a finish at 09:30 the same day fails this check and
            // shows the error. A finish at 10:30 passes and stores a duration of 1,800,000 ms.
            if (c.getTimeInMillis() < setTimeStart ){

                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        new MaterialDialog.Builder(SportTimeActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                .title("设定错误")
                                .content("计划结束时间" + time + "小于开始时间，请重新选择")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                                .setListener(finishListener)
                                                .setInitialDate(new Date())
                                                .setMinDate(new Date())
                                                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                                                .build()
                                                .show();
                                    }
                                })
                                .build().show();
                    }
                });
            }

            else{
                expandableFinishTimeSelector.getTextView().setText("结束：" + getTime(c));
                isTimeSelectFinish = true;
                setTimeFinish = c.getTimeInMillis();
                // The duration is kept in milliseconds and read by the confirm dialog and by the
                // saved plan. It is only set here; a later start clears the finish until it is
                // picked again.
                planItem.setDurationTime( setTimeFinish - setTimeStart);
            }
        }

        @Override
        public void onDateTimeCancel()
        {
        }

    };

    /**
     * Reads the sport asset and wires every control of the plan screen. Before the rating key is
     * stored, it shows only a blank layout and a rating prompt instead. The plan screen then
     * appears on a later creation of the activity, once the positive button has saved the key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        tableSportTimePlan = new TableSportTimePlan(this);
        Log.i("SportTimeActivity", "onCreate()............");
        objSaveData = new SaveData(this);
        // The rating key gates the whole plan screen; in this branch onShowListView stays false,
        // so onResume does not touch the missing list.
        if(!objSaveData.isExist("is_commented_key")){
            setContentView(R.layout.fragment_chart_blank);
            Utils.showRateDialog(this, R.string.rate_title, R.string.rate_msg_sport, null,
                    new Utils.ClickListener(){
                        @Override
                        public void onPositive(int which, View view) {
                            try {
                                objSaveData.save("is_commented_key", true);
                                // Opens the app's store page through a market URI. The key is
                                // saved before the launch, and any exception from the launch, such
                                // as no app handling the URI, is caught and ignored.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                            catch (Exception ex) {}
                        }
                    });
        }
        else{
            setContentView(R.layout.fragment_sporttime);
            // dataLoad must run before the sport rows are built, because it fills sportTypeNames
            // and customPlanHashMap, which those rows and their clicks read.
            dataLoad();

            sportTypeView = (ExpandableView) findViewById(R.id.sport_types_expandable_view);
            sportTypeView.fillData(0, "请选择运动项目", 1);
            addContentView(sportTypeView,sportTypeNames);

            expandableStartTimeSelector = (ExpandableView) findViewById(R.id.expand_time_picker_start);
            expandableStartTimeSelector.fillData(0, "请选择计划开始时间", 3);
            expandableStartTimeSelector.getClickableLayout().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // The picker opens at now, refuses earlier dates and uses 12-hour display.
                    new SlideDateTimePicker.Builder(getSupportFragmentManager())
                            .setListener(stratListener)
                            .setInitialDate(new Date())
                            .setMinDate(new Date())
                            .setIs24HourTime(false)
                            .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                            .build()
                            .show();
                }
            });

            expandableFinishTimeSelector = (ExpandableView) findViewById(R.id.expand_time_picker_finish);
            expandableFinishTimeSelector.fillData(0, "请选择计划结束时间", 3);
            expandableFinishTimeSelector.getClickableLayout().setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    // Without a start, the finish can't be checked or turned into a duration, so
                    // only an error dialog is shown.
                    if(setTimeStart == 0)
                    {
                        new MaterialDialog.Builder(SportTimeActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                .title("设定错误")
                                .content("请先设定开始时间")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                    }
                                })
                                .build().show();
                    }
                    else
                    {
                        new SlideDateTimePicker.Builder(getSupportFragmentManager())
                                .setListener(finishListener)
                                .setInitialDate(new Date())
                                .setMinDate(new Date())
                                .setIs24HourTime(false)
                                .setTheme(SlideDateTimePicker.HOLO_LIGHT)
                                .build()
                                .show();
                    }
                }
            });

            expandableRecycleType = (ExpandableView) findViewById(R.id.expand_recycle_type);
            expandableRecycleType.fillData(0, "请选择重复周期", 1);
            // Label positions matter here. The click handler maps these three labels to recurrence
            // indexes 0, 1 and 2, and the confirm step turns those indexes into ONCE, DAYLY and
            // WEEKLY.
            addContentView(expandableRecycleType, new String[]{"一次", "每天", "每周"});

            expandableNotify = (ExpandableView) findViewById(R.id.expand_notify);
            expandableNotify.fillData(0, "是否设定提醒", 1);
            // The click handler maps these two labels to planItem.setIsNotify true and false.
            addContentView(expandableNotify, new String[]{"是", "否"});

            planConfrimView = (ExpandableView) findViewById(R.id.expand_plan_confirm);
            planConfrimView.fillData(0, "添加个性化计划", 2);
            planConfrimView.getClickableLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(isTimeSelectFinish && isReclyceFinish && isSportTypeFinish && isNotifyFinish) {
                        // The figures use perCal, the user's weight times the sport's factor: kcal
                        // = perCal × duration ms ÷ 3,600,000, and water ml = perCal × duration ms
                        // ÷ 1,800,000, which is twice the kcal. Example: perCal 420 over 30
                        // minutes (1,800,000 ms) gives 210 Kcal and 420 ml.
                        new MaterialDialog.Builder(SportTimeActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                .title("设定计划")
                                .content("确认添加个性化运动计划：" + "\n" +
                                        "每次消耗热量：" + Math.round(planItem.getPerCal() * planItem.getDurationTime()
                                        / (60 * 60 * 1000)) +
                                        " Kcal" + "\n" + "每次需补水量：" + Math.round(planItem.getPerCal() * planItem.getDurationTime() /
                                        (30 * 60 * 1000)) + " ml")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        // A fresh item keeps the stored plan apart from the draft.
                                        // Its detail is the sport name, a space, the duration
                                        // divided by ConstantValue.minInMills and a unit suffix, a
                                        // format that SportPlanAdapter.getView later splits on the
                                        // space.
                                        SportPlanItem newItem = new SportPlanItem();

                                        // The three branches differ only in the recurrence
                                        // constant chosen from the index the recurrence rows set.
                                        // The calorie value passed is the same figure shown in the
                                        // dialog.
                                        if (planItem.getRecyleType() == 0) {
                                            newItem.initiate(System.currentTimeMillis(), System.currentTimeMillis(), ConstantValue.SportType.CUSTOM,
                                                    planItem.getPlanStartTime(), planItem.getDurationTime(),
                                                    planItem.getPlanDetail() + " " +  Math.round(planItem.getDurationTime()/ConstantValue.minInMills) + "分钟" ,
                                                    ConstantValue.ReclycleType.ONCE,
                                                    Math.round(planItem.getPerCal() * planItem.getDurationTime() / (60 * 60 * 1000)),planItem.isNotify());
                                        } else if (planItem.getRecyleType() == 1) {
                                            newItem.initiate(System.currentTimeMillis(), System.currentTimeMillis(), ConstantValue.SportType.CUSTOM,
                                                    planItem.getPlanStartTime(), planItem.getDurationTime(),
                                                    planItem.getPlanDetail() + " " +  Math.round(planItem.getDurationTime()/ConstantValue.minInMills) + "分钟" ,
                                                    ConstantValue.ReclycleType.DAYLY,
                                                    Math.round(planItem.getPerCal() * planItem.getDurationTime() / (60 * 60 * 1000)),planItem.isNotify());
                                        } else if (planItem.getRecyleType() == 2) {
                                            newItem.initiate(System.currentTimeMillis(), System.currentTimeMillis(), ConstantValue.SportType.CUSTOM,
                                                    planItem.getPlanStartTime(), planItem.getDurationTime(),
                                                    planItem.getPlanDetail() + " " +  Math.round(planItem.getDurationTime()/ConstantValue.minInMills) + "分钟" ,
                                                    ConstantValue.ReclycleType.WEEKLY,
                                                    Math.round(planItem.getPerCal() * planItem.getDurationTime() / (60 * 60 * 1000)),planItem.isNotify());
                                        }
                                        // Stores the plan, schedules a reminder only if one was
                                        // chosen, then reloads so the new plan appears if
                                        // getTodayValidPlan returns it for the current time.
                                        tableSportTimePlan.add(newItem);
                                        if (newItem.isNotify()) Utils.createSportNotification(SportTimeActivity.this, newItem);
                                        loadSportPlan();
                                    }
                                })
                                .build().show();
                    }
                    else{
                        new MaterialDialog.Builder(SportTimeActivity.this)
                                .positiveColorRes(R.color.idw_accent_color)
                                .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                .title("设定错误")
                                .content("请完成所有需设定项")
                                .positiveText(android.R.string.ok)
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                    }
                                })
                                .build().show();
                    }
                }
            });

            planListView = (SwipeListView) findViewById(R.id.planListView);
            planListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The list uses single choice mode. The swipe callbacks only log, so swiping a row
            // changes no data.
            planListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
                @Override
                public void onOpened(int position, boolean toRight) {
                }

                @Override
                public void onClosed(int position, boolean fromRight) {
                }

                @Override
                public void onListChanged() {
                }

                @Override
                public void onMove(int position, float x) {
                }

                @Override
                public void onStartOpen(int position, int action, boolean right) {
                    Log.v("swipe", String.format("onStartOpen %d - action %d", position, action));
                }

                @Override
                public void onStartClose(int position, boolean right) {
                    Log.v("swipe", String.format("onStartClose %d", position));
                }

                @Override
                public void onClickFrontView(int position) {
                    Log.v("swipe", String.format("onClickFrontView %d", position));
                }

                @Override
                public void onClickBackView(int position) {
                    Log.v("swipe", String.format("onClickBackView %d", position));
                }

                @Override
                public void onDismiss(int[] reverseSortedPositions) {
                }
            });

            noSportPlan = findViewById(R.id.noSportPlan);

            // The whole chart area is clickable and opens SportChartActivity.
            relativeLayoutView = (RelativeLayout) findViewById(R.id.chart_layout);
            relativeLayoutView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SportTimeActivity.this, SportChartActivity.class);
                    startActivity(intent);
                }
            });

            chartBtn = (ImageView)findViewById(R.id.chart_btn);

            defaultPlanBtn = (RadioButton)findViewById(R.id.defaultTrainPlan);
            customPlanBtn = (RadioButton)findViewById(R.id.customTrainPlan);
            defaultPlan = findViewById(R.id.defaultTrainPlanView);
            customPlan = findViewById(R.id.customTrainPlanView);

            // The preset panel starts visible and the custom form hidden; the two radio buttons
            // swap which one is shown.
            customPlan.setVisibility(View.GONE);
            defaultPlanBtn.setChecked(true);

            defaultPlanBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    customPlan.setVisibility(View.GONE);
                    defaultPlan.setVisibility(View.VISIBLE);
                }
            });

            customPlanBtn.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    customPlan.setVisibility(View.VISIBLE);
                    defaultPlan.setVisibility(View.GONE);
                }
            });

            // Each image opens its own preset plan activity.
            imgQuickWalk = (ImageView) findViewById(R.id.img_quick_walk);
            imgSlowRun = (ImageView) findViewById(R.id.img_slow_run);
            imgRide = (ImageView) findViewById(R.id.img_ride);
            imgGoddness = (ImageView) findViewById(R.id.img_goddness);

            imgQuickWalk.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SportTimeActivity.this, PlanQuickWalkActivity.class);
                    startActivity(intent);
                }
            });
            imgSlowRun.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SportTimeActivity.this, PlanJoggingActivity.class);
                    startActivity(intent);
                }
            });
            imgRide.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SportTimeActivity.this, PlanRidingActivity.class);
                    startActivity(intent);
                }
            });
            imgGoddness.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SportTimeActivity.this, PlanGodnessActivity.class);
                    startActivity(intent);
                }
            });

            // Loads the list only after planListView and noSportPlan have been found, then sets
            // the flag that lets onResume reload it.
            loadSportPlan();
            onShowListView = true;
        }
    }

    /**
     * Fetches the plans the table treats as valid today for the current time and wraps them in a
     * new adapter. It then shows either the list or the empty-state view and resizes the list to
     * the full height of its rows. It is called from onCreate, onResume, after a save and after a
     * delete.
     */
    private void loadSportPlan(){
        Calendar calendar = Calendar.getInstance();
        long nowTime = calendar.getTimeInMillis();
        items = tableSportTimePlan.getTodayValidPlan(nowTime);
        adapter = new SportPlanAdapter(SportTimeActivity.this, items);
        // The visibility switch is skipped when either view is missing. setAdapter below still
        // needs planListView, so this method must only run after the plan screen is built.
        if(planListView != null && noSportPlan != null) {
            if (adapter.getCount() > 0) {
                adapter.notifyDataSetChanged();
                planListView.setVisibility(View.VISIBLE);
                noSportPlan.setVisibility(View.GONE);
            } else {
                planListView.setVisibility(View.GONE);
                noSportPlan.setVisibility(View.VISIBLE);
            }
        }

        planListView.setAdapter(adapter);

        // Must follow setAdapter, since reOnlayout measures rows through the list's current
        // adapter.
        reOnlayout(planListView);
    }
    /**
     * Reloads on every return to the screen so the list matches the table as it is now, but only
     * once onCreate has built the plan screen.
     */
    @Override
    public void onResume(){
        super.onResume();
        Log.i("SportTimeActivity", "onResume()............");
        if(onShowListView){
            loadSportPlan();
        }
    }
    /**
     * Sets the list's height to the sum of its rows' measured heights plus the dividers between
     * them, so every row is laid out at once at full height.
     */
    public void reOnlayout(ListView pListView)
    {
        // 获取ListView对应的Adapter
        Adapter listAdapter = pListView.getAdapter();

        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;

        // Each row is built fresh through getView with no recycled view. It is measured with
        // unspecified width and height specs (0, 0), which gives its natural height.
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            // listAdapter.getCount()返回数据项的数目
            View listItem = listAdapter.getView(i, null, pListView);
            //计算子项View 的宽高
            listItem.measure(0, 0);
            //统计所有子项的总高度
            totalHeight += listItem.getMeasuredHeight();
        }

        ViewGroup.LayoutParams params = pListView.getLayoutParams();
        // Count rows have count − 1 dividers between them. Example: 3 rows of 120 px with a 2 px
        // divider give 360 + 2 × 2 = 364 px.
        params.height = totalHeight + (pListView.getDividerHeight() * (listAdapter.getCount() - 1));
        pListView.setLayoutParams(params);
    }
    /**
     * Parses the sportType.json asset into CustomPlan entries keyed by sport name and builds the
     * picker labels, grouped by category in sportTypes order. A JSONException stops the parse and
     * is logged. Labels are added only after the loop, so in that case none are listed, while
     * entries already put in the map stay.
     */
    private void dataLoad(){
        try {
            JSONObject sportTypeJson = new JSONObject(getJson("sportType.json"));

            ArrayList<String> sportTypeNames1 = new ArrayList<String>();
            ArrayList<String> sportTypeNames2 = new ArrayList<String>();
            ArrayList<String> sportTypeNames3 = new ArrayList<String>();
            int len = sportTypeJson.length();
            for (int i = 0; i < len; i++) {
                // The root object is read as keys "0" to length − 1, so its keys must be exactly
                // these consecutive numbers. Each value is read as text and parsed again as an
                // object.
                JSONObject planJson = new JSONObject(sportTypeJson.getString(String.valueOf(i)));
                CustomPlan aplan = new CustomPlan();
                aplan.setId(planJson.getString("id"));
                aplan.setSportid(planJson.getString("sportid"));
                aplan.setSportname(planJson.getString("sportname"));
                aplan.setEveryKgHourKcal(planJson.getString("every_kg_hour_kcal"));
                aplan.setSporttype(planJson.getString("sporttype"));

                // The map key and the label share the sport name, so the picker can later find the
                // entry from the text after the space.
                customPlanHashMap.put(aplan.getSportname(),aplan);

                // An entry whose category matches none of the three labels stays in the map but
                // gets no picker row.
                if(planJson.getString("sporttype").equals(sportTypes[0])){
                    sportTypeNames1.add(sportTypes[0]+ " "+planJson.getString("sportname"));
                }
                else if(planJson.getString("sporttype").equals(sportTypes[1])){
                    sportTypeNames2.add(sportTypes[1]+ " "+planJson.getString("sportname"));
                }
                else if(planJson.getString("sporttype").equals(sportTypes[2])){
                    sportTypeNames3.add(sportTypes[2]+ " "+planJson.getString("sportname"));
                }
            }
            sportTypeNames.addAll(sportTypeNames1);
            sportTypeNames.addAll(sportTypeNames2);
            sportTypeNames.addAll(sportTypeNames3);
        } catch (JSONException e) {
            Log.d("JSON", e.getMessage());
            e.printStackTrace();
        }
    }


    /**
     * Reads a whole asset file as one string, and try-with-resources closes the reader. Lines are
     * joined without separators, so line breaks between JSON tokens are simply dropped. On an
     * IOException the stack trace is printed and the text read so far is returned.
     */
    private String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        try (BufferedReader bf = new BufferedReader(new InputStreamReader(
                    getAssets().open(fileName)))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringBuilder.toString();
    }
    /**
     * Holds one asset entry. Every field stays as text; everyKgHourKcal is parsed as a float only
     * when a sport is picked.
     */
    private class CustomPlan{
        String id;
        String sportid;
        String sportname;
        String everyKgHourKcal;
        String sporttype;

        public String getSporttype() {
            return sporttype;
        }

        public void setSporttype(String sporttype) {
            this.sporttype = sporttype;
        }

        public String getSportname() {
            return sportname;
        }

        public void setSportname(String sportname) {
            this.sportname = sportname;
        }

        public String getEveryKgHourKcal() {
            return everyKgHourKcal;
        }

        public void setEveryKgHourKcal(String everyKgHourKcal) {
            this.everyKgHourKcal = everyKgHourKcal;
        }

        public String getSportid() {
            return sportid;
        }

        public void setSportid(String sportid) {
            this.sportid = sportid;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
    /**
     * Builds the rows of the recurrence or notify group from fixed labels. The group is recognised
     * by comparing the view with the stored field, so only expandableRecycleType and
     * expandableNotify get effects beyond collapsing. A click shows only the chosen checkbox,
     * writes the header text and the choice into planItem, sets the group's flag and collapses the
     * view.
     */
    private void addContentView(ExpandableView view, final String[] stringList){
        for(int i=0;i<stringList.length;i++){
            final ExpandedListItemView itemView = new ExpandedListItemView(this);
            itemView.setText(stringList[i]);
            if(view == expandableRecycleType){
                recycleList.add(itemView);
            }
            else if(view == expandableNotify){
                notifyList.add(itemView);
            }
            itemView.getmRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(view == expandableRecycleType){
                        for(ExpandedListItemView listItem: recycleList){
                            listItem.getmCheckbox().setVisibility(View.INVISIBLE);
                        }
                        itemView.getmCheckbox().setVisibility(View.VISIBLE);
                        view.getTextView().setText("重复类型： " + itemView.getmText().getText().toString());
                        isReclyceFinish = true;
                        // The switch matches on the row's label, so these cases must match the
                        // labels passed in onCreate exactly. A label matching no case still sets
                        // the flag and header but leaves planItem unchanged.
                        switch (itemView.getmText().getText().toString()){
                            case "一次":
                                planItem.setRecyleType(0);
                                planItem.setIsRecycle(false);
                                break;
                            case "每天":
                                planItem.setRecyleType(1);
                                planItem.setIsRecycle(true);
                                break;
                            case "每周":
                                planItem.setRecyleType(2);
                                planItem.setIsRecycle(true);
                                break;
                        }
                    }
                    else if(view == expandableNotify){
                        view.getTextView().setText("定时提醒： " + itemView.getmText().getText().toString());
                        isNotifyFinish = true;
                        for(ExpandedListItemView listItem: notifyList){
                            listItem.getmCheckbox().setVisibility(View.INVISIBLE);
                        }
                        itemView.getmCheckbox().setVisibility(View.VISIBLE);
                        switch (itemView.getmText().getText().toString()){
                            case "是":
                                planItem.setIsNotify(true);
                                break;
                            case "否":
                                planItem.setIsNotify(false);
                                break;
                        }
                    }
                    view.collapse();
                }
            });
            // The last row hides its separator, so no line is drawn below the final option.
            if(i==stringList.length-1)
                itemView.getmViewSeparator().setVisibility(View.GONE);
            view.addContentView(itemView);
        }
    }
    /**
     * Builds the sport picker rows. A click selects the row, shows its label in the header, stores
     * the sport name as the plan detail and derives perCal from the user's weight and the sport's
     * factor.
     */
    private void addContentView(ExpandableView view, ArrayList<String> stringList){
        for(int i=0;i<stringList.size();i++){
            final ExpandedListItemView itemView = new ExpandedListItemView(this);
            // Every sport row goes into sportNameList, so one click can clear the checkboxes of
            // all of them.
            sportNameList.add(itemView);
            itemView.setText(stringList.get(i));
            itemView.getmRoot().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(ExpandedListItemView listItem: sportNameList){
                        listItem.getmCheckbox().setVisibility(View.INVISIBLE);
                    }
                    itemView.getmCheckbox().setVisibility(View.VISIBLE);
                    // Only sportTypeView gets the plan effects; for any other view the click just
                    // moves the checkbox and collapses.
                    if(view == sportTypeView){
                        view.getTextView().setText(itemView.getmText().getText());
                        // Labels read "category sport", so index 1 after splitting on a space is
                        // the sport name used as the map key.
                        String sportname = itemView.getmText().getText().toString().split(" ")[1];
                        planItem.setPlanDetail(sportname);

                        CustomPlan aplan = customPlanHashMap.get(sportname);
                        float calFactor = Float.parseFloat(aplan.getEveryKgHourKcal());
                        // Weight comes from the float "now_weight" when it is stored, otherwise
                        // from the int "weight_new_key".
                        float weight = (objSaveData.isExist("now_weight"))?
                                objSaveData.getFloat("now_weight"):
                                objSaveData.getInt("weight_new_key");
                        // Example: a weight of 60 and a factor of 7.0 give perCal = round(420.0) =
                        // 420, which the confirm dialog then scales by the duration.
                        planItem.setPerCal(Math.round(weight * calFactor));

                        isSportTypeFinish = true;
                    }
                    view.collapse();
                }
            });
            if(i==stringList.size()-1)
                itemView.getmViewSeparator().setVisibility(View.GONE);
            view.addContentView(itemView);
        }
    }
    /**
     * Formats a calendar as year-month-day hour:minute with two spaces on each side.
     * Calendar.MONTH is zero-based, hence the + 1; hour and minute come from the 24-hour fields,
     * padded by Utils.getPadding.
     */
    private String getTime(Calendar nowTime){
        return "  "+nowTime.get(Calendar.YEAR)+"-"+Utils.getPadding(nowTime.get(Calendar.MONTH)+1)+"-"+Utils.getPadding(nowTime.get(Calendar.DATE))+" "
                +Utils.getPadding(nowTime.get(Calendar.HOUR_OF_DAY))+":"+Utils.getPadding(nowTime.get(Calendar.MINUTE)) + "  ";
    }

    /**
     * Binds today's plans to rows that show the next time, sport and duration, with an execute
     * button and a delete button. It holds its own TableSportTimePlan, and the delete handler uses
     * that one because this field shadows the activity's.
     */
    class SportPlanAdapter extends BaseAdapter
    {
        /**
         * Caches a row's views in its tag, so a recycled row skips the findViewById calls.
         */
        class ViewHolder
        {
            TextView 	planBrief;
            Button 	btnDelete;
            FancyButton	planExecute;
        }

        private ArrayList<SportPlanItem> items=null;
        private LayoutInflater inflator;
        private Context context;
        private TableSportTimePlan tableSportTimePlan;


        public SportPlanAdapter(Context context, ArrayList<SportPlanItem> items) {
            this.context = context;
            this.inflator = LayoutInflater.from(context);
            this.tableSportTimePlan = new TableSportTimePlan(context);

            this.items = items;
        }

        /**
         * Returns the number of plans, which is 0 for an empty list.
         */
        @Override
        public int getCount() {
            if(items.size()>0)
                return items.size();
            else
                return 0;
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        /**
         * Uses the stored plan ID as the row ID.
         */
        @Override
        public long getItemId(int position) {
            return items.get(position).getPlanID();
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vholder;
            final SportPlanItem plan = items.get(position);
            if(null==convertView) {
                vholder = new ViewHolder();
                convertView = inflator.inflate(R.layout.adapter_sport_plan, null);
                vholder.planBrief = (TextView)convertView.findViewById(R.id.sportBrief);
                vholder.btnDelete = (Button) convertView.findViewById(R.id.btnPlanDelete);
                vholder.planExecute = (FancyButton) convertView.findViewById(R.id.btnExecute);
                convertView.setTag(vholder);
            } else {
                vholder = (ViewHolder) convertView.getTag();
            }

            // The shown time comes from getNextTime, as padded 24-hour hour:minute.
            long planTime = plan.getNextTime();
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(planTime);
            // The detail is split on spaces. The first token, cut before any "(", is the sport
            // name, and the second is the duration text added when the plan was saved.
            String planDetail = plan.getPlanDetail().split(" ")[0].split("\\(")[0];
            String time = plan.getPlanDetail().split(" ")[1];
            Log.d("!!!!!!!!!!!!!!!!!", planDetail.split("\\(")[0]);
            vholder.planBrief.setText(Utils.getPadding(c.get(Calendar.HOUR_OF_DAY)) + ":"
                    + Utils.getPadding(c.get(Calendar.MINUTE))
                    + " " + planDetail + " " + time);

            // Done plans show the executed label and lose focus. The click listener is still
            // attached, but it checks isTodayDone again and does nothing for them.
            if(!plan.isTodayDone())
                vholder.planExecute.setText("未执行");
            else{
                vholder.planExecute.setText("已执行");
                vholder.planExecute.setFocusable(false);
            }

            // Listeners are set on every bind because a recycled row may now show another plan;
            // each one captures its own plan.
            vholder.planExecute.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    if(!plan.isTodayDone()){
                        runOnUiThread(new Runnable()
                        {
                            public void run()
                            {
                                new MaterialDialog.Builder(SportTimeActivity.this)
                                        .positiveColorRes(R.color.idw_accent_color)
                                        .theme(ThemeUtils.getDialogTheme(SportTimeActivity.this))
                                        .title("确认执行运动计划并增加水量到喝水目标？")
                                        .content("提示：增加的卡路里消耗将自动记录到卡路里消耗表")
                                        .positiveText(android.R.string.ok)
                                        .negativeText(android.R.string.cancel)
                                        .callback(new MaterialDialog.ButtonCallback() {
                                            @Override
                                            public void onPositive(MaterialDialog dialog) {
                                                // Confirming passes the plan ID to MainActivity as
                                                // "Sport_ID" and finishes this activity; the dialog
                                                // text says the calories are recorded there.
                                                Intent intent = new Intent(SportTimeActivity.this, MainActivity.class);
                                                intent.putExtra("Sport_ID",plan.getPlanID());
                                                startActivity(intent);
                                                finish();
                                            }
                                        })
                                        .build().show();
                            }
                        });
                    }
                }
            });

            vholder.btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    Utils.showConfirmDialog(SportTimeActivity.this, R.string.delete, R.string.confirm_plan_delete, null,
                            new Utils.ClickListener(){
                                @Override
                                public void onPositive(int which, View view) {
                                    // Deleting marks the plan finished in the table by its ID
                                    // rather than removing the row. It then cancels the plan's
                                    // reminder and reloads, so the list shows the table's current
                                    // plans.
                                    ContentValues contentValues = new ContentValues();
                                    contentValues.put(TableSportTimePlan.KEY_ISPLANFINISH, true);
                                    tableSportTimePlan.update(contentValues, String.valueOf(plan.getPlanID()));
                                    Utils.cancelSportNotification(getApplicationContext(), plan);
                                    loadSportPlan();
                                }
                            }
                    );
                }
            });

            return convertView;
        }
    }
}
