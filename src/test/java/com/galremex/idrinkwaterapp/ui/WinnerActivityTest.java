/*
 * Tests the daily-goal screen, which asks for a mood answer once per day. setUp runs the splash
 * screen first and stores a drunk total of 2100 ml. Answering saves today's date and posts a
 * survey that later shows up in the home screen's completed-day counts. Until that answer is
 * given, back is refused; on a visit later the same day the screen shows the total and lets back
 * through.
 */
package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WinnerActivityTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(SplashScreenActivity.class).setup();   // stores the device token
        TestSupport.idle();
        // This 2100 ml value is what the same-day visit shows as its total.
        saveData.save(ConstantValue.KEY_DRINKED, 2100);
    }

    /**
     * Builds the activity and idles so work posted during its start has run before a test reads
     * its views.
     */
    private WinnerActivity open() {
        WinnerActivity winner = Robolectric.buildActivity(WinnerActivity.class).setup().get();
        TestSupport.idle();
        return winner;
    }

    @Test
    public void answerPostsTheObjectivesSurveyAndSavesTheDay() {
        // Goal index 1 makes the message start with the fitness goal text that is asserted next.
        saveData.save("goal_index_key", 1);
        WinnerActivity winner = open();
        assertEquals("健身塑形" + winner.getString(R.string.msg_winner),
                ((TextView) winner.findViewById(R.id.msgWinner)).getText().toString());

        winner.findViewById(R.id.emot_good).performClick();
        TestSupport.idle();
        assertTrue(winner.isFinishing());
        // Answering closes the screen and stores today's date, which makes a second visit the same
        // day take the other branch.
        assertEquals(Utils.getCurrentDate(), saveData.getString("winner_answer_date_key"));

        // The server counts today as a keep-fit survey day of this device.
        saveData.save("rated_key", true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onNavigationDrawerItemSelected(ConstantValue.ORDER_ID_HEALTH);
        TestSupport.idle();
        // Fitness days count 1 and health days count 0, matching goal index 1.
        assertEquals("1", ((TextView) main.findViewById(R.id.total_fitness_complete_days)).getText().toString());
        assertEquals("0", ((TextView) main.findViewById(R.id.total_health_complete_days)).getText().toString());
    }

    @Test
    public void backIsRefusedUntilAnswered() {
        WinnerActivity winner = open();
        // Back before any answer keeps the activity open and shows a toast.
        winner.onBackPressed();
        assertFalse(winner.isFinishing());
        assertEquals(winner.getString(R.string.answer_winner_msg), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void secondVisitTheSameDayShowsTheTotalAndLetsBack() {
        // A date equal to today stands in for an answer already given, so no new answer is asked
        // for.
        saveData.save("winner_answer_date_key", Utils.getCurrentDate());
        WinnerActivity winner = open();
        assertEquals(winner.getString(R.string.msg_winner_2),
                ((TextView) winner.findViewById(R.id.msgWinner)).getText().toString());
        assertEquals("2100 ml", ((TextView) winner.findViewById(R.id.totalConsumeWater)).getText().toString());
        // The mood choices are hidden, and back now closes the screen.
        assertEquals(View.GONE, winner.findViewById(R.id.emot_excellent).getVisibility());
        winner.onBackPressed();
        assertTrue(winner.isFinishing());
    }
}
