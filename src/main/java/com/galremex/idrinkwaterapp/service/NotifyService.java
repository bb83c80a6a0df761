package com.galremex.idrinkwaterapp.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.database.TableSportTimePlan;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.ui.SportTimeActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NotifyService extends Service {
	private SaveData objSaveData;
	
	@Override
	public void onStart(Intent intent, int startId) {
		UsefulData.Log("NotificationService onStart called!!!");
		super.onStart(intent, startId);
		if (intent != null) {
			int pi = intent.getIntExtra("pi_key", 0);
			checkCondition(pi);
		}
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UsefulData.Log("NotifyService onStartCommand called!!!!");
		
		boolean isCreate = true;
		
		if (intent != null) {
			long sportID = intent.getLongExtra("SPORT_PLAN_ID", -1);
			if (sportID != -1)
				alertSportTime(sportID);
		}
		
		return super.onStartCommand(intent, isCreate ? START_STICKY : flags, startId);
	}
	
	private void alertSportTime(long sportID) {
		TableSportTimePlan tableSportTimePlan = new TableSportTimePlan(getApplicationContext());
		SportPlanItem sportPlanItem = tableSportTimePlan.getItem(sportID);
		Log.d("SportNotifyService", "SportPlanId:" + sportID);
		Log.d("SportNotifyService", "sportPlanItem" + sportPlanItem.getNextTime()+"-"+sportPlanItem.getPlanDetail());
		
		// 利用Calendar设置时间
		Calendar calendar = Calendar.getInstance();
		// 设置提醒时间为calendar设置的时间
		calendar.setTimeInMillis(sportPlanItem.getNextTime());
		
		String timeText = Utils.getPadding(calendar.get(Calendar.HOUR_OF_DAY))+":"+Utils.getPadding(calendar.get(Calendar.MINUTE));
		

		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		String title = "喝水时间提醒";
		String translation = "30分钟后开始运动，建议提前饮水（200ml）";
		Intent myIntent = new Intent(context, SportTimeActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = null;
		
		int soundResId = R.raw.lake;
		
		// If is sdk version less than 16 define notification by classic way
		if (Build.VERSION.SDK_INT < 16) {
			
			notification = new Notification(R.drawable.ic_launcher, title, when);
			notification.setLatestEventInfo(context, title, translation,
					pendingIntent);
		} else {// Define notification by new way
			
			// init my shared data save
			objSaveData = new SaveData(getApplicationContext());
			// if user selected the audio type of notification
			if(objSaveData.isExist("long_audio_key")) {
				
				if(!objSaveData.getBoolean("long_audio_key"))
					soundResId = R.raw.pop;
			
			}
			
			notification = new Notification.Builder(context)
					.setContentTitle( title )
					.setContentText( translation )
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setSound(Uri.parse("android.resource://"+getPackageName()+"/"+soundResId))
					.setAutoCancel(true)
					.build();
		}
		
		// Send notification to notification bar
		notificationManager.notify(272, notification);
	}
	@Override
	public void onDestroy() {
		UsefulData.Log("NotifyService onDestroy called!!!!");
		stopForeground(true);
		
		// create new intent for implementation of broadcast receiver
		Intent intent = new Intent("com.galremex.idrinkwaterapp.notificationservice.ONDESTORY");

		// send broadcast (execute receiver)
		sendBroadcast(intent);
		
		Intent service = new Intent(this, NotifyService.class);
		startService(service);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		UsefulData.Log("NotifyService onBind called!!!!");
		return null;
	}
	
	private void checkCondition(int pi) {
		TableNotification objNotification = new TableNotification(this);
		ArrayList<PlanItem> plans =  objNotification.getAllDataFromQuery(TableNotification.KEY_PI +"="+pi);
		if(plans.size() > 0) {
			if(plans.get(0).getPlanStatus().equals("1"))
				fireWaterNotification(plans.get(0));
			else
				UsefulData.Log("Your switch notification is not on");
			
			scheduleNextNotification(plans.get(0));
			
		}
		// if none item stored in db, do nothing
	}

	public void fireWaterNotification(PlanItem planItem) {
		Log.d("NotifyService", planItem.getPlanId());
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		long when = System.currentTimeMillis();
		Context context = getApplicationContext();
		String title = getString(R.string.alarm_notification_title);
		Intent myIntent = new Intent(context, MainActivity.class);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, 0);
		
		Notification notification = null;
		
		int soundResId = R.raw.lake;
		
		// If is sdk version less than 16 define notification by classic way
		if (Build.VERSION.SDK_INT < 16) {
			
			notification = new Notification(R.drawable.ic_launcher, title, when);
			notification.setLatestEventInfo(context, title, planItem.getPlanText(),
					pendingIntent);
		} else {// Define notification by new way
			
			// init my shared data save
			objSaveData = new SaveData(getApplicationContext());
			// if user selected the audio type of notification
			if(objSaveData.isExist("long_audio_key")) {
				
				if(!objSaveData.getBoolean("long_audio_key"))
					soundResId = R.raw.pop;
			
			}
			
			notification = new Notification.Builder(context)
					.setContentTitle( title )
					.setContentText( planItem.getPlanText() )
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentIntent(pendingIntent)
					.setSound((Uri.parse("android.resource://" + getPackageName() +"/"+ soundResId)))
					.setAutoCancel(true)
					.build();
		}
		
		// Send notification to notification bar
		notificationManager.notify(272, notification);
	}
	
	private void scheduleNextNotification(PlanItem planItem){
		UsefulData.Log("Create next notification ...");
		// get current local context and start alarm manager service
		Context context = this.getApplicationContext();
		Intent newIntent = new Intent(context, NotifyService.class);
		newIntent.putExtra( "pi_key", planItem.getPlanPIID() );
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// define pending intent with the same request key
		// as old saved at date time records
		PendingIntent pendingIntent = PendingIntent.getService(context, planItem.getPlanPIID(),
				newIntent, 0);

		// fetch desired time that string format was "HH:mm"
		String planTimeStr = planItem.getPlanTime();

		// create time formatter with HH:mm pattern
		SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
		Date planTime = new Date();

		try {
			planTime = dateFormat.parse(planTimeStr);
		} catch (ParseException e) {

			// nothing to output
		}

		// define calendar to future use in alarm manager
		Calendar calendar = Calendar.getInstance();
		// get hour and minute parse as date time item
		calendar.set(Calendar.HOUR_OF_DAY, planTime.getHours());
		calendar.set(Calendar.MINUTE, planTime.getMinutes());
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, 1);

		// If is sdk version less than 19 set alarm manager by classic way
		// Otherwise set alarm manager by new way
		if (Build.VERSION.SDK_INT < 19)
			alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
		else
			alarmManager.setExact(AlarmManager.RTC_WAKEUP,
					calendar.getTimeInMillis(), pendingIntent);
	}
}
