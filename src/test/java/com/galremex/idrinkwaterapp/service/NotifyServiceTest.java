/*
 * Checks NotifyService with two reminder plans: 101 with state "1" and 102 with state "0". The
 * service is started once for each pi_key. Only the first posts a notification, id 272, carrying
 * the plan's text and, since long_audio_key is false, the raw pop sound. Each plan's alarm is then
 * set again for tomorrow.
 */
package com.galremex.idrinkwaterapp.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class NotifyServiceTest {

    @Test
    public void postsForAnOnReminderNotAnOffOneAndReArmsBoth() {
        Context app = RuntimeEnvironment.getApplication();
        TableNotification table = new TableNotification(app);
        table.add(new PlanItem("08:00", "起床喝水", "", "08:00", "1", "", 101));
        table.add(new PlanItem("21:00", "睡前喝水", "", "21:00", "0", "", 102));
        // False selects the short sound the test expects, R.raw.pop.
        new SaveData(app).save("long_audio_key", false);
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

        for (int pi : new int[] {101, 102}) {
            // A separate service instance per pi_key, each given one start command.
            Robolectric.buildService(NotifyService.class, new Intent(app, NotifyService.class).putExtra("pi_key", pi))
                    .create().startCommand(0, 1);
        }

        assertEquals(1, notifications.getAllNotifications().size());
        Notification notification = notifications.getNotification(272);
        assertEquals("起床喝水", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.pop, notification.sound.toString());
        // Two alarms, one per plan, whether or not that plan posted.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // Both times, 08:00 and 21:00, are expected on tomorrow's day of the year, whatever the
        // current hour.
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(alarm.triggerAtTime);
            assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));
        }
    }
}
