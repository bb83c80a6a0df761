// Stand-in for the old WeChat SDK (com.tencent.mm.sdk.openapi): makes the IWXAPI stand-in.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApiImpl(context, appId);
    }
}
