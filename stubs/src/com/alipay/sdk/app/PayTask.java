// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): billing stand-in with no way
// to pay. pay() always answers unpaid (resultStatus 6001, user cancelled) and no Alipay
// account is ever found on the device.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }

    public boolean checkAccountIfExist() {
        return false;
    }

    public String getVersion() {
        return "stand-in 1.0";
    }
}
