/*
 * Creates a product order on the backend, then passes the signed prepay fields from its JSON reply
 * to the WeChat SDK to open payment. The constructor registers the app with WeChat. Each pay call
 * shows a cancellable spinner and posts the order form with Basic auth through HttpHandler; its
 * onResponse closes the spinner and builds a PayReq. The activity, saved data and API handle are
 * set once per manager and reused across pay calls.
 */
package com.galremex.idrinkwaterapp.utils.payment.wechatpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.util.Log;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.Utils;
import com.galremex.idrinkwaterapp.utils.network.HttpHandler;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Orders the product at the backend (gateway wechatpay) and hands the prepaid order to WeChat.
 * WeChat answers into wxapi.WXPayEntryActivity.
 */
public class WechatpayManager {

    private Activity activity;

    /**
     * Replaced by each pay call and dismissed by that call's response handler.
     */
    private ProgressDialog progressDialog;

    private SaveData objSaveData;

    /**
     * Created without an app id; registerApp in the constructor supplies Constants.APP_ID before
     * any sendReq.
     */
    private IWXAPI msgApi;

    public WechatpayManager(Activity _activity) {
        this.activity = _activity;

        objSaveData = new SaveData(this.activity);

        msgApi = WXAPIFactory.createWXAPI(activity, null);
        msgApi.registerApp(Constants.APP_ID);
    }

    public void pay(final String prodid, final String prodname, final String price) {
        // The user may cancel the spinner, but the request keeps running and its reply is still
        // sent on to WeChat.
        progressDialog = Utils.showProgressDialog(activity, R.string.progressbar_loading_msg);
        progressDialog.setCanceledOnTouchOutside(true);
        progressDialog.setCancelable(true);

        new HttpHandler() {

            @Override
            public HttpUriRequest getHttpRequestMethod() {

                String req_url = activity.getString(R.string.rest_url_create_product_order);

                HttpPost httpRequestMethod = null;
                List<NameValuePair> nameValuePairs;

                try {
                    nameValuePairs = new ArrayList<NameValuePair>();
                    nameValuePairs
                            .add(new BasicNameValuePair("username", objSaveData.getString("device_devicetoken_key")));
                    nameValuePairs
                            .add(new BasicNameValuePair("deviceid", objSaveData.getString("device_devicetoken_key")));
                    nameValuePairs.add(new BasicNameValuePair("prodid", prodid));
                    // The price text goes out unchanged as fee; no unit conversion or validation
                    // happens here.
                    nameValuePairs.add(new BasicNameValuePair("fee", price));
                    nameValuePairs.add(new BasicNameValuePair("platform", "android"));
                    nameValuePairs.add(new BasicNameValuePair("gateway", ConstantValue.PAYMENT_GW_WECHATPAY));

                    // WeChat Pay order parameters
                    nameValuePairs.add(new BasicNameValuePair("appid", Constants.APP_ID));
                    nameValuePairs.add(new BasicNameValuePair("partnerid", Constants.MCH_ID));
                    nameValuePairs.add(new BasicNameValuePair("body", prodname));

                    httpRequestMethod = new HttpPost(req_url);
                    // UTF-8 keeps non-ASCII product names intact in the form body.
                    httpRequestMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

                    // Uses the same two credential resources as the other server requests; NO_WRAP
                    // keeps the Base64 text on one header line.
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
            public void onResponse(String result) {

                Log.d("prepay", "Response received : " + result);
                // Closed before parsing so the spinner ends on failure and success alike.
                progressDialog.dismiss();

                // Null means AsyncHttpTask got no response or the request threw; the user then
                // sees only the spinner close.
                if (result != null) {
                    try {
                        // Each of partnerid, prepayid, noncestr, timestamp, package and sign must
                        // be present; a missing one throws JSONException, which is only printed,
                        // and no payment starts.
                        JSONObject json = new JSONObject(result);

                        PayReq req = new PayReq();
                        req.appId = Constants.APP_ID;
                        req.partnerId = json.getString("partnerid");
                        req.prepayId = json.getString("prepayid");
                        req.nonceStr = json.getString("noncestr");
                        req.timeStamp = json.getString("timestamp");
                        req.packageValue = json.getString("package");
                        req.sign = json.getString("sign");

                        msgApi.sendReq(req);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.execute();
    }
}
