// Stand-in for Umeng analytics' MobclickAgent (com.umeng.analytics): an analytics stand-in.
// It sends nothing anywhere, so each call is a plain no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void updateOnlineConfig(Context context) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
