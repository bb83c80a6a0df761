/*
 * Keeps a foreground notification that shows how much of the day's water target remains, and
 * handles three app broadcasts through an inner receiver registered in onCreate and unregistered
 * in onDestroy. onStartCommand builds the notification and stores the builder that the receiver
 * later reuses. It also schedules reminder, daily-reset and upload alarms through Utils. A reset
 * broadcast clears the day's counters in SaveData and re-plans sport reminders. An upload
 * broadcast writes yesterday's unsynced records to a file, posts it, and marks them uploaded when
 * the reply reports success.
 */
package com.galremex.idrinkwaterapp.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Base64;
import android.util.Log;
import android.widget.RemoteViews;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Foreground service that shows the remaining volume in the notification bar.
 *  It also handles the broadcasts for notification updates, the daily reset and the upload of drink records.
 */
public class CoreService extends Service {
	/**
	 * Set by createBuilder during onStartCommand. The receiver acts on no broadcast while this is
	 * still null.
	 */
	NotificationCompat.Builder builder;
	SaveData objSaveData;
	MsgReceiver receiver;
	TableSportTimePlan tableSportTimePlan;
	/**
	 * Filled in uploadConsumptionData and read again in the asynchronous upload response to mark
	 * those same rows as uploaded.
	 */
	ArrayList<ConsumptionItem> itemsToSync;
	ArrayList<ConsumptionDetailItem> detailItemsToSync;
	TableConsumptionDetail objConsumptionDetail;
	TableConsumption objConsumption;
	

	public class MsgReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("MsgReceiver", "Boradcast received.");
			Log.d("intent.getAction()", intent.getAction());

			// Broadcasts that arrive before onStartCommand has built the builder are dropped
			// entirely, including resets and uploads.
			if (builder != null) {
				String message = null;

				if (intent.getAction().equals("com.galremex.idrinkwaterapp.updatenotify")) {
					message = intent.getStringExtra("com.galremex.idrinkwaterapp.UPDATE_NOTIFY_MSG");
					Log.d("MsgReceiver-NOTIFY", message);
				}
				else if (intent.getAction().equals("com.galremex.idrinkwaterapp.resetnotify")) {
					//daily_reset
					tableSportTimePlan = new TableSportTimePlan(getApplicationContext());
					// tableSportTimePlan is created just before this because sportPlanReset,
					// called from dailyReset, reads it.
					objSaveData = new SaveData(getApplicationContext());
					message = dailyReset();
					Log.d("MsgReceiver-RESET", String.valueOf(message));
				} else if (intent.getAction().equals("com.galremex.idrinkwaterapp.uploadrecords")) {
					objSaveData = new SaveData(getApplicationContext());
					String id = objSaveData.getString("wechat_unionid");
					// Uploads only when a non-empty id is stored, because that id begins the
					// uploaded file's name.
					if(id!= null && id.length()>0)
					{
						uploadConsumptionData();
					}
					
				}

				// message stays null on the upload path and on a reset before configuration, so
				// the notification is left unchanged.
				if (message != null) {
					RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

					remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.ic_drop);

					remoteViews.setImageViewResource(R.id.imagenotiright, R.drawable.ic_plus);
					remoteViews.setTextViewText(R.id.title, message);
					remoteViews.setTextViewText(R.id.text, getString(R.string.customnotificationtext));

					builder.setContent(remoteViews);

					// Reusing the same id as onStartCommand replaces the existing foreground
					// notification instead of adding a second one.
					startForeground(273, builder.build());
				}

			}

		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		UsefulData.Log("CoreService onBind called!!!!");
		// The service is only started, never bound.
		throw new UnsupportedOperationException("Not yet implemented");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		UsefulData.Log("CoreService onCreate()!!!!");

		// Registered once per service instance. onDestroy unregisters it before broadcasting for a
		// restart.
		receiver=new MsgReceiver();  
	    IntentFilter intentFilter=new IntentFilter();  
	    intentFilter.addAction("com.galremex.idrinkwaterapp.updatenotify");
	    intentFilter.addAction("com.galremex.idrinkwaterapp.resetnotify");  
	    intentFilter.addAction("com.galremex.idrinkwaterapp.uploadrecords");  
	   
	    registerReceiver(receiver,intentFilter); 
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		UsefulData.Log("CoreService onStartCommand() call!!!!");

		// createCustomNotification also stores the builder field that MsgReceiver depends on.
		Notification notification = createCustomNotification();
		startForeground(273, notification); // 启动前台服务
		
		//reset notification for restarting service
		Log.d("CoreService","Scheduling notifications ...");
		scheduleNotifications(getApplicationContext());
		dailyResetJob(getApplicationContext());
		dailyUploadRecords(getApplicationContext());
		
		// The flags argument does not change the result; the base class returns its default sticky
		// restart mode.
		return super.onStartCommand(intent, Service.START_FLAG_REDELIVERY, startId);
	}

	public Notification createCustomNotification() {

		RemoteViews remoteViews = new RemoteViews(getPackageName(), R.layout.custom_notification);

		Intent intent = new Intent(this, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for MainActivity across
		// rebuilds.
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return createBuilder(remoteViews, pIntent).build();
	}

	@Override
	public void onDestroy() {
		UsefulData.Log("CoreService onDestroy called!!!!");
		stopForeground(true);
		// unregister the message receiver

		unregisterReceiver(receiver);

		// BootReceiver listens for this action and starts the service again.
		Intent intent = new Intent("com.galremex.idrinkwaterapp.notificationservice.ONDESTORY");
		sendBroadcast(intent);
		
		//restart self
		Intent service = new Intent(this, CoreService.class);  
        startService(service);  
		super.onDestroy();
	}

	private NotificationCompat.Builder createBuilder(RemoteViews remoteViews, PendingIntent pIntent) {
		builder = new NotificationCompat.Builder(this)
				/** Set the icon that will appear in the notification bar. */
				.setSmallIcon(R.drawable.ic_blank)
				.setAutoCancel(false).setOnlyAlertOnce(true) // so when data is updated don't make sound and alert in android 4.0+
				.setContentIntent(pIntent).setContent(remoteViews);
		

		remoteViews.setImageViewResource(R.id.imagenotileft, R.drawable.ic_drop);

		remoteViews.setImageViewResource(R.id.imagenotiright, R.drawable.ic_plus);
		remoteViews.setTextViewText(R.id.text, getString(R.string.customnotificationtext));
		// The title shows the remaining volume, computed the same way as after a daily reset.
		remoteViews.setTextViewText(R.id.title, getRemainingWaterMsg());

		return builder;
	}

	private void scheduleNotifications(Context context) {
		ArrayList<PlanItem> planItemList;
		TableNotification objNotification = new TableNotification(context);
		planItemList = objNotification.getAllData(null, null);
		
		
		int hour;
		int min;
		
		for(PlanItem  plan : planItemList)
		{
			
			// Each plan time must be "hour:minute" with integer parts. For example, "8:30" gives
			// hour 8 and min 30; any other form throws out of the loop and skips the later plans.
			String[] time=plan.getPlanTime().split(":");
			
			hour=Integer.parseInt(time[0]);
			min=Integer.parseInt(time[1]);
			Utils.createNotification(context,plan.getPlanPIID(),hour,min);
			UsefulData.Log("recreated Notification: "+plan.getPlanTime());
		}
		
	    
	}
	
	private void dailyUploadRecords(Context context)
	{
		Utils.uploadRecords(context);
	    
	}
	
	private void dailyResetJob(Context context)
	{
		Utils.resetRemainingWater(context);
	    
	}
	
	/**
	 * The remaining volume is target minus drunk plus the weather adjustment. For example, 2000 -
	 * 500 + 300 gives "1800" followed by the volume unit string.
	 */
	private String getRemainingWaterMsg() {
		String message = null;

		objSaveData = new SaveData(getApplicationContext());
		// When present, the new target overrides the base target for the current day. dailyReset
		// removes it when the day changes.
		if (!objSaveData.isExist("key_new_target_key")) {
			message = String.valueOf(objSaveData.getInt("key_target_key")
				- objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
		} else {
			message = String.valueOf(objSaveData.getInt("key_new_target_key")
				- objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
		}
		
		
		message = message + " " + getString(R.string.volume_ml);

		return message;
	}
	
	private String dailyReset() {

		Log.d("MsgReceiver", "dailyReset called.");
		UsefulData.Log("CoreService dailyReset called!!!!");

		String message = null;

		// check if today is a new day

		objSaveData = new SaveData(getApplicationContext());
		String pDate = objSaveData.getString("date_key").trim();
		String currentDate = getCurrentDate();
		Log.d("CoreService", "pDate:" + pDate + "  currentDate:" + currentDate);
		// Until configuration is done, nothing is reset and null is returned.
		if (!objSaveData.getBoolean("key_config_done")) {
			Log.d("MsgReceiver", "app config needs to be initialized.");
		} else {

			// An empty stored date means no reset has run yet, so only today's date is recorded.
			if (pDate.length() > 0) {
				// Counters are cleared only when the stored date differs from today, so repeated
				// reset broadcasts on the same day keep the day's totals.
				if (!pDate.equals(currentDate)) {
					Log.d("MsgReceiver", "Reseting values for new day.");
					objSaveData.save("date_key", getCurrentDate());
					objSaveData.save("key_drinked_key", 0);
					objSaveData.save("weather_adjust_key", 0);
					objSaveData.save("weather_dry_flag_key", 0);
					objSaveData.save("weather_hot_flag_key", 0);
					objSaveData.save("weather_adjust_volume_key", 0);
					
					if(objSaveData.isExist("key_new_target_key"))
					{
						Log.d("MsgReceiver","exist KEY_NEW_TARGET!");
						objSaveData.remove("key_new_target_key");
					}
					
					if(objSaveData.isExist("targetIsShowWinner"))
					{
						Log.d("MsgReceiver","exist TARGET_IS_SHOW_WINNER!--remove it\uff01");
						objSaveData.remove("targetIsShowWinner");
					}
					
					// Runs after the counters are cleared so that sport plans are moved forward to
					// the new day as well.
					sportPlanReset();
				}
			} else {
				objSaveData.save("date_key", getCurrentDate());
			}

			// Any exception here is swallowed. message may then stay null and the notification is
			// not updated.
			try {
				if (!objSaveData.isExist("key_new_target_key")) {
					message = String.valueOf(objSaveData.getInt("key_target_key")
						- objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
				} else {
					message = String.valueOf(objSaveData.getInt("key_new_target_key")
						- objSaveData.getInt("key_drinked_key") + objSaveData.getInt("weather_adjust_volume_key"));
					
				}
				
				message = message + " " + getString(R.string.volume_ml);
				Log.d("MsgReceiver", "objSaveData.getInt(KEY_TARGET\uff09~~~~:"+String.valueOf(objSaveData.getInt("key_target_key")));
				Log.d("MsgReceiver", "Final message:" + message);
			} catch (Exception e) {

			}

		}

		return message;
	}
	
	private void uploadConsumptionData() {

		Log.d("MsgReceiver", "uploadConsumptionData called.");
		objSaveData = new SaveData(getApplicationContext());

		// A separate upload date key lets uploads run once per day, independently of the reset's
		// date.
		String pDate = objSaveData.getString("upload_date_key").trim();
		String currentDate = getCurrentDate();
		Log.d("CoreService", "pDate:" + pDate + "  currentDate:" + currentDate);
		if (!objSaveData.getBoolean("key_config_done")) {
			Log.d("MsgReceiver", "app config needs to be initialized.");
		} else {
			Log.d("uploadConsumptionData", "uploading records...");
			if (pDate.length() > 0) {
				if (!pDate.equals(currentDate)) {
					Log.d("MsgReceiver", "Uploading recoreds of yesterday.");
					objSaveData.save("upload_date_key", getCurrentDate());
					// Only rows up to the end of yesterday are gathered for syncing.
					long end = Utils.getYesterdayEndSerial();
					String filename = "temp.txt";
					
					int count=0;
					try {
						FileOutputStream outputStream;
						// MODE_PRIVATE truncates temp.txt, so each run starts with an empty file.
						outputStream = openFileOutput(filename, Context.MODE_PRIVATE);
						
						objConsumptionDetail = new TableConsumptionDetail(getApplicationContext());
						detailItemsToSync = objConsumptionDetail.getItemsToSync(end);
						for(ConsumptionDetailItem item : detailItemsToSync)
						{
							// Detail lines have the form "detail___<date> <amount>___<id>". Each
							// record is one newline-terminated line.
							String line="detail___"+item.getConsumptionDate()+" "+item.getConsumptionAmount()+"___"+item.getConsumptionId();
							Log.d("Detail item:",line);
							outputStream.write((line+"\n").getBytes());
							count++;
						}
						
						
						objConsumption = new TableConsumption(getApplicationContext());
						itemsToSync = objConsumption.getItemsToSync(end);
						String line;
						String dateStr;
						Log.d("itemsToSync.size()",String.valueOf(itemsToSync.size()));
						for(ConsumptionItem item : itemsToSync)
						{
							String temp=String.valueOf(item.getDataid());
						    // Expects at least eight digits in dataid. For example, 12345678
						    // becomes "1234.56.78"; shorter ids throw and abort the whole upload.
						    dateStr = temp.substring(0,  4) + "."+ temp.substring(4, 6)+ "." + temp.substring(6, 8);
							line="days___"+dateStr+"___"+item.getConsumptionAmount()+"___"+item.getDataid();
							Log.d("Item:",line);
							outputStream.write((line+"\n").getBytes());	
							count++;
						}
						
						outputStream.close();
						
						// With no rows, nothing is uploaded. The upload date has already moved to
						// today, so this day is not tried again.
						if(count>0)
						{
							//rename
							objSaveData = new SaveData(getApplicationContext());
							// The name has the form id___timestamp___count.txt, for example a
							// count of 5 ends in "___5.txt".
							String newFileName =objSaveData.getString("wechat_unionid")+ "___" + Utils.getCurrentDateTimeSerial() + "___"
									+ String.valueOf(count) + ".txt";
							File from = new File(getApplicationContext().getFilesDir(), filename);
							File to = new File(getApplication().getFilesDir(), newFileName);
							Log.d("newFileName", newFileName);

							if (from.exists()) {
								// The result of the rename is not checked; the upload goes ahead
								// only if the renamed file exists.
								from.renameTo(to);
							}
							
							
							if (to.exists()) {
								uploadFile(getApplicationContext(), to);
							}
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
			} else {
				objSaveData.save("upload_date_key", getCurrentDate());
			}
		}

	}
	
	/**
	 * Posts the file as the multipart part "userfile" through HttpHandler. The response callback
	 * marks the synced rows once the server confirms.
	 */
	private void uploadFile(final Context context, final File file) {
		(new HttpHandler() {

			@Override
			public HttpUriRequest getHttpRequestMethod() {
				HttpPost httpPost = null;

				try {
					String req_url = context.getString(R.string.rest_url_uploaddrinkrecord);
					httpPost = new HttpPost(req_url);
					MultipartEntity mpEntity = new MultipartEntity();
					ContentBody cbFile = new FileBody(file, "text/plain");
					mpEntity.addPart("userfile", cbFile);
					httpPost.setEntity(mpEntity);

					// Basic auth is built from two string resources joined by a colon. The pair is
					// Base64-encoded with NO_WRAP so the header stays on one line.
					String credentials = context.getString(R.string.temp10) + ":" + context.getString(R.string.nono);
					String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(),
							Base64.NO_WRAP);
					httpPost.addHeader("Authorization", "Basic " + base64EncodedCredentials);

				} catch (Exception e) {
					e.printStackTrace();
					// A null request is returned on any failure while building it.
					httpPost = null;
				}

				return httpPost;
			}

			@Override
			public void onResponse(String result) {
				Log.d("File uploaded:",String.valueOf(result));

				if (result!= null)
				{
					try {
						JSONObject jsonObj = new JSONObject(result);
						String msg = jsonObj.getString("status");
						Log.d("JSON result",msg);
						// Only a "success" status marks rows as uploaded. Any other status, or a
						// reply that is not JSON, leaves them unsynced so a later run includes
						// them again.
						if(msg.equals("success"))
						{	
							objConsumption= new TableConsumption(getApplicationContext());
							objConsumptionDetail= new TableConsumptionDetail(getApplicationContext());
							
							for(ConsumptionItem item : itemsToSync)
							{
								// Rows deleted since the file was written are skipped.
								if(objConsumption.isRecordExist(item.getConsumptionId()))
								{
									ContentValues values = new ContentValues();
									values.put(TableConsumption.KEY_UPLOADED, 1);
									objConsumption.update(values, item.getConsumptionId());
									
									Log.d("item uploaded",item.getConsumptionId()+" "+item.getUploaded());
								}
							}
							
							for(ConsumptionDetailItem detailItem : detailItemsToSync)
							{
								if(objConsumptionDetail.isRecordExist(detailItem.getConsumptionId()))
								{
									ContentValues values = new ContentValues();
									values.put(TableConsumptionDetail.KEY_UPLOADED, 1);
									objConsumptionDetail.update(values, detailItem.getConsumptionId());
									Log.d("detail item uploaded",String.valueOf(detailItem.getConsumptionId())+" "+detailItem.getUploaded());
								}
							}
							
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
	
				}
			
			}

		}).execute();
	}
	
	public String getCurrentDate() {
		return Utils.getCurrentDate();
	}
	
	/**
	 * Moves started, repeating sport plans forward to the new day or week, marks plans past their
	 * finish time as finished, and schedules notifications for those due today. It then writes
	 * every plan back in one update.
	 */
	private void sportPlanReset() {
    	ArrayList<SportPlanItem> plans = new ArrayList<SportPlanItem>();
    	ArrayList<SportPlanItem> sportPlanItems = tableSportTimePlan.getAllValidPlan();
    	Log.d("MsgReceiver", "sportPlanReset!");
    	Calendar c;
    	long daybegin,dayend;
    	c = Calendar.getInstance();
    	// Adds the zone offset and the daylight-saving offset to UTC millis, which yields local
    	// wall-clock time.
    	long offset = c.get(Calendar.ZONE_OFFSET) + c.get(Calendar.DST_OFFSET);

		// Subtracts the local time elapsed since midnight, with dayInMills as one day. For
		// example, with offset 2h and local time 10:00, the remainder is 10h, so daybegin is local
		// midnight.
		daybegin = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills;
		
		dayend = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills + ConstantValue.dayInMills;
		Log.d("MsgReceiver", "sportPlanReset--daybegin:"+daybegin);
		Log.d("MsgReceiver", "sportPlanReset--dayend:"+dayend);


		for (SportPlanItem item : sportPlanItems) {
			// Plans that have not started yet are left untouched.
			if (item.getPlanStartTime() < c.getTimeInMillis()) {
				Log.d("MsgReceiver","已开始的计划");
				// Custom plans are never marked finished here, whatever their finish time.
				if(item.getPlanType() != ConstantValue.SportType.CUSTOM.ordinal() &&
						c.getTimeInMillis() > item.getFinishTime())
				{
					Log.d("MsgReceiver","处理已经结束的计划");
					item.setIsPlanFinish(true);
				}
				
	    		// The done flag is cleared for every started plan, once plans included.
	    		item.setTodayDone(false);
	    		if (item.getRecyleType() == ConstantValue.ReclycleType.ONCE.ordinal()) {
	    			Log.d("once plan","Do nothing,it's over!");
                }
				
				else if (item.getRecyleType() == ConstantValue.ReclycleType.DAYLY.ordinal()) {
					// An unfinished daily plan whose next time is before today keeps its time of
					// day but moves to today. For example, yesterday 18:30 becomes today 18:30.
					if(item.isPlanFinish() || item.getNextTime() >= daybegin)
					{
						
					
					}
					else
					{
						Log.d("sportPlanReset", "dayly_handle:"+item.getPlanDetail());
				
						long time = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.dayInMills + (item.getNextTime() + offset) % ConstantValue.dayInMills;
					    Log.d("dayly_nexttime",":"+time);
					    item.setNextTime(time);
					}
				}
				
				else if (item.getRecyleType() == ConstantValue.ReclycleType.WEEKLY.ordinal()) {
					Log.d("sportPlanReset", "weekly_handle");
					
					if(item.isPlanFinish() || item.getNextTime() >= daybegin)
					{
						
					}
					else
					{
						// Does the same with weekInMills: the plan keeps its offset within the
						// period and moves to the current period.
						long time = c.getTimeInMillis() - (c.getTimeInMillis() + offset) % ConstantValue.weekInMills +
		                		(item.getNextTime() + offset) % ConstantValue.weekInMills;
						Log.d("weekly_nexttime",":"+time);
						item.setNextTime(time);
					}
					
				}
				// A notification is created only for unfinished plans whose next time falls
				// strictly inside today's window.
				if(!item.isPlanFinish() && item.getNextTime() > daybegin && item.getNextTime() < dayend)
				{
					if(item.isNotify())
					{
						Utils.createSportNotification(getApplicationContext(),item);
					}
				}
			}
		}
		
		// Writes back the whole list, including plans that have not started and were left
		// unchanged.
		tableSportTimePlan.update(sportPlanItems);
	
	}

}
