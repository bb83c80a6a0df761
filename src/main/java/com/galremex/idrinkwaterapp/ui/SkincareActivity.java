/*
 * Skin-care screen showing the WeChat profile and the user's skin test result. On each resume it
 * fetches the result by device token over Basic-authenticated HTTP, fills the text views and swaps
 * the start button for the advice, redo and share buttons. A broadcast receiver refreshes the
 * profile when a login notification arrives. The share button flashes, plays a shutter sound,
 * writes a screenshot file and passes its path to WeChat Moments sharing with a title built from
 * the four fetched component types.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.RoundedTransformation;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONException;
import org.json.JSONObject;

public class SkincareActivity extends ActionBarActivity {

	/**
	 * Static, so it is created once, with the context of the first instance that finds it null,
	 * and then reused by later instances.
	 */
	private static Flasher flasher;
	
	private Button startTestButton;
	private Button completeAdviceButton;
	private Button redoTestButton;
	private ImageView shareButton;
	private ImageView headIconImageView;
	private TextView nickNameTextVew;
	private TextView genderTextView;
	private TextView locationTextView;
	private TextView skinTypeNameTextView;
	private TextView totalTypeNameTextView;
	private TextView totalScoreTextView;
	private TextView skinTypeDescTextView;
	private TextView skinTypeStarTextView;
	private TextView skinTypeAdviceTextView;
	private ProgressDialog progressDialog;
	
	private SaveData objSaveData;
	private MsgReceiver receiver;
	
	/**
	 * skinType stays null until a result with a name other than "-" arrives, and it is passed
	 * as-is to the advice screen.
	 */
	private String skinType;
	private String skinTypeName;
	private String totalTypeName;
	private String skinTypeStar;
	private String skinTypeDesc;
	private String skinTypeAdvice;
	private String totalScore;
	/**
	 * Filled from the same response and used only to build the share title.
	 */
	private String youzhitype, minggantype, sesutype, zhouwentype;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_skincare);
        getSupportActionBar().setTitle(R.string.title_skincare);
        
        // Register Receiver
        try{
	        // Registered here and unregistered in onDestroy, so profile updates reach only a live
	        // instance.
	        receiver = new MsgReceiver();
	        IntentFilter intentFilter = new IntentFilter();
	        intentFilter.addAction("com.galremex.idrinkwaterapp.loginnotify");
	        registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
        	Log.d("registerReceiver", "Register already existed.");
        }
        
        // Initialization
        if(flasher == null) {
        	flasher = new Flasher(this);
        }
        
        objSaveData = new SaveData(this);
        
        // Find the Id into the view
        startTestButton = (Button) findViewById(R.id.start_skintest_button);
	    
	    startTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(SkincareActivity.this, SkinTestActivity.class);
                startActivity(intent);
            }
        });
        
        completeAdviceButton = (Button) findViewById(R.id.check_skintest_complete_advice);
	    
        completeAdviceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(SkincareActivity.this, SkinAdviceActivity.class);
            	// Passes null if no result has loaded yet.
            	intent.putExtra("skin_type_key", skinType);
                startActivity(intent);
            }
        });
	    
        redoTestButton = (Button) findViewById(R.id.redo_skintest);
        
        redoTestButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	Intent intent = new Intent(SkincareActivity.this, SkinTestActivity.class);
                startActivity(intent);
            }
        });
        
        shareButton = (ImageView) findViewById(R.id.share_btn);
        
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				/** ShareSDK **/
				ShareSDK.initSDK(SkincareActivity.this);
				// Both timeouts are 20000 ms, 20 seconds.
				ShareSDK.setConnTimeout(20000);
                ShareSDK.setReadTimeout(20000);
                
                // A fixed prefix, the four component types joined by "+", and the share_link
                // string.
                String shareTitle = "“我的肤质测试结果为: " + youzhitype + "+" + minggantype + "+" + sesutype + "+" + zhouwentype + "”" + getString(R.string.share_link);                                     
                // screenShot runs synchronously first, so the file is written before its path is
                // handed to the share call.
                Utils.showShare(true, WechatMoments.NAME, shareTitle, screenShot(), SkincareActivity.this);	
	}});
     
        // Set Profile Settings
        headIconImageView = (ImageView) findViewById(R.id.head_icon);
        nickNameTextVew = (TextView) findViewById(R.id.nickname);
        genderTextView = (TextView) findViewById(R.id.gender);
        locationTextView = (TextView) findViewById(R.id.location);
        skinTypeNameTextView = (TextView) findViewById(R.id.skin_type_name);
        totalScoreTextView = (TextView) findViewById(R.id.total_score);
        skinTypeDescTextView = (TextView) findViewById(R.id.skin_type_desc);
        skinTypeStarTextView = (TextView) findViewById(R.id.skin_type_star);
        skinTypeAdviceTextView = (TextView) findViewById(R.id.skin_type_advice);
        totalTypeNameTextView = (TextView) findViewById(R.id.skin_type_comment);
        
		// Before a profile is shown, tapping the avatar starts the WeChat login. updateUserProfile
		// later replaces this listener with a no-op.
		headIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.loginWithWeixin(SkincareActivity.this);
            }
		});
        
		// Load the saved user profile
		loadUserProfile();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.no_button, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause so the analytics session matches the screen's visible time.
        MobclickAgent.onResume(this);
        
        // To Reload to check skin test result
        loadSkinTestResult();
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
    	if(receiver != null) {
	    	unregisterReceiver(receiver);
    	}
        super.onDestroy();
    }
    
    public class MsgReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d("MsgReceiver", "Boradcast received.");
            Log.d("intent.getAction()", intent.getAction());
            // Any broadcast matching the filter refreshes the views from the saved WeChat data.
            updateUserProfile();
        }
    }
    
	/**
	 * The profile is drawn at start only when a non-empty nickname is saved; otherwise the
	 * layout's defaults remain.
	 */
	private void loadUserProfile() {
		if(objSaveData.isExist("wechat_nickname") && objSaveData.getString("wechat_nickname").length() > 0) {
			updateUserProfile();
		}
	}
    
    private void updateUserProfile() {
    	// The avatar is expected under the app's files dir at wechat/wechat_avatar.jpg. If it is
    	// missing, the ImageView keeps its current image.
    	String path = getApplicationContext().getApplicationContext().getFilesDir().getPath() + "/wechat/wechat_avatar.jpg";
		File imgFile = new  File(path);
		if(imgFile.exists()){
			// Decoded as RGB_565, resized to 160x160 and rounded, with the sample avatar used
			// while loading and on error.
			Picasso.with(this)
			.load(imgFile)
			.config(Bitmap.Config.RGB_565)
			.placeholder(R.drawable.sample_header_avatar)
			.error(R.drawable.sample_header_avatar)
			.resize(160, 160)
			.transform(new RoundedTransformation(100, 0))
			.into(headIconImageView);
		}
		
		nickNameTextVew.setText(objSaveData.getString("wechat_nickname"));
		genderTextView.setText(Utils.getGenderSymbol(objSaveData.getInt("sex_index_key")));
		// Without a saved city, the location view keeps its previous text.
		if(objSaveData.isExist("city_name_key")) {
			locationTextView.setText(objSaveData.getString("city_name_key"));
		}
		
		headIconImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Avatar clicks do nothing once the profile is loaded.
            }
		});
    }
    
    // Loads the skin test result of this device from the server.
    private void loadSkinTestResult() {
    	// The dialog is shown on every resume and dismissed only when the response is non-null. A
    	// null response leaves it up until the user cancels it or the next resume closes it.
    	if(progressDialog != null) progressDialog.dismiss();
    	// A fresh dialog replaces the one dismissed above, so at most one is open per screen.
    	progressDialog = Utils.showProgressDialog(SkincareActivity.this, R.string.progressbar_loading_msg);
		progressDialog.setCanceledOnTouchOutside(true);
		progressDialog.setCancelable(true);
		new HttpHandler() {
			@Override
			public HttpUriRequest getHttpRequestMethod() {
				String deviceToken = objSaveData.getString("device_devicetoken_key");
				// The device token is appended as the devicetoken query parameter.
				HttpUriRequest request = new HttpGet(getString(R.string.rest_url_skintest_userresult) + "?devicetoken=" + deviceToken);
				
				// The user name and password for the Basic header come from these two string
				// resources.
				String AUTHORIZE_NAME = getString(R.string.temp10);
				String AUTHORIZE_PASSWORD = getString(R.string.nono);
				
				String login = AUTHORIZE_NAME + ":" + AUTHORIZE_PASSWORD;
				// NO_WRAP keeps the encoded "name:password" on one line, because a line break
				// inside a header value would break the header.
				String base64login = Base64.encodeToString(login.getBytes(), Base64.NO_WRAP);

				request.addHeader("Authorization", "Basic " + base64login);
				
				return request;
			}
			
			@Override
			public void onResponse(String response) {
				Log.d("loadSkinTestResult", "Response received.");
				if(response != null) {
					try{
						JSONObject responseData = new JSONObject(response);
						// A name of "-" means no result. The start button then stays and no field
						// changes, but the dialog is still dismissed below.
						skinTypeName = responseData.getString("skintypename");
						if(skinTypeName != null && !skinTypeName.equals("-")) {
							skinType = responseData.getString("skintype");
							skinTypeName = responseData.getString("skintypename");
							totalTypeName = responseData.getString("totaltypename");
							// The star value is turned into display text by Utils.showStarsSymbol
							// before it is stored.
							skinTypeStar = Utils.showStarsSymbol(responseData.getString("skintypestar"));
							skinTypeDesc = responseData.getString("skintypedesc");
							skinTypeAdvice = responseData.getString("skintypeadvice");
							totalScore = responseData.getString("totalscore");
							
							// Only the name and advice are persisted; the other fields live only
							// in this instance.
							objSaveData.save("skin_type_name_key", skinTypeName);
							objSaveData.save("skin_type_advice_key", skinTypeAdvice);
							
							// Set the layout
							skinTypeNameTextView.setText(skinTypeName);
							totalTypeNameTextView.setText(totalTypeName);
							skinTypeStarTextView.setText(skinTypeStar);
							skinTypeDescTextView.setText(skinTypeDesc);
							skinTypeAdviceTextView.setText(skinTypeAdvice);
							totalScoreTextView.setText(totalScore);
							
							// A loaded result hides the start button and shows the advice, redo
							// and share buttons.
							startTestButton.setVisibility(View.GONE);
							completeAdviceButton.setVisibility(View.VISIBLE);
							redoTestButton.setVisibility(View.VISIBLE);
							shareButton.setVisibility(View.VISIBLE);
							// These are read after the views are updated. A missing key throws
							// here and leaves the views filled but the share parts partly unset.
							youzhitype = responseData.getString("youzhitype");
							minggantype = responseData.getString("minggantype");
							sesutype = responseData.getString("sesutype");
							zhouwentype = responseData.getString("zhouwentype");
						} 
						
						// Reached for both a real result and the "-" case; the catch below
						// dismisses the dialog on malformed JSON.
						progressDialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						progressDialog.dismiss();
					}
				}
			}
		}.execute();
	}
	
	/* Taking the Screenshot
	 * 
	 */
	private String screenShot() {
		UsefulData.Log("Screen Shared ...");
		// Flash and shutter sound happen before capture. The player releases itself when playback
		// completes.
		flasher.flash(1);
		MediaPlayer mp = MediaPlayer.create(getApplicationContext(), R.raw.camera);  
		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				player.release();
			}
		});
		/** To start the music player **/
		mp.start();
		
		// The same file name is reused, so each share overwrites the previous capture.
		String imageFilePath = Utils.getSDPath() + "home.png";
		saveScreenShot(imageFilePath);
		
		return imageFilePath;
	}
	
    /**
     * Captures the whole window's root view. The bitmap is taken from the drawing cache before the
     * cache is turned off again.
     */
    public void saveScreenShot(String mPath) {
        View view = getWindow().getDecorView().getRootView();
        view.setDrawingCacheEnabled(true);
       
        Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
        view.setDrawingCacheEnabled(false);
 
        File imageFile = new File(mPath);
 
        FileOutputStream fout;
        try {
            fout = new FileOutputStream(imageFile);
            // Written as JPEG at quality 90.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
            fout.flush();
            fout.close();
 
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
       
    	return;  
	}

}
