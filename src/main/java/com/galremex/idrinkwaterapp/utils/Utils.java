package com.galremex.idrinkwaterapp.utils;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;
import android.view.View;

import cn.sharesdk.onekeyshare.OnekeyShare;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.model.SportPlanItem;
import com.galremex.idrinkwaterapp.service.NotifyService;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Static helpers shared by the screens and services: dates and record ids, dialogs, alarms and
 * sharing.
 */
public class Utils {

    /** Handles a dialog's positive button. */
    public interface ClickListener {
        void onPositive(int which, View view);
    }

    /** Receives the text entered in an input dialog. */
    public interface InputCallback {
        void onInput(String value);
    }

    // ---- dates and record ids ----

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.US).format(date);
    }

    private static Date daysFromNow(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, days);
        return calendar.getTime();
    }

    /** Today as d/M/yyyy, unpadded: the key of a day's consumption row. */
    public static String getCurrentDate() {
        return format("d/M/yyyy", new Date());
    }

    public static String getYesterdayDate() {
        return format("d/M/yyyy", daysFromNow(-1));
    }

    public static String getCurrentDateTime() {
        return format("yyyy-MM-dd HH:mm:ss", new Date());
    }

    /** The yyyyMMddHHmmss number of a getCurrentDateTime() text. */
    public static long getDateTimeSerial(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(dateTime);
            return Long.parseLong(format("yyyyMMddHHmmss", date));
        } catch (ParseException e) {
            return 0;
        }
    }

    public static String getCurrentDateTimeSerial() {
        return format("yyyyMMddHHmmss", new Date());
    }

    public static long getTodayStartSerial() {
        return Long.parseLong(format("yyyyMMdd", new Date()) + "000000");
    }

    public static long getYesterdayEndSerial() {
        return Long.parseLong(format("yyyyMMdd", daysFromNow(-1)) + "235959");
    }

    /** The first yyyyMMddHHmmss of a d/M/yyyy day. */
    public static long getStartSerial(String date) {
        return Long.parseLong(daySerial(date) + "000000");
    }

    /** The last yyyyMMddHHmmss of a d/M/yyyy day. */
    public static long getEndSerial(String date) {
        return Long.parseLong(daySerial(date) + "235959");
    }

    private static String daySerial(String date) {
        try {
            return format("yyyyMMdd", new SimpleDateFormat("d/M/yyyy", Locale.US).parse(date));
        } catch (ParseException e) {
            return "0";
        }
    }

    /** The date and hour, the id of an hour's weight or fat row. */
    public static String getCurrentDateHour() {
        return format("d/M/yyyy HH", new Date());
    }

    /** yyyyMMddHH: its last two digits are the hour. */
    public static String getCurrentHourID() {
        return format("yyyyMMddHH", new Date());
    }

    /** year * 1000 + day of the year. */
    public static String getCurrentDayID() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR));
    }

    /** year * 100 + week of the year. */
    public static String getCurrentWeekID() {
        Calendar calendar = Calendar.getInstance();
        int week = calendar.get(Calendar.WEEK_OF_YEAR);
        int year = calendar.get(Calendar.YEAR);
        // The first week may start in December and the last one end in January.
        if (week == 1 && calendar.get(Calendar.MONTH) == Calendar.DECEMBER) {
            year++;
        } else if (week > 50 && calendar.get(Calendar.MONTH) == Calendar.JANUARY) {
            year--;
        }
        return String.valueOf(year * 100 + week);
    }

    /** year * 100 + month (1-12). */
    public static String getCurrentMonthID() {
        Calendar calendar = Calendar.getInstance();
        return String.valueOf(calendar.get(Calendar.YEAR) * 100 + calendar.get(Calendar.MONTH) + 1);
    }

    public static String getCurrentYearID() {
        return format("yyyy", new Date());
    }

    /** Two digits: 7 gives "07". */
    public static String getPadding(int value) {
        return value < 10 ? "0" + value : String.valueOf(value);
    }

    /** The folder for pictures to share, ending in a separator. */
    public static String getSDPath() {
        File dir = Environment.getExternalStorageDirectory();
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    /** Shares the text and the picture to the platform (e.g. WechatMoments.NAME). */
    public static void showShare(boolean silent, String platform, String text, String imagePath, Context context) {
        OnekeyShare share = new OnekeyShare();
        share.setSilent(silent);
        share.setPlatform(platform);
        share.setText(text);
        share.setImagePath(imagePath);
        share.show(context);
    }

    // ---- dialogs ----

    /** Shows and returns a spinner dialog with the message. */
    public static ProgressDialog showProgressDialog(Context context, int msg) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage(context.getString(msg));
        dialog.show();
        return dialog;
    }

    /** A dialog whose button, with the given text, calls the listener. */
    private static MaterialDialog.Builder buttonDialog(Activity context, String title, String msg, int btn,
                                                       final ClickListener callback) {
        return new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(title)
                .content(msg)
                .positiveText(btn)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        callback.onPositive(0, null);
                    }
                });
    }

    /** One button with the given text; it calls the listener. */
    private static void showButtonDialog(Activity context, String title, String msg, int btn,
                                         ClickListener callback) {
        buttonDialog(context, title, msg, btn, callback).build().show();
    }

    /** OK and Cancel; OK calls the listener. */
    public static void showConfirmDialog(Activity context, int title, int msg, View view,
                                         ClickListener callback) {
        buttonDialog(context, context.getString(title), context.getString(msg), android.R.string.ok, callback)
                .negativeText(android.R.string.cancel)
                .build()
                .show();
    }

    public static void showErrorDialog(Activity context, String msg) {
        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(R.string.alert_text)
                .content(msg)
                .positiveText(android.R.string.ok)
                .build()
                .show();
    }

    /** A one-line input; OK hands the text to the callback. */
    public static void showInputDialog(Activity context, int title, int hint, String prefill,
                                       final InputCallback callback) {
        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(title)
                .input(context.getString(hint), prefill, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        callback.onInput(input.toString());
                    }
                })
                .positiveText(android.R.string.ok)
                .negativeText(android.R.string.cancel)
                .build()
                .show();
    }

    // ---- settings ----

    /** The calculated daily target; the button calls the listener. */
    public static void showCalculatingResultDialog(Activity context, String result, int btn,
                                                   final ClickListener callback) {
        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(R.string.settings_result_title)
                .titleColorRes(R.color.idw_color)
                .content(result + " " + context.getString(R.string.volume_ml))
                .positiveText(btn)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        callback.onPositive(0, dialog.getView());
                    }
                })
                .build()
                .show();
    }

    /** The chosen objective's description; confirming hands back the chosen index. */
    public static void showObjectiveDescDialog(Activity context, int which, CharSequence title, String desc,
                                               ClickListener callback) {
        showDescDialog(context, which, title, desc, callback);
    }

    /** The chosen lifestyle's description; confirming hands back the chosen index. */
    public static void showLifestyleDescDialog(Activity context, int which, CharSequence title, String desc,
                                               ClickListener callback) {
        showDescDialog(context, which, title, desc, callback);
    }

    private static void showDescDialog(Activity context, final int which, CharSequence title, String desc,
                                       final ClickListener callback) {
        new MaterialDialog.Builder(context)
                .theme(ThemeUtils.getDialogTheme(context))
                .title(title)
                .titleColorRes(R.color.idw_color)
                .content(desc)
                .positiveText(R.string.btn_confirm)
                .negativeText(android.R.string.cancel)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        callback.onPositive(which, dialog.getView());
                    }
                })
                .build()
                .show();
    }

    /** Posts the profile (sex, age, height, weight, objective, lifestyle) under the device token. */
    public static void uploadNormalUserInfo(final Context context) {
        new HttpHandler() {
            @Override
            public HttpUriRequest getHttpRequestMethod() {
                SaveData objSaveData = new SaveData(context);
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("devicetoken", objSaveData.getString("device_devicetoken_key")));
                String[][] fields = {{"sex", "sex_index_key"}, {"age", "age_key"}, {"height", "height_new_key"},
                        {"weight", "weight_new_key"}, {"objective", "goal_index_key"}, {"lifestyle", "lifestyle_index_key"}};
                for (String[] field : fields) {
                    nameValuePairs.add(new BasicNameValuePair(field[0], String.valueOf(objSaveData.getInt(field[1]))));
                }
                HttpPost httppost = new HttpPost(context.getString(R.string.rest_url_normaluserinfo));
                try {
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return null;
                }
                String credentials = context.getString(R.string.temp10) + ":" + context.getString(R.string.nono);
                httppost.addHeader("Authorization", "Basic "
                        + Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP));
                return httppost;
            }

            @Override
            public void onResponse(String response) {
                UsefulData.Log("normaluserinfo: " + response);
            }
        }.execute();
    }


    // ---- reminders and services ----

    /** The next time the clock reads hour:min, today or tomorrow. */
    private static long nextTimeOfDay(int hour, int min) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, min);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTimeInMillis();
    }

    /** Arms the reminder with the PI at the next hour:min; NotifyService re-arms it each day. */
    public static void createNotification(Context context, int pi, int hour, int min) {
        Intent intent = new Intent(context,
                NotifyService.class);
        intent.putExtra("pi_key", pi);
        PendingIntent pendingIntent = PendingIntent.getService(context, pi, intent, 0);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, nextTimeOfDay(hour, min), pendingIntent);
    }

    /** Sends the action every day from the next hour:min on. */
    private static void dailyBroadcast(Context context, String action, int hour, int min) {
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(action), PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, nextTimeOfDay(hour, min),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }

    /** The new day's reset, every midnight. */
    public static void resetRemainingWater(Context context) {
        dailyBroadcast(context, "com.galremex.idrinkwaterapp.resetnotify", 0, 0);
    }

    /** The upload of the records up to yesterday, every day after the reset. */
    public static void uploadRecords(Context context) {
        dailyBroadcast(context, "com.galremex.idrinkwaterapp.uploadrecords", 0, 30);
    }

    // ---- sport ----

    /** The rating request: OK and Cancel; OK calls the listener. */
    public static void showRateDialog(Activity context, int title, int msg, View view,
                                      ClickListener callback) {
        showConfirmDialog(context, title, msg, view, callback);
    }

    /** The plan's reminder: NotifyService with SPORT_PLAN_ID, keyed by the plan id. */
    private static PendingIntent sportPendingIntent(Context context,
            SportPlanItem item) {
        Intent intent = new Intent(context,
                NotifyService.class);
        intent.putExtra("SPORT_PLAN_ID", item.getPlanID());
        return PendingIntent.getService(context, (int) item.getPlanID(), intent, 0);
    }

    /** Reminds of the plan 30 minutes before its next time. */
    public static void createSportNotification(Context context,
            SportPlanItem item) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setExact(AlarmManager.RTC_WAKEUP, item.getNextTime() - 30 * 60 * 1000L,
                sportPendingIntent(context, item));
    }

    public static void cancelSportNotification(Context context,
            SportPlanItem item) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(sportPendingIntent(context, item));
    }

    // ---- charts ----

    /** A d/M/yyyy day as "yyyy年M月d日"; null gives "" and other text comes back as it is. */
    public static String translateDateFormat(String date) {
        if (date == null)
            return "";
        try {
            return format("yyyy年M月d日", new SimpleDateFormat("d/M/yyyy", Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    // ---- health ----

    /** The name of the objective (goal_index_key order: keep healthy, keep fit, water treatment). */
    public static String getTargetName(int objectiveIndex, Context context) {
        return context.getResources().getStringArray(R.array.objectiveTitleArray)[objectiveIndex];
    }

    /** The server's survey type code of the objective, in the same order. */
    public static String getTargetCode(int objectiveIndex) {
        return new String[]{"health", "keepfit", "treatment"}[objectiveIndex];
    }

    // ---- purchase ----

    /** One button with the given text; it calls the listener. */
    public static void showUnlockDialog(Activity context, int title, int msg, int btn, View view,
                                        ClickListener callback) {
        showButtonDialog(context, context.getString(title), context.getString(msg), btn, callback);
    }

    // ---- sign-in and rank ----

    /** Asks WeChat to sign the user in; its answer arrives in wxapi.WXEntryActivity. */
    public static void loginWithWeixin(Activity activity) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, ConstantValue.WEIXIN_APP_ID);
        api.registerApp(ConstantValue.WEIXIN_APP_ID);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = activity.getPackageName();
        api.sendReq(req);
    }

    // ---- skincare ----

    /** The sign of a sex_index_key: 1 male, otherwise female (as the water tables read it). */
    public static String getGenderSymbol(int sex) {
        return sex == 1 ? "♂" : "♀";
    }

    /** "3" gives three stars. */
    public static String showStarsSymbol(String stars) {
        StringBuilder symbols = new StringBuilder();
        for (int i = 0; i < Integer.parseInt(stars); i++) {
            symbols.append("★");
        }
        return symbols.toString();
    }

    // ---- collected tips ----

    /** Drops the objects whose field equals the value from the JSON array stored under the key. */
    public static void JSONFileDelete(Context context, String prefKey, String field, String value) {
        SaveData saveData = new SaveData(context);
        try {
            JSONArray jsonArray = new JSONArray(saveData.getString(prefKey));
            for (int i = jsonArray.length() - 1; i >= 0; i--) {
                if (value.equals(jsonArray.getJSONObject(i).optString(field))) {
                    jsonArray.remove(i);
                }
            }
            saveData.save(prefKey, jsonArray.toString());
        } catch (JSONException e) {
            UsefulData.Log("JSONFileDelete: " + e.getMessage());
        }
    }

    // ---- home ----

    /** The first-use welcome: one button with the given text; it calls the listener. */
    public static void showWelcomeDialog(Activity context, int title, int msg, int btn, View view,
                                         ClickListener callback) {
        showButtonDialog(context, context.getString(title), context.getString(msg), btn, callback);
    }

    /** Tells of the weather's extra water; the button calls the listener. */
    public static void showWeatherAdjustDialog(Activity context, String title, String msg, int btn,
                                               ClickListener callback) {
        showButtonDialog(context, title, msg, btn, callback);
    }
}
