/*
 * Blinks the whole screen white a chosen number of times. It shows a full-screen toast whose only
 * content is a white layout animated by two alpha animations. flash shows the toast, stores the
 * blink count and starts fadein. When fadein ends, it starts fadeout, and when fadeout ends, it
 * either calls flash with one less or cancels the toast. The animation listeners share count,
 * which links the blinks. Each blink lasts about 300 ms: a 50 ms offset, a 50 ms fade in and a 200
 * ms fade out.
 */
package com.galremex.idrinkwaterapp.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.RelativeLayout;
import android.widget.Toast;

/**
 * Convenience class to supply the screen flash animation.
 */
public class Flasher {

    private static final int DURATION_OFFSET  =  50;
    private static final int DURATION_FADEIN  =  50;
    private static final int DURATION_FADEOUT = 200;

    private RelativeLayout view;
    private RelativeLayout flash;
    private Toast          toast;
    /**
     * Blinks left, counting the current one. For example, flash(3) leads to flash(2) and then
     * flash(1), and when count is 1 the toast is cancelled.
     */
    private int            count;

    private Animation fadein = new AlphaAnimation(0, 1);
    {
        fadein.setStartOffset(DURATION_OFFSET);
        fadein.setDuration   (DURATION_FADEIN);
        fadein.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Starting fadeout as soon as fadein ends makes each blink one continuous rise and
                // fall of brightness.
                flash.startAnimation(fadeout);
            }
        });
    }

    private Animation fadeout = new AlphaAnimation(1, 0);
    {
        fadeout.setDuration(DURATION_FADEOUT);
        fadeout.setAnimationListener(new AnimationListener() {
            public void onAnimationStart(Animation animation) {}
            public void onAnimationRepeat(Animation animation) {}
            public void onAnimationEnd(Animation animation) {
                // Any count of 1 or less, including 0 or a negative number, still gives the one
                // blink already started and then hides the toast.
                if (count > 1) flash(count - 1);
                else cancel();
            }
        });
    }

    public Flasher(Context context) {
        // Create the flasher view
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                                                   ViewGroup.LayoutParams.MATCH_PARENT);

        flash = new RelativeLayout(context);
        flash.setLayoutParams(params);
        flash.setBackgroundColor(0xFFFFFFFF);
        flash.setVisibility(View.INVISIBLE);

        // Create the toast container
        view = new RelativeLayout(context);
        view.setLayoutParams(params);
        view.addView(flash);

        // Create the toast object
        toast = new Toast(context);
        toast.setView(view);
        // Both fill flags stretch the toast across the screen, so the white layout covers all of
        // it.
        toast.setGravity((Gravity.FILL_VERTICAL | Gravity.FILL_HORIZONTAL), 0, 0);
    }


    /**
     * Calling this while a sequence is running resets count and restarts fadein on the same view.
     */
    public final void flash(int count) {
        toast.show();
        this.count = count;
        flash.startAnimation(fadein);
    }


    public final void cancel() {
        toast.cancel();
    }
}
