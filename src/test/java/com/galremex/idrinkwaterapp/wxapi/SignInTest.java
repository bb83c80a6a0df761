package com.galremex.idrinkwaterapp.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.adapter.RankAdapter;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.ui.RankActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private static final String BASIC = "Basic ZHJpbmthcHA6ZDFuay1wYXNz"; // drinkapp:d1nk-pass
    private Application app;
    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        saveData = new SaveData(app);
    }

    @Test
    public void signInFromMenuStoresUserScoreAndDownloadedRecords() throws Exception {
        String lines = "detail___2024-05-01 08:30:00 250.0___20240501083000\n"
                + "detail___2024-05-01 09:00:00 300.0___20240501090000\n"
                + "days___2024.05.01___550.0___20240501\n";
        for (String unionid : new String[]{"u_wx_001", "u_wx_002", "u_wx_003"}) {   // the code picks one of them
            HttpPost post = new HttpPost("http://127.0.0.1:8765/uploaddrinkrecord");
            post.addHeader("Authorization", BASIC);
            post.setEntity(MultipartEntityBuilder.create().addBinaryBody("userfile", lines.getBytes(StandardCharsets.UTF_8),
                    ContentType.TEXT_PLAIN, unionid + "___20240502000000___3.txt").build());
            call(post);
        }
        new TableConsumptionDetail(app).add(new ConsumptionDetailItem(20240501090000L, "2024-05-01 09:00:00", 100, 0));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RoboMenu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_login) != null);
        shadowOf(main).clickMenuItem(R.id.action_login);
        signIn();

        String unionid = saveData.getString("wechat_unionid");
        assertTrue(unionid.startsWith("u_wx_"));
        assertFalse(saveData.getString("wechat_nickname").isEmpty());
        assertTrue(new File(app.getFilesDir(), "wechat/wechat_avatar.jpg").exists());
        JSONObject score = new JSONObject(call(new HttpGet("http://127.0.0.1:8765/getscore?unionid=" + unionid)));
        assertEquals(score.getInt("diamond"), saveData.getInt("diamond_number_key"));
        assertTrue(saveData.isExist("star_number_key"));

        List<String> details = new ArrayList<>();
        for (ConsumptionDetailItem item : new TableConsumptionDetail(app).getAll()) {
            details.add(item.getConsumptionId() + "=" + (int) item.getConsumptionAmount());
        }
        assertTrue(details.contains("20240501083000=250"));
        assertTrue(details.contains("20240501090000=100"));    // a row already stored is kept
        ConsumptionItem day = new TableConsumption(app).getAll().get(0);
        assertEquals("1/5/2024", day.getConsumptionId());
        assertEquals(550, (int) day.getConsumptionAmount());

        assertEquals(app.getString(R.string.wechat_loggedin_msg), ShadowToast.getTextOfLatestToast());
        menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.action_rank) != null);
    }

    @Test
    public void cancelledSignInClosesWithNothingSaved() {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent(app, WXEntryActivity.class).putExtras(bundle)).setup().get();
        TestSupport.idle();

        assertTrue(entry.isFinishing());
        assertFalse(saveData.isExist("wechat_unionid"));
        assertFalse(saveData.isExist("wechat_nickname"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void rankListShowsTheSignedInUserAmongOthers() {
        RankActivity rank = Robolectric.buildActivity(RankActivity.class).setup().get();
        TestSupport.idle();
        ListView list = (ListView) rank.findViewById(R.id.rankListView);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, rank.findViewById(R.id.self_login_button).getVisibility());

        rank.findViewById(R.id.self_login_button).performClick();
        signIn();

        assertEquals(View.GONE, rank.findViewById(R.id.self_login_button).getVisibility());
        String position = ((TextView) rank.findViewById(R.id.self_position)).getText().toString();
        RankAdapter rows = (RankAdapter) list.getAdapter();
        int self = Integer.parseInt(position) - 1;
        assertEquals(saveData.getString("wechat_nickname"), rows.getItem(self).getNickname());
        assertTrue(rows.getItem(0).getDiamonds() >= rows.getItem(self).getDiamonds());
        assertEquals(rank.getString(R.string.self_rank_title),
                ((TextView) rank.findViewById(R.id.self_position_title)).getText().toString());
    }

    /** Plays WeChat's answer into WXEntryActivity and waits out its close. */
    private void signIn() {
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertTrue(entry.isFinishing());
        assertEquals("com.galremex.idrinkwaterapp.loginnotify", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    private static String call(org.apache.http.client.methods.HttpRequestBase request) throws Exception {
        request.addHeader("Authorization", BASIC);
        return EntityUtils.toString(new DefaultHttpClient().execute(request).getEntity(), "UTF-8");
    }
}
