// Stand-in for ShareSDK's OnekeyShare (cn.sharesdk.onekeyshare): hands the text and the image
// to Android's ACTION_SEND. A silent share goes straight to the app the system resolves;
// otherwise (or when none resolves) the chooser, titled with the platform name, asks.
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class OnekeyShare {

    private String platform;
    private String text;
    private String imagePath;
    private boolean silent;

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setSilent(boolean silent) {
        this.silent = silent;
    }

    public void show(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_TEXT, text);
        if (imagePath != null && new File(imagePath).exists()) {
            send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
            send.setType("image/*");
        } else {
            send.setType("text/plain");
        }
        Intent intent = (silent && send.resolveActivity(context.getPackageManager()) != null)
                ? send : Intent.createChooser(send, platform);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
