package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableCalRecord;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.glam.GlamMainActivity;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.service.CoreService;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

    private Application app;
    private SaveData prefs;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        prefs = new SaveData(app);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.camera), new ShadowMediaPlayer.MediaInfo());
    }

    /** The launcher's splash seeds a first install and opens MainActivity; a set-up user's day follows. */
    private MainActivity launch(boolean configured) throws Exception {
        prefs.save("tutorial_replayed_key", true);
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        Intent main = TestSupport.awaitNextActivity(splash, 5000);
        if (configured) {
            prefs.save("key_config_done", true);
            prefs.save("key_target_key", 2000);
            prefs.save("date_key", Utils.getCurrentDate());
        }
        return open(main);
    }

    private MainActivity open(Intent intent) {
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TestSupport.idle();
        return controller.get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Presses the cup and lets its one-second count-down end. */
    private static void drink(MainActivity main, int fab) {
        main.findViewById(fab).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    private static MaterialDialog materialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void newUserSeesTodaysFiguresAndIsWelcomedToSettings() throws Exception {
        MainActivity main = launch(false);

        assertEquals("0", text(main, R.id.needWaterTV));
        assertEquals("ml", text(main, R.id.needWaterUnit));
        assertEquals("0", text(main, R.id.stat_star_number));
        assertEquals("300 ml", text(main, R.id.fab_label_1));
        assertEquals("35 ml", text(main, R.id.fab_label_3));
        assertEquals("今日饮水", main.getSupportActionBar().getTitle());
        MaterialDialog welcome = materialDialog();
        assertEquals("欢迎", welcome.getTitleView().getText().toString());
        welcome.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void presetCupRecordsTheDrinkAndGivesStars() throws Exception {
        MainActivity main = launch(true);
        prefs.save("wechat_nickname", "小明");
        prefs.save("wechat_unionid", "home-union-1");
        assertEquals("2000", text(main, R.id.needWaterTV));

        drink(main, R.id.drink_action_1);

        assertEquals(300, prefs.getInt("key_drinked_key"));
        assertEquals("1700", text(main, R.id.needWaterTV));
        ConsumptionItem day = new TableConsumption(app).getAll().get(0);
        assertEquals(Utils.getCurrentDate(), day.getConsumptionId());
        assertEquals(300, day.getConsumptionAmount(), 0);
        assertEquals(300, new TableConsumptionDetail(app).getAll().get(0).getConsumptionAmount(), 0);
        assertEquals("{\"status\":\"success\"}", ShadowLog.getLogsForTag("addWaterConsumptionWeb:").get(0).msg);
        Intent update = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("1700 ml", update.getStringExtra("com.galremex.idrinkwaterapp.UPDATE_NOTIFY_MSG"));
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        int stars = prefs.getInt("star_number_key");
        assertTrue(stars == 1 || stars == 2);
        assertEquals(String.valueOf(stars), text(main, R.id.stat_star_number));
        Dialog reward = ShadowDialog.getLatestDialog();
        assertEquals("+" + stars, ((TextView) reward.findViewById(R.id.reward_number_title)).getText().toString());
        // The signed-in user's score reached the server.
        HttpGet get = new HttpGet("http://127.0.0.1:8765/getscore?unionid=home-union-1");
        get.addHeader("Authorization", "Basic ZHJpbmthcHA6ZDFuay1wYXNz");
        JSONObject score = new JSONObject(EntityUtils.toString(new DefaultHttpClient().execute(get).getEntity()));
        assertEquals(String.valueOf(stars), score.getString("star"));
    }

    @Test
    public void customAmountIsRecordedAndItsTipCanBeKeptAndShared() throws Exception {
        MainActivity main = launch(true);
        main.findViewById(R.id.drink_action_4).performClick();
        MaterialDialog input = materialDialog();
        assertEquals("1000", input.getInputEditText().getText().toString());
        input.getInputEditText().setText("450");
        input.getActionButton(DialogAction.POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(450, prefs.getInt("key_drinked_key"));
        assertEquals(450, prefs.getInt("default_water_input_key"));
        assertEquals("1550", text(main, R.id.needWaterTV));
        assertEquals(450, new TableConsumptionDetail(app).getAll().get(0).getConsumptionAmount(), 0);

        Dialog reward = ShadowDialog.getLatestDialog();
        String tip = ((TextView) reward.findViewById(R.id.reward_text)).getText().toString();
        reward.findViewById(R.id.img_collection).performClick();
        reward.findViewById(R.id.shareRewardBtn).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("“喝水时间到啦"));
        reward.findViewById(R.id.reward_close_button).performClick();
        TestSupport.idle();
        JSONArray kept = new JSONArray(prefs.getString("key_collected_tips"));
        assertEquals(tip, kept.getJSONObject(0).getString("text"));
        assertFalse(prefs.getBoolean("key_iscollected"));
    }

    @Test
    public void customAmountThatIsNotPositiveOrNotANumberIsRefused() throws Exception {
        MainActivity main = launch(true);
        for (String wrong : new String[]{"0", "两杯"}) {
            main.findViewById(R.id.drink_action_4).performClick();
            MaterialDialog input = materialDialog();
            input.getInputEditText().setText(wrong);
            input.getActionButton(DialogAction.POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
            String error = materialDialog().getContentView().getText().toString();
            assertEquals(app.getString(wrong.equals("0") ? R.string.custom_input_err_invalid
                    : R.string.custom_input_err_non_number), error);
        }
        assertEquals(0, prefs.getInt("key_drinked_key"));
        assertEquals(0, new TableConsumptionDetail(app).getAll().size());
    }

    @Test
    public void reachingTheGoalGivesADiamondAndTheWinnerScreenOnce() throws Exception {
        MainActivity main = launch(true);
        prefs.save("key_drinked_key", 1800);
        drink(main, R.id.drink_action_1);

        assertEquals(2000, prefs.getInt("key_drinked_key"));
        assertEquals("0", text(main, R.id.needWaterTV));
        assertEquals(1, prefs.getInt("diamond_number_key"));
        assertEquals("1", text(main, R.id.stat_diamond_number));
        assertTrue(prefs.getBoolean("targetIsShowWinner"));
        assertEquals(WinnerActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        drink(main, R.id.drink_action_2);
        assertEquals(1, prefs.getInt("diamond_number_key"));
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void hotDryCityAddsTheWeatherBonusOnceADay() throws Exception {
        MainActivity main = launch(true);
        prefs.save("key_new_target_key", 2600);
        prefs.remove("weather_load_time_millis_key");
        controller.pause().resume();
        TestSupport.idleUntil(() -> prefs.getInt("weather_adjust_volume_key") == 600, 10000);

        assertTrue(text(main, R.id.weather_text).startsWith("北京 33℃\n晴\n24℃~34℃\n湿度：28%"));
        assertEquals(600, prefs.getInt("weather_adjust_volume_key"));
        MaterialDialog told = materialDialog();
        assertEquals(app.getString(R.string.weather_adjust_msg3), told.getContentView().getText().toString());
        told.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("3200", text(main, R.id.needWaterTV));

        prefs.remove("weather_load_time_millis_key");
        controller.pause().resume();
        TestSupport.idle();
        Thread.sleep(1200);
        TestSupport.idle();
        assertEquals(600, prefs.getInt("weather_adjust_volume_key"));
        assertEquals("3200", text(main, R.id.needWaterTV));
    }

    @Test
    public void leavingTheHomeScreenBeforeTheWeatherBonusIsAppliedDoesNotCrash() throws Exception {
        MainActivity main = launch(true);
        java.util.List<Throwable> crashes = new java.util.ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            prefs.remove("weather_load_time_millis_key");
            controller.pause().resume();
            TestSupport.idle();
            main.onNavigationDrawerItemSelected(1);
            TestSupport.idle();
            Thread.sleep(1500);
            TestSupport.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertTrue(crashes.toString(), crashes.isEmpty());
        assertEquals(0, prefs.getInt("weather_adjust_key"));
    }

    @Test
    public void pickedCityGivesItsWeather() throws Exception {
        MainActivity main = launch(true);
        main.findViewById(R.id.location_shortcut).performClick();
        MaterialDialog provinces = materialDialog();
        assertEquals(34, provinces.getListView().getAdapter().getCount());
        provinces.onItemClick(provinces.getListView(), null, 12, 12);   // 新疆
        MaterialDialog cities = materialDialog();
        cities.onItemClick(cities.getListView(), null, 4, 4);           // 吐鲁番
        TestSupport.idleUntil(() -> prefs.getInt("weather_adjust_volume_key") == 600, 10000);

        assertEquals("吐鲁番", prefs.getString("city_name_key"));
        assertTrue(text(main, R.id.weather_text).startsWith("吐鲁番 39℃"));
        assertEquals(600, prefs.getInt("weather_adjust_volume_key"));
    }

    @Test
    public void aNewDayStartsFromNothing() throws Exception {
        TableSportTimePlan plans = new TableSportTimePlan(app);
        SportPlanItem plan = plan(true);
        plans.add(plan);
        long id = plan.getPlanID();
        MainActivity main = launch(true);
        prefs.save("date_key", Utils.getYesterdayDate());
        prefs.save("key_drinked_key", 1500);
        prefs.save("weather_adjust_key", 1);
        prefs.save("weather_hot_flag_key", 1);
        prefs.save("weather_adjust_volume_key", 600);
        prefs.save("key_new_target_key", 2600);
        prefs.save("targetIsShowWinner", true);
        controller.pause().resume();
        TestSupport.idle();

        assertEquals(Utils.getCurrentDate(), prefs.getString("date_key"));
        assertEquals(0, prefs.getInt("key_drinked_key"));
        assertEquals(0, prefs.getInt("weather_adjust_key"));
        assertEquals(0, prefs.getInt("weather_adjust_volume_key"));
        assertFalse(prefs.isExist("key_new_target_key"));
        assertFalse(prefs.isExist("targetIsShowWinner"));
        assertEquals("2000", text(main, R.id.needWaterTV));
        assertFalse(plans.getItem(id).isTodayDone());
    }

    @Test
    public void aNewDayMovesADailyPlanToTheLocalDay() throws Exception {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        TimeZone zone = TimeZone.getDefault();
        try {
            long today = TestSupport.todayInAFarZone();
            new TableSportTimePlan(app).add(new SportPlanItem(now, now, 0, today - day, 1800000, today - day, false, true,
                    "快走(30分钟) 30分钟", false, 1, now + 7 * day, 150, false, false));
            launch(true);
            prefs.save("date_key", Utils.getYesterdayDate());
            controller.pause().resume();
            TestSupport.idle();

            assertEquals(today, new TableSportTimePlan(app).getItem(now).getNextTime());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void doneSportPlanRaisesTheTarget() throws Exception {
        prefs.save("is_commented_key", true);
        SportPlanItem plan = plan(false);
        new TableSportTimePlan(app).add(plan);
        long id = plan.getPlanID();
        MainActivity main = launch(true);
        main.findViewById(R.id.sporttime_shortcut).performClick();
        SportTimeActivity sport = TestSupport.open(shadowOf(main).getNextStartedActivity());
        ListView list = (ListView) sport.findViewById(R.id.planListView);
        list.getAdapter().getView(0, null, list).findViewById(R.id.btnExecute).performClick();
        TestSupport.idle();
        materialDialog().getActionButton(DialogAction.POSITIVE).performClick();
        controller.newIntent(shadowOf(sport).getNextStartedActivity());
        TestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));

        assertEquals(2300, prefs.getInt("key_new_target_key"));
        assertEquals("2300", text(main, R.id.needWaterTV));
        assertTrue(new TableSportTimePlan(app).getItem(id).isTodayDone());
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(
                new TableCalRecord(app).getReadableDatabase(), TableCalRecord.TABLE_NAME));
    }

    @Test
    public void shortcutsOpenTheirScreensAndTheMenuFollowsSignIn() throws Exception {
        MainActivity main = launch(true);
        int[] shortcuts = {R.id.health_shortcut, R.id.containers_shortcut, R.id.skincare_shortcut, R.id.chart_shortcut, R.id.enter_glam};
        Class<?>[] targets = {CheckoutActivity.class, GlamMainActivity.class, SkincareActivity.class, null, null};
        for (int i = 0; i < shortcuts.length; i++) {
            main.findViewById(shortcuts[i]).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(targets[i] == null ? null : targets[i].getName(), next == null ? null : next.getComponent().getClassName());
        }
        main.findViewById(R.id.share_screen_shortcut).performClick();
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("“今天我还需要喝: 2000 ml”"));
        assertTrue(new java.io.File(Utils.getSDPath() + "home.png").length() > 0);

        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        main.getSupportFragmentManager().findFragmentById(R.id.container).onCreateOptionsMenu(menu, main.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_login) != null && menu.findItem(R.id.action_rank) == null);
        prefs.save("wechat_nickname", "小明");
        main.getSupportFragmentManager().findFragmentById(R.id.container).onCreateOptionsMenu(menu, main.getMenuInflater());
        assertTrue(menu.findItem(R.id.action_rank) != null && menu.findItem(R.id.action_login) == null);

        prefs.save("rated_key", true);
        main.findViewById(R.id.health_shortcut).performClick();
        TestSupport.idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HeathFragment);
    }

    private static SportPlanItem plan(boolean doneToday) {
        long now = System.currentTimeMillis();
        return new SportPlanItem(now, now, 0, now - 60000, 1800000, now, false, true, "快走(30分钟) 30分钟",
                doneToday, 1, now + 7 * 86400000L, 150, false, false);
    }
}
