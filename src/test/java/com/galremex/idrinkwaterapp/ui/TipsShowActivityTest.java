/*
 * Opens the tip screen for book A over three stored tips and checks showing, deleting and sharing
 * them. setUp writes the collection and opens the activity before each test, so every test sees a
 * new list holding only A's tips, x and z. Deleting goes through a confirm dialog and is checked
 * against both the stored JSON and the list. Sharing is checked through the chooser intent and the
 * image file it points to.
 */
package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TipsShowActivityTest {

    private SaveData saveData;
    private TipsShowActivity activity;
    private SwipeListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
        // Tip y belongs to book B, so it must never appear in this list and must survive A's
        // deletes.
        saveData.save("key_collected_tips", "[{\"text\":\"x\",\"textid\":\"1\",\"bookname\":\"A\"},"
                + "{\"text\":\"y\",\"textid\":\"2\",\"bookname\":\"B\"},"
                + "{\"text\":\"z\",\"textid\":\"3\",\"bookname\":\"A\"}]");
        activity = TestSupport.open(new Intent(RuntimeEnvironment.getApplication(), TipsShowActivity.class)
                .putExtra("book_name", "A"));
        list = (SwipeListView) activity.findViewById(R.id.tips_list_view);
    }

    @Test
    public void showsTheBooksTips() {
        // The action bar title is the book_name extra.
        assertEquals("A", activity.getSupportActionBar().getTitle());
        assertEquals(Arrays.asList("x", "z"), TestSupport.texts(list));
    }

    @Test
    public void deleteAfterConfirmDropsOnlyThatTip() {
        // Row 0 is tip x. Deleting it needs the dialog's positive button and an idle before the
        // stored string is read.
        list.getChildAt(0).findViewById(R.id.img_delete).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();

        String stored = saveData.getString("key_collected_tips");
        // Only x leaves the stored JSON; y of another book and z stay.
        assertTrue(!stored.contains("\"x\"") && stored.contains("\"y\"") && stored.contains("\"z\""));
        assertEquals(Arrays.asList("z"), TestSupport.texts(list));
    }

    @Test
    public void shareSendsTheTipAndPictureThroughAChooser() {
        // Row 1 is tip z. Its share wraps an ACTION_SEND in a chooser.
        list.getChildAt(1).findViewById(R.id.img_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the tip in curly quotes followed by the share_link string.
        assertEquals("\u201cz\u201d" + activity.getString(R.string.share_link), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream URI must point to an image file that exists and is not empty.
        assertTrue(new File(image.getPath()).length() > 0);
    }
}
