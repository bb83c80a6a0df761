/*
 * Shows the goal-completed screen and asks the user for a rating once per date. onCreate compares
 * the current date with the saved answer date, and that comparison decides both the layout and
 * whether back is allowed. Tapping one of the three rating icons posts the rating to a REST
 * endpoint with the goal code and device token, saves the current date and closes the screen. When
 * the date is already saved, the ratings are hidden and the back arrow and water total are shown
 * instead. The share button and the share title both save a screenshot of the window to a file and
 * pass its path and a text to a share helper for WeChat Moments.
 */
package com.galremex.idrinkwaterapp.ui;

import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseActivity;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;

public class WinnerActivity extends BaseActivity {

    /**
     * Static, so one Flasher is shared by all instances; it is created with the first activity
     * that reaches onCreate.
     */
    private static Flasher flasher;

    private ImageButton shareWinningScreenBtn;
    private TextView msgWinner;
    private TextView msgWinnerQuestion;
    private TextView shareWinningScreenTtitle;
    private ImageView ivBack;
    private TextView tvTotalConsumeWater;

    private ImageView answerGoodImage;
    private ImageView answerNormalImage;
    private ImageView answerExcellentImage;

    private TextView answerNormalTitle;
    private TextView answerExcellentTtitle;
    private TextView answerGoodTitle;

    /**
     * True when no answer is saved for the current date; it chooses which controls show and
     * whether back is allowed.
     */
    private boolean needSubmission = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_winner);
        getSupportActionBar().hide();

        if (flasher == null) {
            flasher = new Flasher(this);
        }

        String currentDate = Utils.getCurrentDate();
        // The dates are compared as strings, so the question returns as soon as getCurrentDate
        // gives a string different from the saved one.
        needSubmission = !currentDate.equals(objSaveData.getString("winner_answer_date_key"));

        msgWinner = (TextView) findViewById(R.id.msgWinner);
        // The stored goal index selects the target name placed before the winner message.
        msgWinner.setText(Utils.getTargetName(objSaveData.getInt("goal_index_key"), this) + getString(R.string.msg_winner));

        msgWinnerQuestion = (TextView) findViewById(R.id.msgWinnerQuestion);

        answerExcellentTtitle = (TextView) findViewById(R.id.title_excellent);
        answerGoodTitle = (TextView) findViewById(R.id.title_good);
        answerNormalTitle = (TextView) findViewById(R.id.title_normal);

        answerExcellentImage = (ImageView) findViewById(R.id.emot_excellent);
        answerExcellentImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // submitAnswer saves the current date before finish, so a reopened screen skips
                // the question whatever the server replies.
                submitAnswer("excellent");
                finish();
            }
        });
        answerGoodImage = (ImageView) findViewById(R.id.emot_good);
        answerGoodImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer("good");
                finish();
            }
        });
        answerNormalImage = (ImageView) findViewById(R.id.emot_normal);
        answerNormalImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitAnswer("normal");
                finish();
            }
        });

        // share
        shareWinningScreenBtn = (ImageButton) findViewById(R.id.shareWinningScreenBtn);
        shareWinningScreenTtitle = (TextView) findViewById(R.id.shareWinningScreenTitle);

        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both share controls build the same text; only the first argument to showShare differs,
        // true here and false for the title.
        shareWinningScreenBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SDK is initialized and given 20000 ms connect and read timeouts on every
                // tap.
                ShareSDK.initSDK(WinnerActivity.this);
                ShareSDK.setConnTimeout(20000);
                ShareSDK.setReadTimeout(20000);
                // The share text is a fixed lead-in held as escapes, then the amount drunk with
                // the ml string, then the share link resource.
                String title = "\u201c\u76ee\u6807\u5b8c\u6210\uff01\u4eca\u5929\u6211\u559d\u4e86: " +
                        getDrinkedWater() + " " + getString(R.string.volume_ml) + "\u201d" + getString(R.string.share_link);
                // screenShot writes the file before showShare runs, so the path passed already
                // points at the new image.
                Utils.showShare(true, WechatMoments.NAME, title, screenShot(), WinnerActivity.this);
            }
        });

        shareWinningScreenTtitle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareSDK.initSDK(WinnerActivity.this);
                ShareSDK.setConnTimeout(20000);
                ShareSDK.setReadTimeout(20000);
                String title = "\u201c\u76ee\u6807\u5b8c\u6210\uff01\u4eca\u5929\u6211\u559d\u4e86: " +
                        getDrinkedWater() + " " + getString(R.string.volume_ml) + "\u201d" + getString(R.string.share_link);
                Utils.showShare(false, WechatMoments.NAME, title, screenShot(), WinnerActivity.this);
            }
        });

        tvTotalConsumeWater = (TextView) findViewById(R.id.totalConsumeWater);
        // The on-screen total uses getVolumeUnit, while the share text always uses the ml string.
        tvTotalConsumeWater.setText(String.valueOf(getDrinkedWater()) + " " + getVolumeUnit());

        // Already answered for this date: hide the question and the three ratings with their
        // titles, show back and the total, and switch to the second winner message.
        if (!needSubmission) {
            ivBack.setVisibility(View.VISIBLE);
            msgWinnerQuestion.setVisibility(View.GONE);
            answerExcellentImage.setVisibility(View.GONE);
            answerGoodImage.setVisibility(View.GONE);
            answerNormalImage.setVisibility(View.GONE);
            answerExcellentTtitle.setVisibility(View.GONE);
            answerGoodTitle.setVisibility(View.GONE);
            answerNormalTitle.setVisibility(View.GONE);
            tvTotalConsumeWater.setVisibility(View.VISIBLE);
            msgWinner.setText(R.string.msg_winner_2);
        }

        // Applies this screen's custom enter and exit animations.
        overridePendingTransition(R.anim.anim_bottom_top, R.anim.anim_top_bottom);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause so the analytics library can time the session.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * The request is built inside getHttpRequestMethod, which returns null if the form entity
     * cannot be encoded.
     */
    private void submitAnswer(final String answer) {
        HttpHandler httpHandler = new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                // A new SaveData for this activity is read here; it hides the inherited
                // objSaveData inside this method.
                SaveData objSaveData = new SaveData(WinnerActivity.this);
                HttpPost post = null;
                try {
                    String req_url = getString(R.string.rest_url_healthsurveyresult);
                    ArrayList<NameValuePair> nameValuePairs = new ArrayList<>();
                    // Form fields are the goal code for the stored goal index, the chosen rating
                    // and the device token, URL-encoded as UTF-8.
                    nameValuePairs.add(new BasicNameValuePair("surveytype", Utils.getTargetCode(objSaveData.getInt("goal_index_key"))));
                    nameValuePairs.add(new BasicNameValuePair("surveyresult", answer));
                    nameValuePairs.add(new BasicNameValuePair("devicetoken", objSaveData.getString("device_devicetoken_key")));

                    Log.d("surveytype",  Utils.getTargetCode(objSaveData.getInt("goal_index_key")));
                    Log.d("surveyresult",  answer);
                    Log.d("devicetoken",  objSaveData.getString("device_devicetoken_key"));

                    post = new HttpPost(req_url);
                    post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Basic auth joins two string resources with a colon and encodes them in
                    // Base64 with NO_WRAP, so the header value stays on one line.
                    String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                    String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                    post.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                } catch (IOException e) {
                    e.printStackTrace();
                    post = null;
                }

                return post;
            }

            @Override
            public void onResponse(String result) {
                // Log refuses a null message, which a failed request brings.
                Log.d("submitAnswer response:", String.valueOf(result));
            }
        };
        httpHandler.execute();

        // The date is saved right after execute, not in onResponse, so the once-per-date rule does
        // not depend on the server accepting the answer.
        objSaveData.save("winner_answer_date_key", Utils.getCurrentDate());
    }

    /**
     * The flash and the camera sound give feedback, and the player releases itself when playback
     * ends. Every share writes to the same home.png path under getSDPath, so each capture replaces
     * the last.
     */
    private String screenShot() {
        UsefulData.Log("Screen Shared ...");
        flasher.flash(1);
        MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.camera);
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer player) {
                player.release();
            }
        });
        mp.start();
        String imageFilePath = Utils.getSDPath() + "home.png";
        saveScreenShot(imageFilePath);

        return imageFilePath;
    }

    public void saveScreenShot(String mPath) {
        // The drawing cache is copied into a new Bitmap before caching is turned off, because
        // turning it off destroys the cached bitmap.
        View rootView = getWindow().getDecorView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);
        File imageFile = new File(mPath);
        try {
            OutputStream fout = new FileOutputStream(imageFile);
            // Compressed as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Until a rating is chosen for this date, back shows only a hint, so picking a rating is
        // the way to leave apart from the back arrow.
        if (needSubmission) {
            Toast.makeText(this, getString(R.string.answer_winner_msg), Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }
}
