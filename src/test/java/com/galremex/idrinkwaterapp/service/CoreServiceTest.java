/*
 * Robolectric tests for CoreService and for what starts it. Each test begins from the SaveData
 * state set in setUp and starts the service through start(). It then sends the app's broadcasts
 * (update, daily reset, upload) and idles the main looper, so the service's receivers run before
 * assertions read SaveData, the tables, the foreground notification and the shadow AlarmManager.
 * The reset tests also check how repeating sport plans move to today and which of them get alarms.
 */
package com.galremex.idrinkwaterapp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {

    private static final long DAY = 86400000L;
    private Context app;
    private SaveData saveData;
    /**
     * Shadow of the real AlarmManager, which keeps every alarm set during the test; alarmActions
     * and the sport-alarm loops read it.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        saveData = new SaveData(app);
        saveData.save("key_config_done", true);
        // Target 2000, drunk 500 and a weather adjustment of 300. The notification shows 2000 −
        // 500 + 300 = 1800 ml remaining.
        saveData.save("key_target_key", 2000);
        saveData.save("key_drinked_key", 500);
        saveData.save("weather_adjust_volume_key", 300);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private ServiceController<CoreService> start() {
        // startCommand(0, 1) passes no flags and start id 1. The idle drains anything queued on
        // the main thread before the test looks.
        ServiceController<CoreService> controller = Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        TestSupport.idle();
        return controller;
    }

    private String shownTitle(CoreService service) {
        // Inflates the last foreground notification's RemoteViews to read the text actually shown
        // in its title view.
        return ((TextView) shadowOf(service).getLastForegroundNotification().contentView.apply(app, null)
                .findViewById(R.id.title)).getText().toString();
    }

    private List<String> alarmActions() {
        List<String> actions = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Alarms whose intent has no action are the reminder ones, named by their pi_key; for
            // example, the plan added with 101 shows as "pi 101".
            actions.add(intent.getAction() != null ? intent.getAction() : "pi " + intent.getIntExtra("pi_key", 0));
        }
        return actions;
    }

    @Test
    public void foregroundNotificationShowsRemainingWaterAndFollowsUpdates() {
        // Plan with pi 101 and state "1". Its alarm must be among those the service sets when it
        // starts.
        new TableNotification(app).add(new PlanItem("08:00", "起床喝水", "", "08:00", "1", "", 101));
        ServiceController<CoreService> controller = start();
        assertEquals("1800 ml", shownTitle(controller.get()));
        assertTrue(alarmActions().contains("pi 101"));
        assertTrue(alarmActions().contains(ConstantValue.ACTION_RESET_NOTIFY));
        assertTrue(alarmActions().contains(ConstantValue.ACTION_UPLOAD_RECORDS));

        // The update carries the new title text as an extra, and the service is expected to show
        // it on the notification as is.
        app.sendBroadcast(new Intent(ConstantValue.ACTION_UPDATE_NOTIFY)
                .putExtra("com.galremex.idrinkwaterapp.UPDATE_NOTIFY_MSG", "1600 ml"));
        TestSupport.idle();
        assertEquals("1600 ml", shownTitle(controller.get()));

        controller.destroy();
        // Destroying the service must broadcast this action, and a receiver must be registered for
        // it.
        Intent gone = new Intent("com.galremex.idrinkwaterapp.notificationservice.ONDESTORY");
        boolean sent = false;
        for (Intent broadcast : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // filterEquals compares action, data, type, class and categories, but not extras.
            sent |= broadcast.filterEquals(gone);
        }
        assertTrue(sent);
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(gone).isEmpty());
    }

    @Test
    public void dailyResetZeroesTheDayAndMovesRepeatingPlansToToday() {
        // Yesterday's date and the flags below give the reset something to clear. The assertions
        // check that each value is zeroed or removed and that the date moves to today.
        saveData.save("date_key", Utils.getYesterdayDate());
        saveData.save("weather_adjust_key", 1);
        saveData.save("key_new_target_key", 2600);
        saveData.save("targetIsShowWinner", true);
        long now = System.currentTimeMillis();
        TableSportTimePlan plans = new TableSportTimePlan(app);
        SportPlanItem daily = new SportPlanItem();
        // Daily plan due one minute after this time yesterday. The reset must add one day, giving
        // now + 60000. Its last argument is true.
        daily.initiate(1, now, ConstantValue.SportType.CUSTOM, now - DAY + 60000, 1800000,
                "跑步 30分钟", ConstantValue.ReclycleType.DAYLY, 240, true);
        SportPlanItem weekly = new SportPlanItem();
        // Weekly plan due a week ago plus a minute, moved on by seven days to the same now +
        // 60000. Its last argument is false, and it gets no alarm.
        weekly.initiate(2, now, ConstantValue.SportType.CUSTOM, now - 7 * DAY + 60000, 1800000,
                "瑜伽 30分钟", ConstantValue.ReclycleType.WEEKLY, 75, false);
        plans.add(daily);
        plans.add(weekly);
        ServiceController<CoreService> controller = start();

        app.sendBroadcast(new Intent(ConstantValue.ACTION_RESET_NOTIFY));
        TestSupport.idle();

        assertEquals(0, saveData.getInt("key_drinked_key"));
        assertEquals(0, saveData.getInt("weather_adjust_key"));
        assertEquals(0, saveData.getInt("weather_adjust_volume_key"));
        assertFalse(saveData.isExist("key_new_target_key"));
        assertFalse(saveData.isExist("targetIsShowWinner"));
        assertEquals(Utils.getCurrentDate(), saveData.getString("date_key"));
        // With the drunk amount and the weather volume both reset, the remaining amount is the
        // full target: 2000 − 0 + 0.
        assertEquals("2000 ml", shownTitle(controller.get()));
        assertEquals(now + 60000, plans.getItem(1).getNextTime());
        assertEquals(now + 60000, plans.getItem(2).getNextTime());
        ShadowAlarmManager.ScheduledAlarm sport = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().hasExtra("SPORT_PLAN_ID")) {
                // At most one sport alarm may exist, the one for plan 1.
                assertEquals(null, sport);
                sport = alarm;
            }
        }
        assertEquals(1L, shadowOf(sport.operation).getSavedIntent().getLongExtra("SPORT_PLAN_ID", -1));
        // The alarm is set 1800000 ms (30 minutes) before the next time, the same amount given as
        // the fifth initiate argument.
        assertEquals(now + 60000 - 1800000, sport.triggerAtTime);
    }

    @Test
    public void dailyResetKeepsPlansInTheLocalDay() {
        long now = System.currentTimeMillis();
        TimeZone zone = TimeZone.getDefault();
        try {
            // Shifts the default zone so that local today and the UTC date differ; the finally
            // block puts the zone back for later tests.
            long today = TestSupport.todayInAFarZone();
            saveData.save("date_key", Utils.getYesterdayDate());
            TableSportTimePlan plans = new TableSportTimePlan(app);
            SportPlanItem daily = new SportPlanItem();
            daily.initiate(1, now, ConstantValue.SportType.CUSTOM, today - DAY, 1800000,
                    "跑步 30分钟", ConstantValue.ReclycleType.DAYLY, 240, true);
            SportPlanItem weekly = new SportPlanItem();
            weekly.initiate(2, now, ConstantValue.SportType.CUSTOM, today - 7 * DAY, 1800000,
                    "瑜伽 30分钟", ConstantValue.ReclycleType.WEEKLY, 75, true);
            plans.add(daily);
            plans.add(weekly);
            start();

            app.sendBroadcast(new Intent(ConstantValue.ACTION_RESET_NOTIFY));
            TestSupport.idle();

            // Both plans land on local today, one and seven days on. Both get an alarm, since both
            // last arguments are true.
            assertEquals(today, plans.getItem(1).getNextTime());
            List<Long> sport = new ArrayList<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                if (shadowOf(alarm.operation).getSavedIntent().hasExtra("SPORT_PLAN_ID")) {
                    sport.add(alarm.triggerAtTime);
                }
            }
            assertEquals(Arrays.asList(today - 1800000, today - 1800000), sport);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void uploadSendsYesterdaysRecordsAndFlagsThem() {
        saveData.save("wechat_unionid", "union-test-1");
        saveData.save("upload_date_key", Utils.getYesterdayDate());
        // Start of yesterday as a yyyyMMddHHmmss serial, taken back from yesterday's end at
        // 235959. The detail below sits 93000 later, at 09:30:00.
        long yesterday = Utils.getYesterdayEndSerial() - 235959;
        TableConsumption days = new TableConsumption(app);
        TableConsumptionDetail details = new TableConsumptionDetail(app);
        days.add(new ConsumptionItem(Utils.getYesterdayDate(), Utils.getYesterdayDate(), 1500, yesterday, 0));
        details.add(new ConsumptionDetailItem(yesterday + 93000, "yesterday 09:30", 300, 0));
        start();

        app.sendBroadcast(new Intent(ConstantValue.ACTION_UPLOAD_RECORDS));
        TestSupport.idle();

        // Both rows must be marked uploaded (1), and the upload date must move to today.
        assertEquals(1, days.getAll().get(0).getUploaded());
        assertEquals(1, details.getAll().get(0).getUploaded());
        assertEquals(Utils.getCurrentDate(), saveData.getString("upload_date_key"));
    }

    @Test
    public void bootAndCheckProcessStartCoreService() throws InterruptedException {
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(CoreService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Cleared so the service found below is the one checkProcess starts, not one started while
        // MainActivity was built.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        main.checkProcess();
        Intent started = null;
        // Polls for up to 40 × 50 ms = 2 s, since the start is not seen right after checkProcess
        // returns.
        for (int i = 0; i < 40 && started == null; i++) {
            Thread.sleep(50);
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
    }
}
