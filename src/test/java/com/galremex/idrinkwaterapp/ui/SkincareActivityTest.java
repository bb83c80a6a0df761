package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SkincareActivityTest {

    private String device;
    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();   // stores the device token
        TestSupport.idle();
        device = saveData.getString("device_devicetoken_key");
    }

    @Test
    public void noResultShowsTheStartButtonAndSignInFillsTheProfile() throws Exception {
        SkincareActivity skincare = Robolectric.buildActivity(SkincareActivity.class).setup().get();
        TestSupport.idle();
        assertEquals(View.VISIBLE, skincare.findViewById(R.id.start_skintest_button).getVisibility());
        assertEquals(View.GONE, skincare.findViewById(R.id.check_skintest_complete_advice).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());   // the answer "-" came
        assertEquals("", text(skincare, R.id.nickname));

        saveData.save("wechat_nickname", "Lily");
        saveData.save("sex_index_key", 1);
        skincare.sendBroadcast(new Intent("com.galremex.idrinkwaterapp.loginnotify"));
        TestSupport.idle();
        assertEquals("Lily", text(skincare, R.id.nickname));
        assertEquals("♂", text(skincare, R.id.gender));

        skincare.findViewById(R.id.start_skintest_button).performClick();
        SkinTestActivity test = TestSupport.open(shadowOf(skincare).getNextStartedActivity());
        assertEquals("http://127.0.0.1:8765/skintest?devicetoken=" + device,
                shadowOf((WebView) test.findViewById(R.id.skin_test_webview)).getLastLoadedUrl());
    }

    @Test
    public void postedAnswersShowTheComputedTypeAndItsAdvicePage() throws Exception {
        ActivityController<SkincareActivity> controller = Robolectric.buildActivity(SkincareActivity.class).setup();
        TestSupport.idle();

        // What the test page's form posts: every answer the mildest (1) gives dry, resistant, not pigmented, tight.
        List<BasicNameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("devicetoken", device));
        for (int i = 1; i <= 40; i++) {
            form.add(new BasicNameValuePair("q" + i, "1"));
        }
        HttpPost post = new HttpPost("http://127.0.0.1:8765/skintest_submit");
        post.addHeader("Authorization", "Basic ZHJpbmthcHA6ZDFuay1wYXNz");
        post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        assertEquals(200, new DefaultHttpClient().execute(post).getStatusLine().getStatusCode());

        SkincareActivity skincare = controller.pause().resume().get();
        TestSupport.idle();
        assertEquals("干性耐受紧致型", text(skincare, R.id.skin_type_name));
        assertEquals("100", text(skincare, R.id.total_score));
        assertEquals("★★★★★", text(skincare, R.id.skin_type_star));
        assertEquals(saveData.getString("skin_type_advice_key"), text(skincare, R.id.skin_type_advice));
        assertEquals("干性耐受紧致型", saveData.getString("skin_type_name_key"));
        assertEquals(View.GONE, skincare.findViewById(R.id.start_skintest_button).getVisibility());
        assertEquals(View.VISIBLE, skincare.findViewById(R.id.share_btn).getVisibility());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + skincare.getPackageName() + "/"
                + R.raw.camera), new ShadowMediaPlayer.MediaInfo(300, 0));
        skincare.findViewById(R.id.share_btn).performClick();
        Intent share = shadowOf(skincare).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("“我的肤质测试结果为: 干性+耐受性+非色素性+紧致性”"));
        assertTrue(new File(Utils.getSDPath() + "home.png").length() > 0);
        skincare.findViewById(R.id.check_skintest_complete_advice).performClick();
        SkinAdviceActivity advice = TestSupport.open(shadowOf(skincare).getNextStartedActivity());
        assertEquals("http://127.0.0.1:8765/skinadvice?skintype=DRNT",
                shadowOf((WebView) advice.findViewById(R.id.skin_advice_webview)).getLastLoadedUrl());
    }

    private static String text(SkincareActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
