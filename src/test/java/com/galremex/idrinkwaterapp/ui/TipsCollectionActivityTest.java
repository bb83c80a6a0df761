/*
 * Checks the collected-tips book list: reaching it from the last drawer row, grouping stored tips
 * by book, and opening a book's tip screen. The tips come as a JSON string in shared settings,
 * written before any activity is built. A second test covers an empty collection.
 */
package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TipsCollectionActivityTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
    }

    @Test
    public void drawerRowListsBooksOfStoredTipsAndOpensABook() throws Exception {
        // Four entries, of which the first and third are the same tip. Book A therefore has two
        // distinct tips and book B has one.
        saveData.save("key_collected_tips", "[{\"text\":\"x\",\"textid\":\"1\",\"bookname\":\"A\"},"
                + "{\"text\":\"y\",\"textid\":\"2\",\"bookname\":\"B\"},"
                + "{\"text\":\"x\",\"textid\":\"1\",\"bookname\":\"A\"},"
                + "{\"text\":\"z\",\"textid\":\"3\",\"bookname\":\"A\"}]");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.mNavigationDrawerFragment.getView();
        // The tips collection is reached through the last row of the navigation drawer.
        int last = drawer.getCount() - 1;
        drawer.performItemClick(null, last, drawer.getItemIdAtPosition(last));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TipsCollectionActivity.class.getName(), next.getComponent().getClassName());

        TipsCollectionActivity books = TestSupport.open(next);
        ListView list = (ListView) books.findViewById(R.id.booksLV);
        // Each row shows a book name followed by its tip count. The duplicate entry is counted
        // once, which gives A 2 rather than 3.
        assertEquals(Arrays.asList("A", "2", "B", "1"), TestSupport.texts(list));
        // Child 1 is the second row, book B, so its name is passed to the tip screen under
        // book_name.
        list.getChildAt(1).performClick();
        Intent show = shadowOf(books).getNextStartedActivity();
        assertEquals(TipsShowActivity.class.getName(), show.getComponent().getClassName());
        assertEquals("B", show.getStringExtra("book_name"));
    }

    @Test
    public void emptyCollectionListsNoBooks() throws Exception {
        // An empty JSON array must give an empty list.
        saveData.save("key_collected_tips", "[]");
        TipsCollectionActivity books = TestSupport.open(
                new Intent(RuntimeEnvironment.getApplication(), TipsCollectionActivity.class));
        assertEquals(0, ((ListView) books.findViewById(R.id.booksLV)).getCount());
    }
}
