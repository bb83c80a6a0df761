package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotificationsFragmentTest {

    private Context app;
    private TableNotification table;
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        table = new TableNotification(app);
        table.add(new PlanItem("08:00", "起床喝水", "", "08:00", "1", "", 101));
        table.add(new PlanItem("21:00", "睡前喝水", "", "21:00", "0", "", 102));
        Utils.createNotification(app, 101, 8, 0);
        Utils.createNotification(app, 102, 21, 0);
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private MainActivity openList() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onNavigationDrawerItemSelected(1);
        TestSupport.idle();
        return activity;
    }

    private static void confirm() {
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void listTogglesAndDeletesReminders() {
        MainActivity activity = openList();
        ListView list = (ListView) activity.findViewById(R.id.notificationListView);
        assertEquals(2, list.getCount());
        assertEquals("喝水提醒", activity.getSupportActionBar().getTitle());

        ToggleButton toggle = (ToggleButton) list.getChildAt(1).findViewById(R.id.timeTB);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertEquals("1", table.getAllData(TableNotification.KEY_ID, "21:00").get(0).getPlanStatus());

        list.getChildAt(0).findViewById(R.id.btnDelete).performClick();
        confirm();
        assertEquals(1, table.getAllData(null, null).size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(102, shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent().getIntExtra("pi_key", 0));
        list = (ListView) activity.findViewById(R.id.notificationListView);
        assertEquals(1, list.getCount());
    }

    @Test
    public void editRejectsEmptyTextThenUpdatesAndReArms() {
        MainActivity activity = openList();
        ListView list = (ListView) activity.findViewById(R.id.notificationListView);
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle();
        assertEquals("编辑提醒", activity.getSupportActionBar().getTitle());
        EditText text = (EditText) activity.findViewById(R.id.textED);
        EditText time = (EditText) activity.findViewById(R.id.TimerED);
        assertEquals("08:00", time.getText().toString());

        text.setText(" ");
        activity.findViewById(R.id.updateBtn).performClick();
        assertEquals("提示 不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals("起床喝水", table.getAllData(null, null).get(0).getPlanText());

        text.setText("早起一杯水");
        time.setText("06:30");
        activity.findViewById(R.id.updateBtn).performClick();
        TestSupport.idle();
        PlanItem plan = table.getAllData(TableNotification.KEY_ID, "06:30").get(0);
        assertEquals("早起一杯水", plan.getPlanText());
        assertEquals(101, plan.getPlanPIID());
        assertEquals(2, alarms.getScheduledAlarms().size());
        Calendar at = Calendar.getInstance();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getSavedIntent().getIntExtra("pi_key", 0) == 101) {
                at.setTimeInMillis(alarm.triggerAtTime);
            }
        }
        assertEquals(6, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        list = (ListView) activity.findViewById(R.id.notificationListView);
        assertEquals("06:30", ((PlanItem) list.getAdapter().getItem(0)).getPlanTime());

        // the time of the other reminder is refused, as when adding
        list.performItemClick(list.getChildAt(0), 0, 0);
        TestSupport.idle();
        ((EditText) activity.findViewById(R.id.TimerED)).setText("21:00");
        activity.findViewById(R.id.updateBtn).performClick();
        TestSupport.idle();
        assertEquals(app.getString(R.string.msg_already_plan), ShadowToast.getTextOfLatestToast());
        assertEquals("早起一杯水", table.getAllData(TableNotification.KEY_ID, "06:30").get(0).getPlanText());
    }
}
