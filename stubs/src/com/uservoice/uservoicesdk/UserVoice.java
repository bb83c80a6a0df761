// Stand-in for the UserVoice SDK (com.uservoice.uservoicesdk): init keeps the Config;
// launchUserVoice opens the configured support site in the browser (ACTION_VIEW).
package com.uservoice.uservoicesdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class UserVoice {

    private static Config config;

    public static void init(Config config, Context context) {
        UserVoice.config = config;
    }

    public static void launchUserVoice(Context context) {
        String site = config.getSite();
        if (!site.contains("://")) {
            site = "http://" + site;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
