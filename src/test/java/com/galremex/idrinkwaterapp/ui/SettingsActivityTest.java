package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private SaveData saveData;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        TestSupport.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        TestSupport.idle();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
    }

    private void open() {
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private MaterialDialog click(String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        TestSupport.idle();
        return latest();
    }

    private static MaterialDialog latest() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(MaterialDialog dialog, int position) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        TestSupport.idle();
    }

    private static void enter(MaterialDialog dialog, int input, String text) {
        ((EditText) dialog.getCustomView().findViewById(input)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    private String summary(String key) {
        return String.valueOf(fragment.findPreference(key).getSummary());
    }

    @Test
    public void drawerRowOpensSettings() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(ConstantValue.ORDER_ID_SETTINGS);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void listChoicesSaveTheChosenIndex() {
        open();
        String[] objectives = activity.getResources().getStringArray(R.array.objectiveTitleArray);
        MaterialDialog list = click("pref_objective");
        pick(list, 2);
        assertFalse(saveData.getInt("goal_index_key") == 2);
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2, saveData.getInt("goal_index_key"));
        assertEquals(objectives[2], summary("pref_objective"));

        pick(click("pref_lifestyle"), 1);
        latest().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1, saveData.getInt("lifestyle_index_key"));

        pick(click("pref_sex"), 1);
        assertEquals(1, saveData.getInt("sex_index_key"));
        assertEquals(activity.getResources().getStringArray(R.array.sexTitleArray)[1], summary("pref_sex"));

        pick(click("pref_hot_auto"), 1);
        assertEquals(1, saveData.getInt("hot_auto_key"));
    }

    @Test
    public void typedValuesAndTimesAreSavedAndShown() {
        saveData.save("unit_weight_index_key", 1);
        saveData.remove("customized_notif_key_7");
        open();
        assertEquals("132 lb", summary("pref_weight"));
        enter(click("pref_weight"), R.id.pref_weight_input, "150");
        assertEquals(68, saveData.getInt("weight_new_key"));
        assertEquals("150 lb", summary("pref_weight"));

        enter(click("pref_age"), R.id.pref_age_input, "35");
        assertEquals(35, saveData.getInt("age_key"));
        assertEquals("35 " + activity.getString(R.string.settings_age_unit), summary("pref_age"));

        enter(click("pref_cup2"), R.id.pref_cup2_input, "450");
        assertEquals(450, saveData.getInt("cup2_volume_key"));

        fragment.findPreference("pref_notif_time_6").performClick(fragment.getPreferenceScreen());
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(18, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("18:05", saveData.getString("customized_notif_key_6"));
        assertEquals("18:05", summary("pref_notif_time_6"));

        fragment.findPreference("pref_notif_time_7").performClick(fragment.getPreferenceScreen());
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(activity.getResources().getStringArray(R.array.customized_default_timing)[7],
                saveData.getString("customized_notif_key_7"));
    }

    @Test
    public void badAgeChangesNothing() {
        open();
        MaterialDialog first = click("pref_age");
        enter(first, R.id.pref_age_input, "abc");
        assertEquals(activity.getString(R.string.settings_age_input_err), ShadowToast.getTextOfLatestToast());
        MaterialDialog again = latest();
        assertTrue(again != first && again.isShowing());
        enter(again, R.id.pref_age_input, "0");
        assertEquals(activity.getString(R.string.settings_age_input_err), ShadowToast.getTextOfLatestToast());
        assertEquals(20, saveData.getInt("age_key"));
        assertEquals("20 " + activity.getString(R.string.settings_age_unit), summary("pref_age"));
    }

    @Test
    public void backIsRefusedUntilConfigured() {
        open();
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.settings_config_not_done), ShadowToast.getTextOfLatestToast());
    }

    private MaterialDialog calculate() throws InterruptedException {
        shadowOf(activity).clickMenuItem(R.id.action_calculate);
        Dialog progress = ShadowDialog.getLatestDialog();
        long end = System.currentTimeMillis() + 6000;
        while (ShadowDialog.getLatestDialog() == progress && System.currentTimeMillis() < end) {
            TestSupport.idle();
            Thread.sleep(50);
        }
        assertFalse(progress.isShowing());
        return latest();
    }

    @Test
    public void calculateSavesTargetWritesRemindersAndUploads() throws Exception {
        open();
        MaterialDialog result = calculate();
        assertTrue(TestSupport.texts(result.getView()).contains("1575 ml"));
        assertEquals(8, reminderPIs().size());
        assertTrue(ShadowLog.getLogsForTag("iDrinkWater").stream()
                .anyMatch(l -> l.msg.equals("normaluserinfo: {\"status\":\"success\"}")));

        result.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(1575, saveData.getInt("key_target_key"));
        assertTrue(saveData.getBoolean("key_config_done"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aScreenRotatedWhileCalculatingShowsNoResultOnTheOldOne() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        shadowOf(settings.get()).clickMenuItem(R.id.action_calculate);
        Dialog progress = ShadowDialog.getLatestDialog();
        settings.recreate();
        assertFalse(progress.isShowing());
        Thread.sleep(3500);
        TestSupport.idle();
        assertSame(progress, ShadowDialog.getLatestDialog());
    }

    @Test
    public void childWithFitnessObjectiveCalculatesWithoutCrash() throws Exception {
        saveData.save("sex_index_key", 1);
        saveData.save("age_key", 3);
        saveData.save("goal_index_key", 1);
        open();
        calculate().getActionButton(DialogAction.POSITIVE).performClick();
        // 1012.5 for a boy of 3, + 200, + 24 for each kg of 60 above 55
        assertEquals(1332, saveData.getInt("key_target_key"));
    }

    @Test
    public void waterTherapyGivesTenRemindersAndAFixedTarget() throws Exception {
        saveData.save("goal_index_key", 2);
        open();
        calculate().getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(2500, saveData.getInt("key_target_key"));
        assertEquals(10, reminderPIs().size());
    }

    @Test
    public void backOnTheHomeScreenEachReminderGetsItsAlarmAlsoAfterARecalculation() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (int round = 0; round < 2; round++) {
            open();
            calculate().getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(app).clearStartedServices();
            main.pause().resume();
            Intent started = shadowOf(app).getNextStartedService();
            assertEquals(CoreService.class.getName(), started.getComponent().getClassName());
            Robolectric.buildService(CoreService.class, started).create().startCommand(0, 1);

            Map<Integer, String> armed = new HashMap<>();
            for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
                armed.put(shadowOf(alarm.operation).getSavedIntent().getIntExtra("pi_key", 0),
                        new SimpleDateFormat("HH:mm").format(new Date(alarm.triggerAtTime)));
            }
            for (PlanItem row : new TableNotification(app).getAllData(null, null)) {
                assertEquals(row.getPlanTime(), armed.get(row.getPlanPIID()));
            }
            // From now on the service is listed as running.
            ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
            running.service = new ComponentName(app, CoreService.class);
            shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        }
    }

    /** The distinct alarm ids of the reminder rows (one per row when every row has its own). */
    private Set<Integer> reminderPIs() {
        Set<Integer> pis = new HashSet<>();
        Cursor c = new TableNotification(activity).getReadableDatabase()
                .rawQuery("SELECT " + TableNotification.KEY_PI + " FROM " + TableNotification.TABLE_NAME, null);
        while (c.moveToNext()) {
            pis.add(c.getInt(0));
        }
        c.close();
        return pis;
    }
}
