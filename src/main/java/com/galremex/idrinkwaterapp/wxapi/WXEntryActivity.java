/*
 * Completes a WeChat sign-in. The activity reads the SDK's auth response from its launch or new
 * intent, exchanges the code for an access token, fetches the user's profile, stores it, and
 * uploads it to the app's REST server. Each stage is an AsyncTask whose doInBackground starts the
 * next one. All tasks are inner classes, so they share results through the activity's m-prefixed
 * fields and objSaveData rather than through parameters. After a successful upload, the score and
 * consumption history are pulled into SaveData and the local consumption tables, while the avatar
 * is saved as a 128x128 JPEG.
 */
package com.galremex.idrinkwaterapp.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity {

    /**
     * Set from the token response and used only to build the user-info URL.
     */
    private String mAccessToken;
    /**
     * Set alongside mAccessToken and sent with it in the user-info query.
     */
    private String mOpenId;
    /**
     * Server-side user key: sent as unionid in the upload and score query, and as userid in the
     * consumption download.
     */
    private String mUnionId;
    /**
     * This field and the two after it come from the user-info response and are posted by
     * UploadUserInfoAsyncTask.
     */
    private String mNickName;
    private String mHeadImgUrl;
    /**
     * One-time auth code from the SDK response, used only in the token URL.
     */
    private String mCode;
    /**
     * Held as a string because getString turns a numeric JSON value into its text.
     */
    private String mSex;

    /**
     * Created in onCreate before handleIntent runs, so every task can read and write it;
     * onNewIntent reuses the same instance.
     */
    protected SaveData objSaveData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The login layout stays on screen while the network tasks run, until finish is called.
        setContentView(R.layout.activity_login_screen);

        Log.d("WXEntryActivity", "onCreate");

        // Must come before handleIntent, whose tasks save through objSaveData.
        objSaveData = new SaveData(this.getApplicationContext());
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A second auth response delivered to the running activity takes the same path, starting a
        // fresh exchange that overwrites the shared fields.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // The SDK response is rebuilt from the intent extras. Any errCode other than ERR_OK closes
        // the activity without a network call.
        SendAuth.Resp resp = new SendAuth.Resp(intent.getExtras());
        if (resp.errCode == SendAuth.Resp.ErrCode.ERR_OK) {
            mCode = resp.code;
            Log.d("WXEntryActivity", "Auth code received.");
            // The code is traded through the authorization_code grant; the JSON reply is expected
            // to carry access_token and openid.
            String req_url = getString(R.string.wechat_api_url) + "/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code="
                    + mCode + "&grant_type=authorization_code";
            new AccessTokenAsyncTask().execute(req_url);
        }
        else {
            finish();
        }
    }

    class AccessTokenAsyncTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... urls) {

            try {
                // Only the first URL passed to execute is used.
                String req_url = urls[0];

                HttpGet request = new HttpGet(req_url);

                HttpClient httpclient = new DefaultHttpClient();

                HttpResponse response = httpclient.execute(request);
                Log.d("WechatAsyncTask", "HTTP request sent for ACCESS_TOKEN.");

                // A non-200 status skips parsing and falls through to return false, which finishes
                // the activity.
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                    HttpEntity entity = response.getEntity();
                    String data = EntityUtils.toString(entity);
                    Log.d("WechatAsyncTask", "Access token response received.");
                    JSONObject jsono = new JSONObject(data);
                    if (jsono != null)
                    {
                        // getString throws JSONException when a key is missing, and that path also
                        // returns false. Once past these lines, both fields hold strings and the
                        // check below passes.
                        mAccessToken = jsono.getString("access_token");
                        mOpenId = jsono.getString("openid");
                    }

                    if ((mAccessToken != null) && (mOpenId != null))
                    {
                        // Get user info from wechat server.
                        String req_userinfo_url = getString(R.string.wechat_api_url) + "/sns/userinfo?access_token=" + mAccessToken +
                                "&openid=" + mOpenId;
                        // The token task returns true as soon as this task is queued, so its own
                        // result says nothing about whether the profile step succeeds.
                        new UserInfoAsyncTask().execute(req_userinfo_url);
                    }

                    return true;
                }

            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A refused token request ends the sign-in.
            if (!result) finish();
        }

        class UserInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(String... urls) {

                try {
                    String req_url = urls[0];

                    HttpGet request = new HttpGet(req_url);
                    request.addHeader("charset", HTTP.UTF_8);


                    HttpClient httpclient = new DefaultHttpClient();

                    HttpResponse response = httpclient.execute(request);
                    Log.d("UserInfoAsyncTask", "HTTP request sent for user info.");

                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

                        // The body is decoded as UTF-8 so that non-ASCII nicknames are kept
                        // intact.
                        String data = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);

                        Log.d("UserInfoAsyncTask", data);
                        JSONObject jsono = new JSONObject(data);
                        if (jsono != null)
                        {
                            // All four keys must be present. A missing one throws JSONException:
                            // nothing after it is saved, no upload starts, and the task returns
                            // false, so the delayed finish skips the login broadcast.
                            mUnionId = jsono.getString("unionid");
                            mHeadImgUrl = jsono.getString("headimgurl");
                            mNickName = jsono.getString("nickname");
                            mSex = jsono.getString("sex");


                            // Saved before the upload starts, so readers of these keys see the
                            // profile even if the upload later fails.
                            objSaveData.save("wechat_nickname", mNickName);
                            objSaveData.save("wechat_headimgurl", mHeadImgUrl);
                            objSaveData.save("wechat_unionid", mUnionId);
                            objSaveData.save("wechat_sex", mSex);

                            String upload_wechat_userlogin_url = getString(R.string.rest_url_wechat_userlogin);
                                // The upload reads mUnionId and the other fields assigned just
                                // above, so it must start after them.
                                new UploadUserInfoAsyncTask().execute(upload_wechat_userlogin_url);
                        }

                        // Reached only after getString has assigned mHeadImgUrl, so the avatar
                        // download is started whenever parsing succeeds.
                        if (mHeadImgUrl != null) {
                            new AvatarDownloadAsyncTask().execute(mHeadImgUrl);
                        }


                        return true;
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return false;
            }

            @Override
            protected void onPostExecute(final Boolean result) {

                // onPostExecute runs on the main thread, so this Handler and its delayed Runnable
                // are bound there.
                Handler handler = new Handler();
                // The activity stays up for 4000 ms after the profile step and then finishes,
                // whatever the result.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                        // Only a user whose info was read is signed in.
                        if (result) {
                            // The action string must match any receiver registered for it; it is
                            // sent only after a successful profile read.
                            getApplicationContext().sendBroadcast(new Intent("com.galremex.idrinkwaterapp.loginnotify"));
                            Toast.makeText(getApplicationContext(), getString(R.string.wechat_loggedin_msg), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, 4000);
            }

            class AvatarDownloadAsyncTask extends AsyncTask<String, Integer, String> {
                @Override
                protected String doInBackground(String... sUrl) {
                    try {
                        // The avatar always lands at files/wechat/wechat_avatar.jpg, so each login
                        // replaces the previous one.
                        String fileName = "wechat_avatar";
                        String fileExtension = ".jpg";
                        URL url = new URL(sUrl[0]);
                        HttpURLConnection c = (HttpURLConnection) url.openConnection();
                        c.setRequestMethod("GET");
                        c.setDoOutput(true);
                        c.connect();


                        // mkdirs creates the wechat folder on first use and leaves an existing one
                        // as it is.
                        String PATH = getApplicationContext().getFilesDir().getPath() + "/wechat/";
                        File file = new File(PATH);
                        file.mkdirs();
                        File outputFile = new File(file, fileName + fileExtension);
                        // Opening the stream truncates any earlier avatar file.
                        FileOutputStream fos = new FileOutputStream(outputFile);

                        // Pixels are read from a fresh connection on the same URL, decoded, and
                        // scaled with filtering to exactly 128x128, regardless of the source
                        // aspect ratio.
                        Bitmap bmp = Bitmap.createScaledBitmap(BitmapFactory.decodeStream(url.openConnection().getInputStream()), 128, 128, true);
                        // Quality 100 is the highest JPEG setting; the logged byte count is the
                        // in-memory bitmap size, not the file size.
                        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        Log.d("AvatarDownloadAsyncTask", "Head image size:" + bmp.getByteCount());
                        fos.flush();
                        fos.close();


                        Log.d("AvatarDownloadAsyncTask", "Head image downloaded.");

                    } catch (Exception e) {
                        // Network, file and decode failures are only logged; the task returns null
                        // either way and nothing waits on it.
                        e.printStackTrace();
                    }
                    return null;
                }
            }

            class GetConsumptionAsyncTask extends AsyncTask<String, Void, Boolean> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Boolean doInBackground(String... urls) {

                    try {
                        String req_url = urls[0];

                        // The server selects records by userid, which is given the union id.
                        HttpGet request = new HttpGet(req_url + "?userid=" + mUnionId);

                        request.addHeader("charset", HTTP.UTF_8);
                        HttpClient httpclient = new DefaultHttpClient();
                        // add header

                        String base64EncodedCredentials = Base64.encodeToString((getString(R.string.temp10) + ":" + getString(R.string.nono)).getBytes(), Base64.NO_WRAP);
                        request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                        // end of header
                        HttpResponse response = httpclient.execute(request);
                        Log.d("GetConsumptionAsyncTask", "HTTP request sent for downloading file.");



                        // The body is copied one byte at a time into download_records.txt in the
                        // files directory, replacing any earlier download, whatever the status
                        // code.
                        InputStream is = response.getEntity().getContent();
                        FileOutputStream fos = new FileOutputStream(new File(getApplication().getFilesDir(), "download_records.txt"));
                        int inByte;
                        while ((inByte = is.read()) != -1) fos.write(inByte);

                        is.close();
                        fos.close();

                        // The file is read back whole, and each line is then parsed as one record.
                        String resultStr = getStringFromFile("download_records.txt", getApplicationContext());
                        Log.d("Read file", resultStr);

                        // 随后，读取文件中的信息，save到消耗表中，重复的id忽略.

                        Scanner scanner = new Scanner(resultStr);
                        // Both tables are read once before the loop. Duplicate checks compare
                        // against these snapshots, not against rows added during this import.
                        TableConsumptionDetail objConsumptionDetail = new TableConsumptionDetail(getApplicationContext());
                        ArrayList<ConsumptionDetailItem> detailItemList = objConsumptionDetail.getAll();

                        TableConsumption objConsumption = new TableConsumption(getApplicationContext());
                        ArrayList<ConsumptionItem> itemList = objConsumption.getAll();

                        while (scanner.hasNextLine()) {
                            String line = scanner.nextLine();
                            if (line.startsWith("detail")) {
                                // A detail line reads detail___<timestamp amount>___<id>. For
                                // example, detail___t 250.9___17 yields dt t, amt 250.9 and id 17.
                                String[] tempStrs = line.split("___");

                                String id = tempStrs[2];

                                // The last space separates the timestamp from the amount.
                                int pos = tempStrs[1].lastIndexOf(" ");
                                String dt = tempStrs[1].substring(0, pos);
                                String amt = tempStrs[1].substring(pos + 1);

                                // The lookup map is rebuilt from the snapshot for every line,
                                // keyed by the string form of each stored consumption id.
                                HashMap<String, ConsumptionDetailItem> map = new HashMap<String, ConsumptionDetailItem>();
                                for (ConsumptionDetailItem item : detailItemList) {
                                    map.put(String.valueOf(item.getConsumptionId()), item);
                                }

                                // An id already in the table leaves the local row unchanged.
                                if (map.get(id) != null) {
                                    Log.d("Do nothing.", id);

                                }
                                else
                                {
                                    Log.d("Save detail item", id);
                                    Log.d("---------","item detail");
                                    Log.d("Parse id", id);
                                    Log.d("Parse dt", dt);
                                    Log.d("Parse amt", amt);
                                    // The int cast truncates the amount, so 250.9 is stored as
                                    // 250. A non-numeric id or amount throws and ends the import
                                    // with false, keeping rows already added.
                                    objConsumptionDetail.add(new ConsumptionDetailItem(Long.parseLong(id), dt, (int) Float.parseFloat(amt), 1));
                                }
                            }
                            else if (line.startsWith("days")) {
                                // A days line reads days___<x.y.z>___<amount>___<dataid>.
                                String[] tempStrs = line.split("___");
                                // Reorder the dot-separated date parts and strip leading zeros to build the item id.
                                String[] tempDateStrs = tempStrs[1].split("\\.");
                                // For a date field x.05.09 the id is 9/5/x. The regex strips
                                // leading zeros but keeps a single 0 when a part is all zeros, so
                                // 00 becomes 0.
                                String id = tempDateStrs[2].replaceFirst("^0+(?!$)", "") + "/" + tempDateStrs[1].replaceFirst("^0+(?!$)", "") + "/" + tempDateStrs[0];
                                // The dotted text is stored as the date, while the reordered form
                                // is the key used for duplicate checks.
                                String dt = tempStrs[1];
                                String amt = tempStrs[2];
                                String dataid = tempStrs[3];

                                HashMap<String, ConsumptionItem> map = new HashMap<String, ConsumptionItem>();
                                for (ConsumptionItem item : itemList) {
                                    // Keyed by the stored string id, which matches the reordered
                                    // form built above.
                                    map.put(item.getConsumptionId(), item);
                                }

                                if (map.get(id) != null) {
                                    Log.d("Do nothing.", id);

                                }
                                else
                                {
                                    Log.d("Save item", id);
                                    Log.d("---------","item");
                                    Log.d("Parse id", id);
                                    Log.d("Parse dt", dt);
                                    Log.d("Parse amt", amt);
                                    Log.d("Parse dataid", dataid);
                                    // The amount is truncated to int and dataid is parsed as a
                                    // long; either failing to parse ends the import.
                                    objConsumption.add(new ConsumptionItem(id, dt, (int) Float.parseFloat(amt), Long.parseLong(dataid), 1));
                                }

                            }
                        }

                        scanner.close();

                        return true;

                    }  catch (IOException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        // Other exceptions also return false, such as an index error from a line
                        // with too few ___ parts or no space in the detail field.
                        e.printStackTrace();
                    }

                    return false;
                }

                /**
                 * The result is not shown; the tables are the only output.
                 */
                @Override
                protected void onPostExecute(Boolean result) {
                }

                /**
                 * Appends a newline after each line, so non-empty text always ends in \n, and line
                 * separators come out as \n.
                 */
                public String convertStreamToString(InputStream is) throws Exception {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line).append("\n");
                    }
                    reader.close();
                    return sb.toString();
                }

                /**
                 * Resolves the name against the app's files directory; a missing file throws.
                 */
                public String getStringFromFile (String filename, Context context) throws Exception {
                    File fl = new File(context.getFilesDir(), filename);
                    FileInputStream fin = new FileInputStream(fl);
                    String ret = convertStreamToString(fin);
                    fin.close();
                    return ret;
                }

            }

            class GetScoreAsyncTask extends AsyncTask<String, Void, Boolean> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Boolean doInBackground(String... urls) {

                    try {
                        String req_url = urls[0];

                        // The score service takes the same union id, but under the parameter name
                        // unionid.
                        HttpGet request = new HttpGet(req_url + "?unionid=" + mUnionId);

                        request.addHeader("charset", HTTP.UTF_8);
                        HttpClient httpclient = new DefaultHttpClient();
                        // add header

                        String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        request.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                        // end of header
                        HttpResponse response = httpclient.execute(request);
                        Log.d("GetScoreAsyncTask", "HTTP request sent for getting score.");

                        // A non-200 status returns false and leaves the stored counts untouched.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            String data = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
                            Log.d("GetScoreAsyncTask", data);

                            JSONObject jsono = new JSONObject(data);

                            if (jsono != null)
                            {
                                // Both keys must be present and numeric. Both are read before
                                // either is saved, so a failure on one leaves both stored values
                                // unchanged.
                                int diamonds = jsono.getInt("diamond");
                                int stars = jsono.getInt("star");

                                // This login's upload has already sent the earlier values of these
                                // keys, because this task starts only after that upload succeeds.
                                objSaveData.save("diamond_number_key", diamonds);
                                objSaveData.save("star_number_key", stars);
                            }
                            return true;
                        }

                    }  catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                }
            }
            class UploadUserInfoAsyncTask extends AsyncTask<String, Void, Boolean> {

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();

                }

                @Override
                protected Boolean doInBackground(String... urls) {

                    try {
                        String req_url = urls[0];
                        ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                        // Fields come from the profile set by UserInfoAsyncTask, plus locally
                        // stored counts and device data.
                        nameValuePairs.add(new BasicNameValuePair("unionid", mUnionId));
                        nameValuePairs.add(new BasicNameValuePair("nickname", mNickName));
                        nameValuePairs.add(new BasicNameValuePair("headimgurl", mHeadImgUrl));
                        nameValuePairs.add(new BasicNameValuePair("sex", mSex));
                        // Sends the counts stored before this login's score fetch runs.
                        nameValuePairs.add(new BasicNameValuePair("diamond", String.valueOf(objSaveData.getInt("diamond_number_key"))));
                        nameValuePairs.add(new BasicNameValuePair("star", String.valueOf(objSaveData.getInt("star_number_key"))));
                        // The device model and OS release come from android.os.Build.
                        nameValuePairs.add(new BasicNameValuePair("device", Build.MODEL));
                        nameValuePairs.add(new BasicNameValuePair("os", Build.VERSION.RELEASE));
                        nameValuePairs.add(new BasicNameValuePair("platform", "android"));

                        HttpClient httpclient = new DefaultHttpClient();
                        HttpPost httppost = new HttpPost(req_url);

                        // Form fields are URL-encoded as UTF-8 so that nicknames with non-ASCII
                        // characters keep their bytes.
                        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

                        // add header

                        String credentials = getString(R.string.temp10) + ":" + getString(R.string.nono);
                        String base64EncodedCredentials = Base64.encodeToString(credentials.getBytes(), Base64.NO_WRAP);
                        // The same resource-built Basic credentials used by the download tasks.
                        httppost.addHeader("Authorization", "Basic " + base64EncodedCredentials);
                        // end of header
                        HttpResponse response = httpclient.execute(httppost);
                        Log.d("UploadUserInfoAsyncTask", "HTTP request sent for uploading user info.");

                        // Only a 200 starts the score and consumption downloads. A failed upload
                        // leaves SaveData and the tables as they were.
                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            new GetScoreAsyncTask().execute(getString(R.string.rest_url_getscore));
                            new GetConsumptionAsyncTask().execute(getString(R.string.rest_url_downloadallrecord));
                            return true;
                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    return false;
                }

                @Override
                protected void onPostExecute(Boolean result) {

                }
            }

        }
    }
}
