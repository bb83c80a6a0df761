/*
 * Acts as the launch screen: it runs a small migration of stored settings, and on the first launch
 * it also seeds stored defaults, device info, suggested plans and the shop catalogue. It then
 * waits a fixed time on a background thread and opens either the tutorial or the main screen. All
 * persistent values go through one SaveData instance keyed by string. start_key marks that
 * first-run setup has happened, and tutorial_replayed_key picks the next screen. Analytics
 * sessions are reported in onResume and onPause, and the feedback SDK is set up on every launch.
 */
package com.galremex.idrinkwaterapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.ActionBarActivity;
import android.util.Base64;
import android.util.Log;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.GeoData;
import com.galremex.idrinkwaterapp.common.PublicVars;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.glam.model.ItemData;
import com.galremex.idrinkwaterapp.glam.utils.PublicData;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.umeng.analytics.MobclickAgent;
import com.uservoice.uservoicesdk.Config;
import com.uservoice.uservoicesdk.UserVoice;

import java.util.UUID;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashScreenActivity extends ActionBarActivity {

	
	/**
	 * Shared by every init step and by the waiting thread, which reads it off the UI thread; it is
	 * created in onCreate before any of them run.
	 */
	protected SaveData 			objSaveData;
	/**
	 * Receives the default suggested plan items on the first launch.
	 */
	protected TableNotification objNotification;
	// Set when this splash goes (rotation, Back), so its waiting thread opens no screen.
	private boolean destroyed;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash_screen);
		getSupportActionBar().hide();
		
		// Both stores and the geo data must exist before the steps below, since those steps use
		// them.
		objSaveData		=	new SaveData(getApplicationContext());
		objNotification	=	new TableNotification(this);
		PublicVars.geoData 	= new GeoData();
		
		//bug fix check
		previous_ver_bug_fix();
		
		//Business Logic
		if(objSaveData.isExist("start_key")){
			// Later launches skip all setup and go straight to the timed wait.
			startThread();
		}
		else {
			
			
			// start_key is stored before the setup steps, so those steps run at most once per
			// install even if one of them throws.
			objSaveData.save("start_key", true);
			
			// initPreference and initRewards each check their own keys, so they keep any values
			// that already exist.
			initPreference();
			initRewards();
			
			initDeviceInfo();
			initUserInfo();
			initSuggestedPlanList();
			
			// The catalogue is parsed in processShopResult from the handler's onResponse callback,
			// not here.
			loadWebShopData();
			
			initCollectedTips();
			
			// Called last, after the first-run values are saved, so the next screen can read them.
			startThread();
		}
	
		// Runs on every launch, first or not, as does the feedback SDK setup below.
		MobclickAgent.updateOnlineConfig(this);
		
		Config config = 
				new Config("feedback-site.example");
		
		//Here we set the ID of the forum we want to use with tickets
		config.setForumId(248869);
		
		//here we initialize the UserVoice SDK
		UserVoice.init(config, this);
		
	}
	
	/**
	 * Seeds the collected-tips entry with an empty JSON array string, "[]", so the tips screens
	 * always have an array to parse.
	 */
	private void initCollectedTips() {
		JSONArray tipsArray = new JSONArray();
		if (!objSaveData.isExist("key_collected_tips")) {
			objSaveData.save("key_collected_tips", tipsArray.toString());
		}
	}

	/**
	 * Starts both reward counters at 0, but only where no count is stored yet.
	 */
	private void initRewards() {
		if (!objSaveData.isExist("diamond_number_key")) {
			objSaveData.save("diamond_number_key", 0);
		}
		if (!objSaveData.isExist("star_number_key")) {
			objSaveData.save("star_number_key", 0);
		}
	}

	private void loadWebShopData() {
		// Builds one authenticated GET to the shop URL from resources and hands the response body
		// to processShopResult.
		HttpHandler httpHandler = new HttpHandler() {	
			@Override
			public HttpUriRequest getHttpRequestMethod() {
				HttpUriRequest httpRequest = null;
				String serviceUrl = getString(R.string.rest_url_shopcenter_cupandwater);
				httpRequest = new HttpGet(serviceUrl);
				String username = getString(R.string.temp10);
				String pass = getString(R.string.nono);
				// Builds an HTTP Basic credential: the string user:password is Base64 encoded with
				// NO_WRAP, because a line break would corrupt the header value.
				String credentials = username+":"+pass;
				byte[] credentialsBytes = credentials.getBytes();
				String base64EncodedCredentials =
						Base64.encodeToString(credentialsBytes, Base64.NO_WRAP);
				String authorizationHeaderValue = "Basic " + base64EncodedCredentials;
				httpRequest.addHeader("Authorization", authorizationHeaderValue);
				return httpRequest;
			}
			@Override
			public void onResponse(String result) {
				Log.d("loadShopData", "Response received.");
				processShopResult(result);
			}
		};
		httpHandler.execute();
	}

	@SuppressWarnings("deprecation")
	private void processShopResult(String result) {
		if (result != null) {
			try {
				JSONObject shopJson = new JSONObject(result);
				JSONArray cupJsonArray = shopJson.getJSONArray("cup");
				JSONArray waterJsonArray = shopJson.getJSONArray("water");
				ItemData itemData = null;
				
				// Each list is cleared before it is refilled, so a repeat call replaces entries
				// rather than appending to them.
				PublicData.cupItemList.clear();
				for (int i = 0; i < cupJsonArray.length(); i++) {
					JSONObject cupJsonObj = cupJsonArray.getJSONObject(i);
					Log.d("Cup Result", cupJsonObj.toString());
					// Every field is read with getString, so one missing key in any item throws
					// and jumps to the catch, leaving later lists and the cache untouched; the
					// price gets a fixed currency-sign prefix.
					itemData = new ItemData(
							cupJsonObj.getString("itemname"),
							"\uffe5"+cupJsonObj.getString("itemprice"), 
							cupJsonObj.getString("itemhilight"),
							cupJsonObj.getString("itemsubtitle"),
							cupJsonObj.getString("itempicurl_s"), 
							cupJsonObj.getString("itempicurl_l"), 
							cupJsonObj.getString("itemdesc1"), 
							cupJsonObj.getString("itemdesc2"), 
							cupJsonObj.getString("itemdesc3"), 
							cupJsonObj.getString("itembuyurl"));
					PublicData.cupItemList.add(itemData);
				}
				
				PublicData.waterItemList.clear();
				for (int i = 0; i < waterJsonArray.length(); i++) {
					JSONObject waterJsonObj = waterJsonArray.getJSONObject(i);
					Log.d("Water Result", waterJsonObj.toString());
					itemData = new ItemData(
							waterJsonObj.getString("itemname"),
							"\uffe5"+waterJsonObj.getString("itemprice"),
							waterJsonObj.getString("itemhilight"),
							waterJsonObj.getString("itemsubtitle"),
							waterJsonObj.getString("itempicurl_s"), 
							waterJsonObj.getString("itempicurl_l"), 
							waterJsonObj.getString("itemdesc1"), 
							waterJsonObj.getString("itemdesc2"), 
							waterJsonObj.getString("itemdesc3"), 
							waterJsonObj.getString("itembuyurl"));
					PublicData.waterItemList.add(itemData);
				}
				
				PublicData.refContainerItemList.clear();
				// Adds one reference entry per container id, named by the string at the same index
				// in containers_volumn_ref, so that array needs at least as many entries; e.g. 4
				// ids read entries 0 to 3, with every other field left null.
				for (int i = 0; i < ConstantValue.CONTAINERS_RES_IDS.length; i++) {
					itemData = new ItemData(
							this.getResources()
							.getStringArray(R.array.containers_volumn_ref)[i], null, 
							null, null, null, null, null, null, null, null);
					PublicData.refContainerItemList.add(itemData);
				}
				
				// The raw body and today's date are saved only after all three lists have parsed,
				// so any cached body is one that parsed fully.
				objSaveData.save("shop_center_result_key", result);
				// Current date
				objSaveData.save("get_shop_center_date_key", Utils.getCurrentDate());
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
	}

	/**
	 * 等待片刻后，根据是否已看过教程页面进入教程页面或主页面
	 */
	private void startThread() {
		// The wait runs on its own thread so the UI thread is not blocked during the splash;
		// navigation is posted back with runOnUiThread.
		Thread t = new Thread(){
			
			@Override
			public void run(){
				try {
					sleep(ConstantValue.SPLASH_DURATION);
					
				} catch (InterruptedException e) {
					e.printStackTrace();
				}finally{
					
					//如果未经过欢迎/教程页面
					if (!objSaveData.isExist("tutorial_replayed_key")) {
						
						// Because this sits in finally, an interrupt cuts the wait short but still
						// leads to a screen; the tutorial is chosen while tutorial_replayed_key is
						// absent.
						runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
										
										enterTutorialScreen();
									}
								}
						);
						
					}else{
						
						runOnUiThread(
								new Runnable() {
									@Override
									public void run() {
									
										enterMainScreen();
									}
								}
						);
						
					}
				}
			}
		};
		t.start();
		
	}
	
	@Override
	protected void onDestroy() {
		// Set before super.onDestroy, so a navigation already queued on the UI thread sees it and
		// returns.
		destroyed = true;
		super.onDestroy();
	}

	private void enterMainScreen(){
		if (isFinishing() || destroyed) return;
		Intent intentMain	= new Intent(this,MainActivity.class);
		startActivity(intentMain);
		// finish() follows startActivity so that Back from the next screen does not return to the
		// splash.
		finish();
		
	}
	
	private void enterTutorialScreen(){
		if (isFinishing() || destroyed) return;
		Intent intentTutorial	= new Intent(this,TutorialActivity.class);
		startActivity(intentTutorial);
		finish();
	}
	
	/**
	 * Adds one suggested plan per entry of default_timing, paired by index with suggestion_text,
	 * which must be at least as long. The timing string fills two of the PlanItem fields, and the
	 * last argument is the current time cut to an int.
	 */
	private void initSuggestedPlanList(){
		for (int i=0; i<this.getResources().getStringArray(R.array.default_timing).length; i++){
			
			PlanItem splan	= new PlanItem(
									this.getResources().getStringArray(R.array.default_timing)[i],
									this.getResources().getStringArray(R.array.suggestion_text)[i],
									"",
									this.getResources().getStringArray(R.array.default_timing)[i],
									"1",
									"",
									(int)System.currentTimeMillis());
			
			objNotification.addSuggested(splan);	
		}
	}
	
	private void initDeviceInfo(){
		
		// ANDROID_ID identifies the device, while the UUID is random per call; both are stored
		// only on the first launch, so they stay fixed afterwards.
		String deviceID		= Settings.Secure.getString(getContentResolver(),
                				Settings.Secure.ANDROID_ID);

		String uuid 		= UUID.randomUUID().toString(); 
		// Stores the language code alone, e.g. "en" for an English locale, without the country.
		String device_language		= getResources().getConfiguration().locale.getLanguage().toString();
		
		objSaveData.save("device_devicetoken_key", deviceID);
		objSaveData.save("device_uuid_key", uuid);
		objSaveData.save("device_language_key", device_language);
	}
	
	private void initUserInfo(){
		objSaveData.save("wechat_unionid", "");
		// upload_date_key and date_key both start at the day of the first launch, and an empty
		// string is stored under wechat_unionid.
		objSaveData.save("upload_date_key", Utils.getCurrentDate());
		objSaveData.save("date_key", Utils.getCurrentDate());
	}
	
	private void initPreference(){
		// pref_init_key guards these defaults, so settings that were already chosen are not reset.
		if(!objSaveData.isExist("pref_init_key")){
			objSaveData.save("goal_index_key", 0);
			objSaveData.save("unit_volume_index_key", 0);
			objSaveData.save("unit_weight_index_key", 0);
			objSaveData.save("sex_index_key", 0);
			objSaveData.save("age_key", 20);
			objSaveData.save("weight_new_key", 60);
			objSaveData.save("height_new_key", 160);
			objSaveData.save("dry_auto_key", 0);
			objSaveData.save("hot_auto_key", 0);
			objSaveData.save("mouth_volume_key", 35);
			objSaveData.save("cup1_volume_key", 300);
			objSaveData.save("cup2_volume_key", 220);
			
			objSaveData.save("weather_adjust_key", 0);
			objSaveData.save("weather_adjust_volume_key", 0);
			objSaveData.save("weather_dry_flag_key", 0);
			objSaveData.save("weather_hot_flag_key", 0);
			
			// Only slots 0, 1, 3, 4, 6 and 7 get a default time, so customized_default_timing
			// needs at least 8 entries.
			objSaveData.save("customized_notif_key_"+0
					, getResources().getStringArray(R.array.customized_default_timing)[0]);
			objSaveData.save("customized_notif_key_"+1
					, getResources().getStringArray(R.array.customized_default_timing)[1]);
			objSaveData.save("customized_notif_key_"+3
					, getResources().getStringArray(R.array.customized_default_timing)[3]);
			objSaveData.save("customized_notif_key_"+4
					, getResources().getStringArray(R.array.customized_default_timing)[4]);
			objSaveData.save("customized_notif_key_"+6
					, getResources().getStringArray(R.array.customized_default_timing)[6]);
			objSaveData.save("customized_notif_key_"+7
					, getResources().getStringArray(R.array.customized_default_timing)[7]);
			
			objSaveData.save("pref_init_key", true);
		}
	}
	
	/**
	 * Runs on every launch, before the first-run check. The two drink counters are zeroed once,
	 * which bug_fix_1_key records, and any missing customized notification slot among 0, 1, 3, 4,
	 * 6 and 7 is filled from its default.
	 */
	private void previous_ver_bug_fix(){
		if(!objSaveData.isExist("bug_fix_1_key")){
			objSaveData.save("key_drinked_key", 0);
			objSaveData.save("key_target_key", 0);
			objSaveData.save("bug_fix_1_key", true);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+0)) {
			objSaveData.save("customized_notif_key_"+0
				, getResources().getStringArray(R.array.customized_default_timing)[0]);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+1)) {
			objSaveData.save("customized_notif_key_"+1
				, getResources().getStringArray(R.array.customized_default_timing)[1]);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+3)) {
			objSaveData.save("customized_notif_key_"+3
				, getResources().getStringArray(R.array.customized_default_timing)[3]);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+4)) {
			objSaveData.save("customized_notif_key_"+4
				, getResources().getStringArray(R.array.customized_default_timing)[4]);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+6)) {
			objSaveData.save("customized_notif_key_"+6
				, getResources().getStringArray(R.array.customized_default_timing)[6]);
		}
		
		if(!objSaveData.isExist("customized_notif_key_"+7)) {
			objSaveData.save("customized_notif_key_"+7
				, getResources().getStringArray(R.array.customized_default_timing)[7]);
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    // Paired with onPause so the analytics SDK can record this screen's session.
	    MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	}

}
