package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void firstLaunchSeedsDefaultsThenTutorialThenMain() throws Exception {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        TestSupport.idle();

        assertEquals(20, saveData.getInt("age_key"));
        assertEquals(300, saveData.getInt("cup1_volume_key"));
        assertEquals("07:00", saveData.getString("customized_notif_key_0"));
        assertEquals("[]", saveData.getString("key_collected_tips"));
        assertFalse(saveData.getString("device_uuid_key").isEmpty());
        assertFalse(saveData.getString("device_devicetoken_key").isEmpty());
        assertEquals(Utils.getCurrentDate(), saveData.getString("date_key"));
        int suggested = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.default_timing).length;
        assertEquals(suggested, count(TableNotification.TABLE_NAME_SUGGESTED));
        assertEquals(Utils.getCurrentDate(), saveData.getString("get_shop_center_date_key"));
        assertTrue(new JSONObject(saveData.getString("shop_center_result_key")).getJSONArray("cup").length() > 0);

        Intent next = TestSupport.awaitNextActivity(splash, 5000);
        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        TutorialActivity tutorial = TestSupport.open(next);
        tutorial.findViewById(R.id.tutorial_start).performClick();
        Intent main = TestSupport.awaitNextActivity(tutorial, 1000);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(saveData.getBoolean("tutorial_replayed_key"));

        String uuid = saveData.getString("device_uuid_key");
        SplashScreenActivity again = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent second = TestSupport.awaitNextActivity(again, 5000);
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertEquals(uuid, saveData.getString("device_uuid_key"));
        assertEquals(suggested, count(TableNotification.TABLE_NAME_SUGGESTED));
    }

    @Test
    public void aSplashRotatedOrLeftByBackOpensOneScreenAtMost() throws Exception {
        ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        splash.recreate();
        Thread.sleep(3500);
        TestSupport.idle();
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        assertEquals(TutorialActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());
        assertNull(app.getNextStartedActivity());

        Robolectric.buildActivity(SplashScreenActivity.class).setup().get().onBackPressed();
        Thread.sleep(3500);
        TestSupport.idle();
        assertNull(app.getNextStartedActivity());
    }

    private int count(String table) {
        return (int) android.database.DatabaseUtils.queryNumEntries(
                new TableNotification(RuntimeEnvironment.getApplication()).getReadableDatabase(), table);
    }
}
