package com.galremex.idrinkwaterapp;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as a launcher would: the backend stand-in, then the manifest's launcher activity;
 * lets the splash pass and prints each screen reached with its visible texts. On a screen that
 * opens nothing by itself, its first button is pressed.
 * Run: mvn -q test -Dtest=LaunchApp
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        TestSupport.start();
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The home screen reads the weather as the app does.
        new com.galremex.idrinkwaterapp.common.SaveData(context).remove("weather_load_time_millis_key");
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        for (int screen = 0; intent != null && screen < 5; screen++) {
            Activity activity = TestSupport.open(intent);
            System.out.println("== " + activity.getClass().getSimpleName() + " ==");
            for (String text : TestSupport.texts(activity.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
            intent = TestSupport.awaitNextActivity(activity, 4000);
            android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("  [dialog] " + TestSupport.texts(dialog.getWindow().getDecorView()));
            }
            if (intent == null) {
                Button button = firstButton(activity.getWindow().getDecorView());
                if (button != null) {
                    System.out.println("  [press " + button.getText() + "]");
                    button.performClick();
                    intent = TestSupport.awaitNextActivity(activity, 1000);
                }
            }
        }
    }

    private static Button firstButton(android.view.View view) {
        if (view instanceof Button) {
            return (Button) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                Button found = firstButton(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
