/*
 * Shows a water-drinking health screen that combines figures computed from the local consumption
 * table with ranking and target figures from a REST service. On view creation the local table is
 * summarised and shown. If the server figures were already fetched today, they are read back from
 * the objSaveData store; otherwise the local summary is posted and fresh figures are requested
 * behind a progress dialog. A successful reply is cached under numbered keys along with today's
 * date, and that date picks the branch the next time. The share button saves an image of the
 * window and hands it, with a message carrying yesterday's rank, to Utils.showShare for WeChat
 * Moments.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseFragment;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HeathFragment extends BaseFragment 
{
	
	private static final String ARG_SECTION_NUMBER = "section_number";
	private int mSectionNumber;
	/**
	 * Static, so one Flasher is built on the first view creation and reused by every later
	 * instance of this fragment.
	 */
	private static Flasher flasher = null;

	private ProgressDialog progressDialog;
	/**
	 * View references filled in onCreateView; each one shows a single local or server figure.
	 */
	TextView yesterdayconsumedwaterTV,yesterdayrankTV,yesterdayHealthTargetTV,yesterdayHealthTargetResultTV,yesterdaytotalconsumedTV,yesterdayhealthtargetpercentTV,yesterdaywatertrementpercentTV,healthtargetdaysTV,watertrementdaysTV,keepfittargetdaysTV,healthtargetexcellentdaysTV,watertrementexcellentdaysTV,allconsumedTV,averconsumedTV,maxconsumedTV,totaldaysTV;
	TableConsumption objConsumption;
	ImageView shareBtn, chartBtn;
	TextView chartBtnTitle;

	
	/**
	 * Last known figures as strings. The server ones feed the views and the share message. The
	 * *_local ones and totaldays are also the values that submitHealthCenterData posts.
	 */
	String yesterdayrank,yesterdayHealthTarget,yesterdayHealthTargetResult,yesterdaytotalconsumed,yesterdayhealthtargetpercent,yesterdaywatertrementpercent,healthtargetdays,healthtargetexcellentdays,watertrementdays,watertrementexcellentdays,keepfittargetdays,averconsumed,allconsumed,maxconsumed,totaldays,total_consumption_local,average_daily_consumption_local,max_daily_consumption_local,my_consumption_local,yesterdayconsumedwater;
	
	/**
	 * Stores the section number in the argument bundle so it survives re-creation; onCreate reads
	 * it back and onResume uses it to mark this section in the navigation drawer.
	 */
	public static HeathFragment newInstance(int sectionNumber) 
	{
		HeathFragment fragment = new HeathFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Android re-creates fragments through this public no-argument constructor, which is why the
	 * section number travels in the arguments rather than in a constructor.
	 */
	public HeathFragment() {}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Without arguments mSectionNumber keeps its default of 0.
		if (getArguments() != null) {
			mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		if(flasher == null) flasher = new Flasher(getActivity());
		View rootView = inflater.inflate(R.layout.fragment_health,container, false);
		
		chartBtn = (ImageView) rootView.findViewById(R.id.chart_btn);
		chartBtnTitle = (TextView) rootView.findViewById(R.id.chart_btn_title);
		
		// The chart icon and its title both open ChartActivity.
		chartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ChartActivity.class);
				startActivity(intent);
			}
		});

		chartBtnTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),ChartActivity.class);
				startActivity(intent);
			}
		});


		
		shareBtn = (ImageView) rootView.findViewById(R.id.share_btn);
		
		yesterdayconsumedwaterTV = (TextView) rootView.findViewById(R.id.my_consumption);
		yesterdayrankTV = (TextView) rootView.findViewById(R.id.national_rank);
		yesterdayHealthTargetTV = (TextView) rootView.findViewById(R.id.complete_target);
		yesterdayHealthTargetResultTV = (TextView) rootView.findViewById(R.id.health_status);
		yesterdaytotalconsumedTV = (TextView) rootView.findViewById(R.id.national_consumption);
		yesterdayhealthtargetpercentTV = (TextView) rootView.findViewById(R.id.health_improve);
		yesterdaywatertrementpercentTV = (TextView) rootView.findViewById(R.id.treatment_improve);
		watertrementdaysTV = (TextView) rootView.findViewById(R.id.total_treatment_complete_days);
		watertrementexcellentdaysTV = (TextView) rootView.findViewById(R.id.total_treatment_improve_days);
		healthtargetdaysTV = (TextView) rootView.findViewById(R.id.total_health_complete_days);
		healthtargetexcellentdaysTV = (TextView) rootView.findViewById(R.id.total_health_improve_days);
		keepfittargetdaysTV = (TextView) rootView.findViewById(R.id.total_fitness_complete_days);
		allconsumedTV = (TextView) rootView.findViewById(R.id.total_consumption);
		averconsumedTV = (TextView) rootView.findViewById(R.id.average_daily_consumption);
		maxconsumedTV = (TextView) rootView.findViewById(R.id.max_daily_consumption);
		totaldaysTV = (TextView) rootView.findViewById(R.id.total_record_days);

	      // check date
        String pDate = objSaveData.getString("get_health_center_date_key").trim();
		String currentDate = Utils.getCurrentDate();

		
		// The stored date is written only after a successful server reply, so a failed or
		// unparsable reply leaves it behind today's date and the server is asked again on the next
		// view creation. When it matches, the figures from today's earlier reply are shown from
		// storage with no network call.
		if(pDate.length()>0 && pDate.equals(currentDate))
		{
			// Local figures are recomputed in both branches, since they come from the device table
			// rather than the cache.
			getlocalConsumptionData();
			getLocalCacheData();

			// The share message reads yesterdayrank at click time, so it carries whatever rank was
			// loaded most recently. The 20000 values are ShareSDK timeouts in milliseconds.
			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareSDK.initSDK(getActivity());
					ShareSDK.setConnTimeout(20000);
					ShareSDK.setReadTimeout(20000);
					String message = "“为了喝水我也是拼了！昨天的喝水量打败了"+yesterdayrank+"的人~~”"+ getString(R.string.share_link);;

                    Utils.showShare(true, WechatMoments.NAME, message, screenShot(), getActivity());

				}
			});
			
		}else
		{
			// This must run before submitHealthCenterData, because the POST body is built from
			// totaldays and the *_local fields that this method fills.
			getlocalConsumptionData();
			submitHealthCenterData();
			// The GET reply both refreshes the views and rewrites the cache and its date key.
			loadHealthCenter();

			shareBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShareSDK.initSDK(getActivity());
					ShareSDK.setConnTimeout(20000);
					ShareSDK.setReadTimeout(20000);
					String message = "“为了喝水我也是拼了！昨天的喝水量打败了"+yesterdayrank+"的人~~”"+ getString(R.string.share_link);;

                    Utils.showShare(true,WechatMoments.NAME, message, screenShot(), getActivity());
				}
			});
		}
		
		return rootView;
	}

	/**
	 * Keys 1 to 11 hold the server fields in the order saved by the reply handler in
	 * loadHealthCenter, so each key here must stay paired with the same view there. This method
	 * also sets yesterdayrank for the share message.
	 */
	private void getLocalCacheData() {
		yesterdayrankTV.setText(objSaveData.getString("health_center_data_1_key"));
		yesterdayrank = objSaveData.getString("health_center_data_1_key");
		yesterdayHealthTargetTV.setText(objSaveData.getString("health_center_data_2_key"));
		yesterdayHealthTargetResultTV.setText(objSaveData.getString("health_center_data_3_key"));
		yesterdaytotalconsumedTV.setText(objSaveData.getString("health_center_data_4_key"));
		yesterdayhealthtargetpercentTV.setText(objSaveData.getString("health_center_data_5_key"));
		yesterdaywatertrementpercentTV.setText(objSaveData.getString("health_center_data_6_key"));
		healthtargetdaysTV.setText(objSaveData.getString("health_center_data_7_key"));
		healthtargetexcellentdaysTV.setText(objSaveData.getString("health_center_data_8_key"));
		watertrementdaysTV.setText(objSaveData.getString("health_center_data_9_key"));
		watertrementexcellentdaysTV.setText(objSaveData.getString("health_center_data_10_key"));
		keepfittargetdaysTV.setText(objSaveData.getString("health_center_data_11_key"));
	}

		private void loadHealthCenter() {
	        // The user can cancel the dialog; otherwise onResponse dismisses it on each of its
	        // paths: success, JSON error or null result.
	        progressDialog =  Utils.showProgressDialog(getActivity(), R.string.progressbar_loading_msg);
	        progressDialog.setCanceledOnTouchOutside(true);
	        progressDialog.setCancelable(true);
	        new HttpHandler(){
				@Override
				public HttpUriRequest getHttpRequestMethod()
				{
					String devicetoken =  objSaveData.getString("device_devicetoken_key");
					
					Log.d("devicetoken", "***");

					HttpUriRequest  request = new HttpGet(getString(R.string.rest_url_getHealthCenterData)+"?devicetoken="+devicetoken);

					//add token for restful api
					String credentials =  getString(R.string.temp10) + ":" + getString(R.string.nono);
					// Builds an HTTP Basic Authorization header from two string resources joined
					// by a colon and Base64-encoded without line breaks; the POST in
					// submitHealthCenterData adds the same header.
					String base64EncodedCredentials =
							Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
					request.addHeader("Authorization", "Basic " + base64EncodedCredentials);



					return request;
				}

				@Override
				public void onResponse(String result) {
					Log.d("loadHealthCenter", "Response received.");
					if(result!=null)
					{
						try
						{
							// JSONObject.getString throws when a key is missing. All eleven reads
							// come before any save, so a reply lacking one key stores nothing and
							// leaves the views and the date key unchanged.
							JSONObject json = new JSONObject(result);
							Log.d("onResponse", result);
							yesterdayrank = json.getString("yesterdayrank");
							yesterdayHealthTarget = json.getString("yesterdayHealthTarget");
							yesterdayHealthTargetResult = json.getString("yesterdayHealthTargetResult");
							yesterdaytotalconsumed = json.getString("yesterdaytotalconsumed");
							yesterdayhealthtargetpercent = json.getString("yesterdayhealthtargetpercent");
							yesterdaywatertrementpercent = json.getString("yesterdaywatertrementpercent");
							healthtargetdays = json.getString("healthtargetdays");
							healthtargetexcellentdays = json.getString("healthtargetexcellentdays");
							watertrementdays = json.getString("watertrementdays");
							watertrementexcellentdays = json.getString("watertrementexcellentdays");
							keepfittargetdays = json.getString("keepfittargetdays");

							objSaveData.save("health_center_data_1_key", yesterdayrank);
							objSaveData.save("health_center_data_2_key", yesterdayHealthTarget);
							objSaveData.save("health_center_data_3_key", yesterdayHealthTargetResult);
							objSaveData.save("health_center_data_4_key", yesterdaytotalconsumed);
							objSaveData.save("health_center_data_5_key", yesterdayhealthtargetpercent);
							objSaveData.save("health_center_data_6_key", yesterdaywatertrementpercent);
							objSaveData.save("health_center_data_7_key", healthtargetdays);
							objSaveData.save("health_center_data_8_key", healthtargetexcellentdays);
							objSaveData.save("health_center_data_9_key", watertrementdays);
							objSaveData.save("health_center_data_10_key", watertrementexcellentdays);
							objSaveData.save("health_center_data_11_key", keepfittargetdays);
							// Saving today's date after the eleven fields lets the check in
							// onCreateView treat the cache as filled for today.
							objSaveData.save("get_health_center_date_key", Utils.getCurrentDate());
							
							yesterdayrankTV.setText(yesterdayrank);
							yesterdayHealthTargetTV.setText(yesterdayHealthTarget);
							yesterdayHealthTargetResultTV.setText(yesterdayHealthTargetResult);
							yesterdaytotalconsumedTV.setText(yesterdaytotalconsumed);
							yesterdayhealthtargetpercentTV.setText(yesterdayhealthtargetpercent);
							yesterdaywatertrementpercentTV.setText(yesterdaywatertrementpercent);
							healthtargetdaysTV.setText(healthtargetdays);
							healthtargetexcellentdaysTV.setText(healthtargetexcellentdays);
							watertrementdaysTV.setText(watertrementdays);
							watertrementexcellentdaysTV.setText(watertrementexcellentdays);
							keepfittargetdaysTV.setText(keepfittargetdays);
				
							progressDialog.dismiss();
		
						}catch(JSONException e){
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}
					else progressDialog.dismiss();
				}
	        	
	        }.execute();
		}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}
	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Requires the host to be MainActivity, since each call casts getActivity(). Sets the title
	 * and marks this section as both the checked drawer item and the current position.
	 */
	@Override
	public void onResume() 
	{
		super.onResume();
		
	    Log.i("HealthFragment", "onResume()............");
		((MainActivity) getActivity()).setActionBarTitle(getActivity().getResources().getString(R.string.title_health));
		((MainActivity) getActivity()).mNavigationDrawerFragment.mAdapter.setCheckedPos(mSectionNumber);
		((MainActivity) getActivity()).mCurrentPosition = mSectionNumber;
	}
	
    /**
     * Orders items by consumption amount. It returns 1 when the left amount is greater and 0
     * otherwise.
     */
    public class AmountComparator implements Comparator<ConsumptionItem>
    {
        @Override
        public int compare(ConsumptionItem left, ConsumptionItem right) 
        {
        	return left.getConsumptionAmount() <= right.getConsumptionAmount() ? 0 : 1;
        }
    }
    
 // get Consumption from local DB.
 	private void getlocalConsumptionData(){
 		objConsumption = new TableConsumption(getActivity());
 		// Every row of the table is summarised, and the row count is reported as the number of
 		// recorded days.
 		ArrayList<ConsumptionItem> results = objConsumption.getAll();
 		
 		//Find max
 		
        ArrayList<Float> values =new ArrayList<Float> ();
        float total = 0;
        for (int i = 0; i < results.size(); i++) {
 			ConsumptionItem item = results.get(i);
 			total += item.getConsumptionAmount();
 			values.add(item.getConsumptionAmount());
    	}
 		 
        try{
        	// The total is divided by 1000 for the litre unit shown, so 2500 gives "2.50".
        	// String.format uses the default locale, so the decimal separator can differ between
        	// devices.
        	total_consumption_local = String.format("%.02f",total/1000);
        }catch(Exception e){
        	total_consumption_local = "0";
        }


        try{
	        // Math.round of a float gives an int, so this is integer division: a total of 2500
	        // over 3 rows gives 833. With no rows, the division by zero throws ArithmeticException
	        // and the catch shows "0".
	        average_daily_consumption_local = String.valueOf(Math.round(total)/results.size());
	      
        }catch(Exception e){
        	average_daily_consumption_local = "0";
        }
        try{
	 		// Collections.max throws NoSuchElementException on an empty list, which the catch
	 		// turns into "0".
	 		max_daily_consumption_local = String.valueOf(Math.round(Collections.max(values)));
        }catch(Exception e){
        	max_daily_consumption_local = "0";
        }
        
        String yesterday = Utils.getYesterdayDate();
        // Looks up rows whose KEY_ID column equals yesterday's date string, and only the first
        // match is used below. With no match, get(0) throws and the value becomes "0".
        ArrayList<ConsumptionItem> selectedDataFromQuery = objConsumption.getSelectedDataFromQuery(TableConsumption.KEY_ID, new String[]{yesterday});
        
        try{
	        my_consumption_local = String.valueOf(Math.round(selectedDataFromQuery.get(0).getConsumptionAmount()));
        }catch(Exception e){
        	my_consumption_local = "0";
        }
        totaldays = String.valueOf(results.size());
        
        
        // The day suffix and the unit strings are added only for display; the bare strings are
        // what gets posted.
        totaldaysTV.setText(totaldays + " 天");
        yesterdayconsumedwaterTV.setText(my_consumption_local + " " + this.getString(R.string.volume_ml));
        allconsumedTV.setText(total_consumption_local + " " + this.getString(R.string.volume_l));
        averconsumedTV.setText(average_daily_consumption_local + " " + this.getString(R.string.volume_ml));
        maxconsumedTV.setText(max_daily_consumption_local + " " + this.getString(R.string.volume_ml));
	}

 	
 	/**
 	 * Sends the local summary and the device token as a UTF-8 form POST. The reply handler is
 	 * empty, so a failed upload is neither retried nor reported.
 	 */
 	private void submitHealthCenterData()
 	{
	 		new HttpHandler(){

				@Override
				public HttpUriRequest getHttpRequestMethod() {
					SaveData objSaveData = new SaveData(getActivity());
					HttpPost httppost=null;
			        try
					{
			        	String req_url = getString(R.string.rest_url_updateconsumedwaterdata);
	
						ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						
						nameValuePairs.add(new BasicNameValuePair("devicetoken", objSaveData.getString("device_devicetoken_key")));
						
						nameValuePairs.add(new BasicNameValuePair("totaldays", totaldays));
						nameValuePairs.add(new BasicNameValuePair("allconsumed", total_consumption_local));
						nameValuePairs.add(new BasicNameValuePair("maxconsumed", max_daily_consumption_local));
						nameValuePairs.add(new BasicNameValuePair("averconsumed", average_daily_consumption_local));
						
						Log.d("******devicetoken","***");
						Log.d("******totaldays",totaldays);
						Log.d("******allconsumed",total_consumption_local);
						Log.d("******maxconsumed",max_daily_consumption_local);
						Log.d("******averconsumed",average_daily_consumption_local);
						
						httppost = new HttpPost(req_url);
						// UrlEncodedFormEntity can throw UnsupportedEncodingException, which is an
						// IOException; in that case null is returned as the request.
						httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

						//add token for restful api
						String credentials =  getString(R.string.temp10) + ":" + getString(R.string.nono);
						String base64EncodedCredentials =
								Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
						httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

					} catch (IOException e) {
						e.printStackTrace();
						httppost = null;
					}
					return httppost;
				}

				@Override
				public void onResponse(String response) {
				}
			}.execute();
 	}
 	
 	/**
 	 * Triggers the flash and the camera sound, then writes the window image on the calling thread.
 	 * It returns the file path for sharing whether or not the write succeeded.
 	 */
 	private String screenShot() {
 		UsefulData.Log("Screen Shared ...");
 		flasher.flash(1);
 		MediaPlayer mp = MediaPlayer.create(getActivity().getApplicationContext(), R.raw.camera);  
 		// Releasing the player when playback ends frees the MediaPlayer created for each
 		// screenshot.
 		mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
 			@Override
 			public void onCompletion(MediaPlayer player) {
 				player.release();
 			}
 		});
  	    mp.start();  
  	    
  	    // Every share overwrites the same file under the directory path returned by
  	    // Utils.getSDPath().
  	    String imageFilePath = Utils.getSDPath()+"home.png";
  	    saveScreenShot(imageFilePath);
  	    return imageFilePath;
	}
 	

	/**
	 * Captures the activity's decor view, so the image covers the whole window and not just this
	 * fragment's views.
	 */
	public void saveScreenShot(String mPath)
	{
		View deviceRootView = getActivity().getWindow().getDecorView().getRootView();
	    // The drawing cache is enabled only long enough to read it into a bitmap, then disabled
	    // again.
	    deviceRootView.setDrawingCacheEnabled(true);
	    Bitmap bitmap = Bitmap.createBitmap(deviceRootView.getDrawingCache());
	    deviceRootView.setDrawingCacheEnabled(false);
	    
	    File imageFile = new File(mPath);

	    OutputStream fout = null;

	    try 
	    {
	        fout = new FileOutputStream(imageFile);
	        // The image is written as JPEG at quality 90. IO errors are printed, and the caller is
	        // not told about them.
	        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fout);
	        fout.flush();
	        fout.close();

	    } catch (FileNotFoundException e) 
	    {
	        e.printStackTrace();
	    } catch (IOException e) 
	    {
	        e.printStackTrace();
	    }
	}
}
