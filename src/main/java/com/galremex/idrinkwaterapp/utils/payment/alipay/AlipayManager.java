/*
 * Runs an Alipay payment for an activity: pay() shows a progress dialog, posts an order form to
 * the app's server through an HttpHandler, and reads back a signed order string. It appends the
 * URL-encoded signature and sign type, then calls the Alipay SDK's PayTask.pay on a new thread.
 * That thread posts the result as a message to mHandler. On status 9000, mHandler stores rated_key
 * in SaveData and shows an unlock dialog that finishes the activity. The activity, the progress
 * dialog, SaveData and mHandler are shared by all these steps.
 */
package com.galremex.idrinkwaterapp.utils.payment.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AlipayManager {


    // 合作商户ID。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
    public static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
    // 商户收款账号。用签约支付宝账号登录ms.alipay.com后，在账户信息页面获取。
    public static final String SELLER = "seller@merchant.example";

    // 默认的支付宝公钥
    public static final String RSA_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCnxj/9qwVfgoUh/y2W89L6BkRAFljhNhgPdyPuBV64bfQNN1PjbCzkIM6qRdKBoLPXmKKMiFYnkd6rAoprih3/PrQEB/VsW8OoM8fxn67UDYuyBTqA23MML9q1+ilIZwBC2AQ2UBVOrFXfFl75p6/B5KsiNG9zpgmLCUYuLkxpLQIDAQAB";

    /**
     * Message code for the PayTask result string posted from pay()'s worker thread; handleMessage
     * switches on it.
     */
    private static final int SDK_PAY_FLAG = 1;

    /**
     * Message code for the Boolean account-exists result posted from check().
     */
    private static final int SDK_CHECK_FLAG = 2;

    private Activity activity;

    private ProgressDialog progressDialog;

    /**
     * Persistent store that supplies the device token sent with each order and receives rated_key
     * after a successful payment.
     */
    private SaveData objSaveData;

    /**
     * Must be called on a thread with a Looper, normally the UI thread, because the mHandler field
     * initializer runs during construction and binds the no-argument Handler to that thread's
     * looper.
     */
    public AlipayManager(Activity _activity) {
        this.activity = _activity;

        objSaveData = new SaveData(this.activity);
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {

                    // msg.obj is the raw string returned by PayTask.pay; PayResult's getters
                    // supply the result text and the status code from it.
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
                    String resultInfo = payResult.getResult();

                    Log.d("Payment " + "resultInfo" + ".", resultInfo);

                    String resultStatus = payResult.getResultStatus();
                    Log.d("Payment " + "resultStatus" + ".", resultStatus);

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {

                        Log.d("Payment " + "handler", "支付成功");

                        // Setting rated_key to true is the only state change on success; status
                        // 8000 and every other status only log.
                        objSaveData.save("rated_key", true);

                        // Only the positive button gets a handler here, and confirming it finishes
                        // the activity.
                        Utils.showUnlockDialog(activity, R.string.unlock_title, R.string.feature_unlocked_msg, R.string.btn_confirm, null ,new Utils.ClickListener() {

                            @Override
                            public void onPositive(int which, View view) {
                                activity.finish();
                            }
                        });

                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            Log.d("Payment " + "handler", "支付结果确认中");

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Log.d("Payment " + "handler", "支付失败");
                        }
                    }
                    break;
                }

            }

        }

    };


    /**
     * subject goes to the server both as prodid and as the Alipay subject, and price both as fee
     * and total_fee. The progress dialog opened here is dismissed only in onResponse, though the
     * user can also cancel it by touch or back.
     */
    public void pay(final String subject, final String body, final String price) {
        progressDialog = Utils.showProgressDialog(activity, R.string.progressbar_loading_msg);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);

        new HttpHandler() {

            @Override
            public HttpUriRequest getHttpRequestMethod() {

                String req_url = activity.getString(R.string.rest_url_create_product_order);

                // Stays null if building the UTF-8 form entity throws, and then null is returned
                // from getHttpRequestMethod.
                HttpPost httpRequestMethod = null;
                List<NameValuePair> nameValuePairs;
                UrlEncodedFormEntity httpEntity;

                try {

                    nameValuePairs = new ArrayList<NameValuePair>();
                    // The same stored device token is sent as both username and deviceid.
                    nameValuePairs
                            .add(new BasicNameValuePair("username", objSaveData.getString("device_devicetoken_key")));
                    nameValuePairs
                            .add(new BasicNameValuePair("deviceid", objSaveData.getString("device_devicetoken_key")));
                    nameValuePairs.add(new BasicNameValuePair("prodid", subject));
                    nameValuePairs.add(new BasicNameValuePair("fee", price));
                    nameValuePairs.add(new BasicNameValuePair("platform", "android"));
                    nameValuePairs.add(new BasicNameValuePair("gateway", "alipay"));


                    // Alipay order parameters
                    nameValuePairs.add(new BasicNameValuePair("partner", "\"" + PARTNER + "\""));
                    nameValuePairs.add(new BasicNameValuePair("seller_id", "\"" + SELLER + "\""));
                    nameValuePairs.add(new BasicNameValuePair("subject", "\"" + subject + "\""));
                    nameValuePairs.add(new BasicNameValuePair("body", "\"" + body + "\""));
                    nameValuePairs.add(new BasicNameValuePair("total_fee", "\"" + price + "\""));
                    nameValuePairs.add(new BasicNameValuePair("notify_url", "\""
                            + activity.getString(R.string.web_url_alipay_notify) + "\""));
                    nameValuePairs.add(new BasicNameValuePair("service", "\"mobile.securitypay.pay\""));
                    nameValuePairs.add(new BasicNameValuePair("payment_type", "\"1\""));
                    nameValuePairs.add(new BasicNameValuePair("_input_charset", "\"utf-8\""));

                    // it_b_pay asks for a 30 minute payment timeout; return_url reuses the same
                    // notify URL resource.
                    nameValuePairs.add(new BasicNameValuePair("it_b_pay", "\"30m\""));
                    nameValuePairs.add(new BasicNameValuePair("return_url", "\""
                            + activity.getString(R.string.web_url_alipay_notify) + "\""));


                    // Encodes the pairs as a UTF-8 form body; this constructor is what can throw
                    // UnsupportedEncodingException.
                    httpEntity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

                    httpRequestMethod = new HttpPost(req_url);
                    httpRequestMethod.setEntity(httpEntity);

                    // HTTP Basic credentials are two string resources joined by a colon, then
                    // Base64-encoded with NO_WRAP so the header value stays on one line.
                    String authorization = activity.getString(R.string.temp10) + ":"
                            + activity.getString(R.string.nono);
                    String add_base64Credentials = android.util.Base64.encodeToString(authorization.getBytes(),
                            android.util.Base64.NO_WRAP);
                    httpRequestMethod.addHeader("Authorization", "Basic " + add_base64Credentials);

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                return httpRequestMethod;
            }

            @Override
            public void onResponse(final String result) {

                Log.d("sign", "Response received : " + result);
                // Dismissed before any checks, so the dialog closes even when the response is null
                // or its JSON cannot be read.
                progressDialog.dismiss();

                // A null response ends here without starting a payment or telling the user.
                if (result != null) {
                    try {
                        // The server must return JSON with string fields signed and orderinfo; if
                        // either is missing, the JSONException is only printed and no payment
                        // starts.
                        JSONObject json = new JSONObject(result);


                        String sign = json.getString("signed");
                        final String orderinfo = json.getString("orderinfo");


                        Log.d("sign", sign);
                        Log.d("orderinfo", orderinfo);


                        // url encode
                        try {
                            // If URL encoding fails, the raw signature is used unchanged in the
                            // pay string.
                            sign = URLEncoder.encode(sign, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // E.g. orderinfo a="1" and signature s+/= become
                        // a="1"&sign="s%2B%2F%3D"&sign_type="RSA".
                        String payInfo = orderinfo + "&sign=\"" + sign + "\"&" + getSignType();


                        // PayTask.pay is called off the calling thread, and its result string
                        // returns through mHandler with code SDK_PAY_FLAG.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                // 构造PayTask 对象
                                PayTask alipay = new PayTask(activity);
                                // 调用支付接口，获取支付结果
                                String result = alipay.pay(payInfo);

                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };

                        Thread payThread = new Thread(payRunnable);

                        payThread.start();

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

            }
        }.execute();
    }


    /**
     * Checks on a background thread whether an Alipay account exists on the device.
     */
    public void check() {
        // Runs checkAccountIfExist on a new thread and posts its Boolean result to mHandler with
        // code SDK_CHECK_FLAG.
        Runnable checkRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask payTask = new PayTask(activity);
                // 调用查询接口，获取查询结果
                boolean isExist = payTask.checkAccountIfExist();

                Message msg = new Message();
                msg.what = SDK_CHECK_FLAG;
                msg.obj = isExist;
                mHandler.sendMessage(msg);
            }
        };

        Thread checkThread = new Thread(checkRunnable);
        checkThread.start();

    }


    /**
     * get the sdk version. 获取SDK版本号
     *
     */
    public void getSDKVersion() {
        // Runs on the calling thread and shows a Toast, so it should be called from the UI thread.
        PayTask payTask = new PayTask(activity);
        String version = payTask.getVersion();
        Toast.makeText(activity, version, Toast.LENGTH_SHORT).show();
    }


    /**
     * get the signType. 获取签名方式
     */
    public String getSignType() {
        // Appended as the last parameter of the pay string built in onResponse, in the same quoted
        // form as the other values.
        return "sign_type=\"RSA\"";
    }


}
