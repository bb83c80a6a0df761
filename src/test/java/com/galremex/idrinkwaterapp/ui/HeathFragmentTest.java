package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class HeathFragmentTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
        saveData.save("rated_key", true);
        saveData.save("key_config_done", true);   // no welcome on the home screen below
        Robolectric.buildActivity(SplashScreenActivity.class).setup();   // stores the device token
        TestSupport.idle();
    }

    private MainActivity openHealthRow() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(ConstantValue.ORDER_ID_HEALTH);
        TestSupport.idle();
        return main;
    }

    private String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerRowShowsLocalFiguresAndTheServersOnesThenOpensChart() {
        TableConsumption table = new TableConsumption(RuntimeEnvironment.getApplication());
        table.add(new ConsumptionItem(Utils.getYesterdayDate(), Utils.getYesterdayDate(), 9000, 1, 0));
        table.add(new ConsumptionItem(Utils.getCurrentDate(), Utils.getCurrentDate(), 6000, 2, 0));

        MainActivity main = openHealthRow();

        assertEquals("2 天", text(main, R.id.total_record_days));
        assertEquals("15.00 L", text(main, R.id.total_consumption));
        assertEquals("7500 ml", text(main, R.id.average_daily_consumption));
        assertEquals("9000 ml", text(main, R.id.max_daily_consumption));
        assertEquals("9000 ml", text(main, R.id.my_consumption));
        // The posted average (7500) beats every other device the server holds.
        assertEquals("100%", text(main, R.id.national_rank));
        assertEquals("0", text(main, R.id.total_health_complete_days));
        assertEquals("100%", saveData.getString("health_center_data_1_key"));
        assertEquals(Utils.getCurrentDate(), saveData.getString("get_health_center_date_key"));

        main.findViewById(R.id.chart_btn).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChartActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void secondVisitTheSameDayShowsTheKeptFiguresWithoutTheServer() {
        saveData.save("get_health_center_date_key", Utils.getCurrentDate());
        for (int i = 1; i <= 11; i++) {
            saveData.save("health_center_data_" + i + "_key", "kept" + i);
        }

        MainActivity main = openHealthRow();

        assertEquals("kept1", text(main, R.id.national_rank));
        assertEquals("kept11", text(main, R.id.total_fitness_complete_days));
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(text(main, R.id.total_record_days).startsWith("0"));

        // Share sends the screen and the kept rank to Moments (the host plays the shutter sound).
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + main.getPackageName() + "/" + R.raw.camera), new ShadowMediaPlayer.MediaInfo());
        main.findViewById(R.id.share_btn).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("kept1"));
        assertEquals("image/*", send.getType());
    }
}
