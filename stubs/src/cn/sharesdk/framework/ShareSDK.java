// Stand-in for ShareSDK (cn.sharesdk.framework): the SDK is not served by any registry.
// It keeps the context and the network timeouts the app sets; sharing itself is done by
// cn.sharesdk.onekeyshare.OnekeyShare through Android's ACTION_SEND chooser.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    private static Context context;
    private static int connTimeout;
    private static int readTimeout;

    public static void initSDK(Context ctx) {
        context = ctx.getApplicationContext();
    }

    public static void setConnTimeout(int timeout) {
        connTimeout = timeout;
    }

    public static void setReadTimeout(int timeout) {
        readTimeout = timeout;
    }
}
