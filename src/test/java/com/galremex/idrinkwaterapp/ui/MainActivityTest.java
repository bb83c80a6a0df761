package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static void pick(MainActivity main, int sectionId) {
        ListView drawer = (ListView) main.mNavigationDrawerFragment.getView();
        for (int i = 0; i < drawer.getCount(); i++) {
            if (drawer.getItemIdAtPosition(i) == sectionId) {
                drawer.performItemClick(null, i, sectionId);
            }
        }
        TestSupport.idle();
    }

    @Test
    public void supportRowOpensTheSupportSiteAndAboutRowShowsTheVersion() {
        TestSupport.start();
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

        pick(main, ConstantValue.ORDER_ID_SUPPORT);
        Intent site = shadowOf(main.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("http://feedback-site.example", site.getDataString());

        pick(main, ConstantValue.ORDER_ID_ABOUT);
        MaterialDialog about = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(about.getTitleView().getText().toString().endsWith("1.0"));
    }
}
