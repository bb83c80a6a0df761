package com.galremex.idrinkwaterapp.common;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Logging under the app's tag and short messages to the user.
 */
public class UsefulData {

	private Context context;

	public UsefulData(Context context) {
		this.context = context;
	}

	public static void Log(String msg) {
		if (ConstantValue.SHOW_LOG) {
			Log.d(ConstantValue.LOG_TAG, String.valueOf(msg));
		}
	}

	public void showMsgOnUI(String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
