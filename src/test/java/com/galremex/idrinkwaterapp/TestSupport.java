package com.galremex.idrinkwaterapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** Shared by the tests: the backend stand-in, background work and the screens' texts. */
public final class TestSupport {

    private TestSupport() {
    }

    /**
     * Starts the backend stand-in once per JVM and runs the app's HTTP tasks in line. The weather
     * counts as just read, so the home screen reads it only in a test that removes
     * "weather_load_time_millis_key" (its bonus dialog comes a second later from its own thread).
     */
    public static void start() {
        try {
            // The stand-in is in the default package, which named packages can't import; it is
            // loaded outside Robolectric's sandboxes, so one server serves every test class.
            ClassLoader.getSystemClassLoader().loadClass("Backend").getMethod("ensureStarted").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A phone has its own ANDROID_ID, which the splash stores as the device token; Robolectric's has none.
        android.provider.Settings.Secure.putString(org.robolectric.RuntimeEnvironment.getApplication().getContentResolver(),
                android.provider.Settings.Secure.ANDROID_ID, Long.toHexString(new java.util.Random().nextLong()));
        new com.galremex.idrinkwaterapp.common.SaveData(org.robolectric.RuntimeEnvironment.getApplication())
                .save("weather_load_time_millis_key", System.currentTimeMillis());
    }

    /**
     * Moves the default zone twelve hours from UTC, to the side where twelve hours from now is
     * still today there but on another UTC day, and returns that time. The test puts the zone back.
     */
    public static long todayInAFarZone() {
        long now = System.currentTimeMillis();
        long day = 86400000L;
        boolean morning = now % day < day / 2;
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(morning ? "GMT+12:00" : "GMT-12:00"));
        return now + (morning ? -day / 2 : day / 2);
    }

    /** Runs what is queued on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main thread until the condition holds, for up to the time. */
    public static void idleUntil(java.util.function.BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    /** Waits up to the time for the activity to start another one, running the main thread. */
    public static Intent awaitNextActivity(Activity activity, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** Builds and shows the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** The texts of the visible text views under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
