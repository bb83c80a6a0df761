/*
 * Drives the sport-plan screens in a simulated Android runtime through their real layouts, dialogs
 * and pickers, and checks what lands in the plan table, the alarm manager and started intents.
 * Each test starts from setUp, which stores a body weight and holds the shared plan table and
 * alarm shadow. The helpers read the most recent dialog, so a test must open a dialog before it
 * calls ok() or pick(). Plans can be stored directly with plan() so that list and reminder
 * behaviour is tested apart from the entry form. Other tests cover the preset plan screens and the
 * reminder notification posted by the service.
 */
package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.ExpandableView;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.service.NotifyService;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SportTimeActivityTest {

    /**
     * One day in milliseconds (24 × 60 × 60 × 1000), used to place a plan before today and to
     * check a preset plan's end time.
     */
    private static final long DAY = 86400000L;
    private Context app;
    private SaveData saveData;
    private TableSportTimePlan plans;
    /**
     * Shadow of the system alarm manager, so tests can read which reminder alarms were scheduled
     * or cancelled.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        saveData = new SaveData(app);
        // Every test runs with weight 60 stored, and the calorie and water figures asserted below
        // are the ones expected with it.
        saveData.save("weight_new_key", 60);
        plans = new TableSportTimePlan(app);
        // The alarm shadow is taken once here and shared by every test, because the plan code and
        // Utils schedule through the same system service.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private SportTimeActivity openSport() {
        // Marks the rating prompt as already answered, so the activity builds its plan screen
        // instead of only the rate dialog that the first test expects.
        saveData.save("is_commented_key", true);
        return Robolectric.buildActivity(SportTimeActivity.class).setup().get();
    }

    /**
     * Returns whatever dialog was shown last, cast to MaterialDialog, so it must only follow an
     * action that opened one.
     */
    private static MaterialDialog dialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Presses the positive button of the latest dialog, then idles so that any work posted by the
     * click has run before the next assertion.
     */
    private static void ok() {
        dialog().getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    /** Sets the open date-time picker to the time and presses OK. */
    private static void pick(Calendar time) {
        // The picker layout is read by position: the dialog view's first child must hold the
        // DatePicker at index 0 and the TimePicker at index 1, or the casts fail.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup pickers = (ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0);
        ((DatePicker) pickers.getChildAt(0)).updateDate(time.get(Calendar.YEAR), time.get(Calendar.MONTH), time.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) pickers.getChildAt(1)).setCurrentHour(time.get(Calendar.HOUR_OF_DAY));
        ((TimePicker) pickers.getChildAt(1)).setCurrentMinute(time.get(Calendar.MINUTE));
        // Date and time are set before OK is pressed, because the activity reads both pickers when
        // the button fires.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    /**
     * Offsets are relative to the real clock, so times such as -10 fall before now and trip the
     * activity's past-time checks.
     */
    private static Calendar minutesFromNow(int minutes) {
        Calendar time = Calendar.getInstance();
        time.add(Calendar.MINUTE, minutes);
        return time;
    }

    /**
     * Opens or acts on a section by clicking its header layout, the same target a user taps.
     */
    private static void tapHeader(SportTimeActivity activity, int id) {
        ((ExpandableView) activity.findViewById(id)).getClickableLayout().performClick();
        TestSupport.idle();
    }

    /** Taps the option row that shows the text. */
    private static void choose(View root, String text) {
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the string, ignoring case, so
        // the loop below keeps only exact matches.
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            // The parent row gets the click rather than the label itself; if no text matches
            // exactly, nothing is clicked and the test fails later.
            if (((TextView) view).getText().toString().equals(text)) {
                ((View) view.getParent()).performClick();
            }
        }
    }

    /**
     * Stores a custom daily plan directly in the table: id is used for both identifiers, the
     * duration is 1800000 ms (30 minutes), 240 kcal each session, and notify decides whether it
     * wants a reminder.
     */
    private SportPlanItem plan(long id, long next, boolean notify) {
        SportPlanItem item = new SportPlanItem();
        item.initiate(id, id, ConstantValue.SportType.CUSTOM, next, 1800000, "跑步 30分钟",
                ConstantValue.ReclycleType.DAYLY, 240, notify);
        plans.add(item);
        return item;
    }

    @Test
    public void rateDialogFirstThenTheSportScreenAndItsEntries() {
        // Opens the sport screen the way the drawer does, using the intent MainActivity starts,
        // without first marking the rating as done.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(ConstantValue.ORDER_ID_SPORT);
        Intent sport = shadowOf(main).getNextStartedActivity();
        SportTimeActivity blank = Robolectric.buildActivity(SportTimeActivity.class, sport).setup().get();
        // With no rating stored, the plan list is not present, and only the rate dialog is shown.
        assertNull(blank.findViewById(R.id.planListView));
        assertEquals("给我们评分", dialog().getTitleView().getText().toString());
        ok();
        assertTrue(saveData.getBoolean("is_commented_key"));
        // Accepting the rate dialog stores the flag and opens the store page built from this app's
        // package name.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(blank).getNextStartedActivity().getDataString());

        // A second launch after rating shows the empty-state view and a hidden, empty list.
        SportTimeActivity activity = Robolectric.buildActivity(SportTimeActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noSportPlan).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.planListView).getVisibility());
        assertEquals(0, ((ListView) activity.findViewById(R.id.planListView)).getCount());
        activity.findViewById(R.id.chart_layout).performClick();
        assertEquals(SportChartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.img_goddness).performClick();
        assertEquals(PlanGodnessActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void customPlanShowsItsErrorsThenSavesWithoutReminderWhenNoIsChosen() {
        // The form's errors are checked in order: a confirm with nothing filled in, an end time
        // with no start, a start in the past, and an end before the start.
        SportTimeActivity activity = openSport();
        activity.findViewById(R.id.customTrainPlan).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.customTrainPlanView).getVisibility());

        tapHeader(activity, R.id.expand_plan_confirm);
        assertEquals("请完成所有需设定项", dialog().getContentView().getText().toString());
        tapHeader(activity, R.id.expand_time_picker_finish);
        assertEquals("请先设定开始时间", dialog().getContentView().getText().toString());

        tapHeader(activity, R.id.sport_types_expandable_view);
        choose(activity.findViewById(R.id.sport_types_expandable_view), "耐力训练 跑步");
        tapHeader(activity, R.id.expand_time_picker_start);
        // A start 10 minutes before now is refused, and its error dialog has to be closed before
        // the picker can be used again.
        pick(minutesFromNow(-10));
        assertTrue(dialog().getContentView().getText().toString().endsWith("小于当前时间，请重新选择"));
        ok();
        Calendar start = minutesFromNow(2);
        pick(start);
        tapHeader(activity, R.id.expand_time_picker_finish);
        pick(minutesFromNow(-10));
        assertTrue(dialog().getContentView().getText().toString().endsWith("小于开始时间，请重新选择"));
        ok();
        // Adding 30 minutes to the valid start gives a 30-minute session, which appears as the
        // detail text checked after saving.
        start.add(Calendar.MINUTE, 30);
        pick(start);
        tapHeader(activity, R.id.expand_recycle_type);
        choose(activity.findViewById(R.id.expand_recycle_type), "每天");
        tapHeader(activity, R.id.expand_notify);
        choose(activity.findViewById(R.id.expand_notify), "否");

        tapHeader(activity, R.id.expand_plan_confirm);
        // The confirmation shows 240 kcal and 480 ml for a 30-minute run at weight 60, so the
        // water figure here is twice the calorie figure.
        assertEquals("确认添加个性化运动计划：\n每次消耗热量：240 Kcal\n每次需补水量：480 ml", dialog().getContentView().getText().toString());
        ok();
        SportPlanItem saved = plans.getAllValidPlan().get(0);
        assertEquals("跑步 30分钟", saved.getPlanDetail());
        assertEquals(ConstantValue.ReclycleType.DAYLY.ordinal(), saved.getRecyleType());
        // The saved plan gets a finish time of -1, and choosing no reminder leaves no alarm
        // scheduled.
        assertEquals(-1, saved.getFinishTime());
        assertFalse(saved.isNotify());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        ListView list = (ListView) activity.findViewById(R.id.planListView);
        assertEquals(1, list.getCount());
    }

    @Test
    public void todaysListDeletesAndExecutesPlans() throws Exception {
        // Four plans are stored: one due in one minute, one in two minutes with a reminder alarm,
        // one a day in the past, and one marked finished. Only the first two are expected in
        // today's list.
        long now = System.currentTimeMillis();
        SportPlanItem run = plan(1, now + 60000, false);
        SportPlanItem swim = plan(2, now + 120000, true);
        Utils.createSportNotification(app, swim);
        plan(3, now - DAY, false);
        SportPlanItem done = plan(4, now + 60000, false);
        done.setIsPlanFinish(true);
        // The finished flag reaches the table only through update; setting it on the item alone
        // would not change the stored row.
        plans.update(new ArrayList<>(java.util.Collections.singletonList(done)));
        SportTimeActivity activity = openSport();
        ListView list = (ListView) activity.findViewById(R.id.planListView);
        assertEquals(2, list.getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("未执行", ((TextView) row.findViewById(R.id.btnExecute)).getText().toString());

        // Row 1 is the two-minute plan. Deleting it after confirming marks it finished in the
        // table instead of removing the row, and it cancels its alarm.
        list.getAdapter().getView(1, null, list).findViewById(R.id.btnPlanDelete).performClick();
        ok();
        assertTrue(plans.getItem(2).isPlanFinish());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        // The list view is fetched again before checking the new count.
        list = (ListView) activity.findViewById(R.id.planListView);
        assertEquals(1, list.getCount());

        // Executing the remaining row starts an intent carrying its plan id under Sport_ID and
        // closes the sport screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnExecute).performClick();
        ok();
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(run.getPlanID(), main.getLongExtra("Sport_ID", -1));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void todaysListKeepsToTheLocalDay() {
        // The default zone is saved first and restored in finally, so any change to the JVM-wide
        // default zone made while building the plan time cannot carry into later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            plan(1, TestSupport.todayInAFarZone(), false);
            assertEquals(1, ((ListView) openSport().findViewById(R.id.planListView)).getCount());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void presetPlanAddsDailyPlanAndItsReminderWhenOn() {
        PlanQuickWalkActivity walk = Robolectric.buildActivity(PlanQuickWalkActivity.class).setup().get();
        // 5940 is 30 times the 198 kcal per session asserted below for the saved plan.
        assertEquals("5940千卡", ((TextView) walk.findViewById(R.id.cost_cal_value)).getText().toString());
        walk.findViewById(R.id.textQ1).performClick();
        assertEquals(View.VISIBLE, walk.findViewById(R.id.textA1).getVisibility());
        walk.findViewById(R.id.btn_confirm).performClick();
        assertTrue(walk.isFinishing());

        SportPlanItem saved = plans.getAllValidPlan().get(0);
        assertEquals("快走 45分钟", saved.getPlanDetail());
        assertEquals(198, saved.getPerCal());
        // The finish time is the start plus one 45-minute session (2700000 ms) plus 29 days.
        assertEquals(saved.getPlanStartTime() + 2700000 + 29 * DAY, saved.getFinishTime());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // With the reminder on, the alarm fires 1800000 ms (30 minutes) before the plan's next
        // time, and its intent carries the plan id.
        assertEquals(saved.getNextTime() - 1800000, alarm.triggerAtTime);
        assertEquals(saved.getPlanID(), shadowOf(alarm.operation).getSavedIntent().getLongExtra("SPORT_PLAN_ID", -1));

        PlanRidingActivity ride = Robolectric.buildActivity(PlanRidingActivity.class).setup().get();
        // Clicking timeTB before confirming results in a second saved plan with no alarm
        // scheduled.
        ride.findViewById(R.id.timeTB).performClick();
        ride.findViewById(R.id.btn_confirm).performClick();
        assertEquals(2, plans.getAllValidPlan().size());
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void joggingPlanShowsItsQuestionsInOrderEachOpeningItsOwnAnswer() throws Exception {
        SportTimeActivity sport = openSport();
        sport.findViewById(R.id.img_slow_run).performClick();
        PlanJoggingActivity jogging = TestSupport.open(shadowOf(sport).getNextStartedActivity());
        View root = jogging.getWindow().getDecorView();
        StringBuilder shown = new StringBuilder();
        // For each question i, clicks its "Qi：" label and then rebuilds the visible Q/A sequence
        // from scratch. Labels begin with a space, so chars 1 to 3 of " Q3：…" give "Q3". The check
        // requires answer i to appear right after question i.
        for (int i = 1; i <= 6; i++) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, "Q" + i + "：", View.FIND_VIEWS_WITH_TEXT);
            found.get(0).performClick();
            shown.setLength(0);
            for (String text : TestSupport.texts(root)) {
                if (text.startsWith(" Q") || text.startsWith(" A")) {
                    shown.append(text, 1, 3);
                }
            }
            assertTrue(shown.toString().contains("Q" + i + "A" + i));
        }
        // After all six clicks every answer is still shown, each directly after its own question.
        assertEquals("Q1A1Q2A2Q3A3Q4A4Q5A5Q6A6", shown.toString());
    }

    @Test
    public void sportReminderPostsNotificationThatOpensTheSportScreen() {
        // Schedules the reminder for a plan one hour ahead, then runs the alarm's saved intent by
        // hand instead of waiting for the alarm.
        Utils.createSportNotification(app, plan(7, System.currentTimeMillis() + 3600000, true));
        Intent fired = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(NotifyService.class.getName(), fired.getComponent().getClassName());

        Robolectric.buildService(NotifyService.class, fired).create().startCommand(0, 1);
        // Looks up the posted notification by the id the service uses, and checks that its text
        // and content intent open the sport screen.
        Notification notification = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(272);
        assertEquals("30分钟后开始运动，建议提前饮水（200ml）", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(SportTimeActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
