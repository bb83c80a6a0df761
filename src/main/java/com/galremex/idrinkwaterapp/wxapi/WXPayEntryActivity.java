/*
 * Handles WeChat's callback intents after a pay request. onCreate and onNewIntent hand each intent
 * to an IWXAPI built with the app id, and the SDK then calls onReq or onResp on this object. Each
 * callback finishes the activity, so it never stays on screen.
 */
package com.galremex.idrinkwaterapp.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.payment.wechatpay.Constants;
import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Receives WeChat's answer to a pay request. On success it saves rated_key and tells
 * CheckoutActivity; on any other answer it closes with nothing saved.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID);
        // If the SDK does not take the intent, no callback will follow, so the activity must close
        // here or it would stay open and empty.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept so that getIntent returns the latest callback rather than the intent the activity
        // was created with.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("WXPayEntryActivity", "Pay answer, errCode = " + resp.errCode);
        // Both checks are needed: a cancelled or failed payment, or a response to another command,
        // leaves rated_key unchanged.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            new SaveData(getApplicationContext()).save("rated_key", true);
            // Sent after the save, so a receiver that reads rated_key on this broadcast already
            // sees true.
            sendBroadcast(new Intent(ConstantValue.ACTION_PAYMENT_DONE_NOTIFY));
        }
        finish();
    }
}
