/*
 * Robolectric tests for the shop screen GlamMainActivity. They cover reaching it from the main
 * drawer, the first visit fetching the catalogue and caching it in SaveData with today's date, and
 * a same-day cache being reused. They also cover the card-to-detail-to-buy path, pager page
 * recycling, the about dialog, and an answer that arrives after the shop is destroyed being
 * dropped. The shop fills the static PublicData lists, which the assertions read directly. Each
 * test relies on TestSupport.start having made the app's AsyncTasks run inline, so results land
 * when the main looper is idled.
 */
package com.galremex.idrinkwaterapp.glam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.glam.utils.PublicData;
import com.galremex.idrinkwaterapp.ui.MainActivity;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GlamMainActivityTest {

    private SaveData saveData;

    @Before
    public void setUp() {
        TestSupport.start();
        saveData = new SaveData(RuntimeEnvironment.getApplication());
    }

    /**
     * setup() drives create, start and resume. The idle then runs whatever is queued on the main
     * thread, so callers see the catalogue already applied.
     */
    private GlamMainActivity openShop() {
        GlamMainActivity shop = Robolectric.buildActivity(GlamMainActivity.class).setup().get();
        TestSupport.idle();
        return shop;
    }

    @Test
    public void drawerRowOpensShopWhichFetchesAndSavesTheCatalogue() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView drawer = (ListView) main.mNavigationDrawerFragment.getView();
        // Position 2 is the shop row. The click only records the start intent, so the shop itself
        // is built afterwards by openShop.
        drawer.performItemClick(null, 2, drawer.getAdapter().getItemId(2));
        assertEquals(GlamMainActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        GlamMainActivity shop = openShop();
        assertEquals(Utils.getCurrentDate(), saveData.getString("get_shop_center_date_key"));
        JSONObject catalogue = new JSONObject(saveData.getString("shop_center_result_key"));
        assertEquals(3, ((ViewPager) shop.findViewById(R.id.pager)).getAdapter().getCount());
        // The container list is expected to hold eight entries whatever the fetch returns, while
        // the water and cup lists must match the saved JSON arrays in length.
        assertEquals(8, PublicData.refContainerItemList.size());
        assertEquals(catalogue.getJSONArray("water").length(), PublicData.waterItemList.size());
        assertEquals(catalogue.getJSONArray("cup").length(), PublicData.cupItemList.size());
    }

    @Test
    public void catalogueSavedTodayIsReusedWithoutARequest() throws Exception {
        String item = "{\"itemname\":\"Test cup\",\"itemprice\":\"9\",\"itemhilight\":\"h\",\"itemsubtitle\":\"s\","
                + "\"itempicurl_s\":\"http://127.0.0.1:8765/img/a.png\",\"itempicurl_l\":\"http://127.0.0.1:8765/img/a.png\","
                + "\"itemdesc1\":\"d1\",\"itemdesc2\":\"d2\",\"itemdesc3\":\"d3\",\"itembuyurl\":\"http://127.0.0.1:8765/buy/x\"}";
        // One cup and no water, dated today. Had the shop fetched instead, the lists would hold
        // the server's catalogue, not this single test cup.
        saveData.save("shop_center_result_key", "{\"cup\":[" + item + "],\"water\":[]}");
        saveData.save("get_shop_center_date_key", Utils.getCurrentDate());
        openShop();
        assertEquals(1, PublicData.cupItemList.size());
        assertEquals("Test cup", PublicData.cupItemList.get(0).getItemname());
        assertEquals(0, PublicData.waterItemList.size());
    }

    @Test
    public void cardOpensProductDetailWhoseBuyOpensTheProductPage() throws Exception {
        GlamMainActivity shop = openShop();
        ViewPager pager = (ViewPager) shop.findViewById(R.id.pager);
        // Selecting the last page makes the pager create the cups page before its children are
        // read.
        pager.setCurrentItem(2);
        TestSupport.idle();
        // Pages are added in the order they are made, so the cups page comes last.
        java.util.List<RecyclerView> pages = pages(pager);
        RecyclerView cups = pages.get(pages.size() - 1);
        // A holder of view type 0 is created directly rather than taken from the laid-out list;
        // the test expects its cart button to open the first cup's detail.
        RecyclerView.ViewHolder holder = cups.getAdapter().createViewHolder(cups, 0);
        holder.itemView.findViewById(R.id.fab_cart).performClick();
        Intent detail = shadowOf(shop).getNextStartedActivity();
        assertEquals(PublicData.cupItemList.get(0).getItemname(), detail.getStringExtra("itemname"));

        ProductDetailActivity product = TestSupport.open(detail);
        assertTrue(TestSupport.texts(product.findViewById(android.R.id.content))
                .contains(PublicData.cupItemList.get(0).getItemprice()));
        product.findViewById(R.id.detail_buy).performClick();
        Intent buy = shadowOf(product).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals(PublicData.cupItemList.get(0).getItembuyurl(), buy.getDataString());
    }

    @Test
    public void pagesLeftBehindAreRemovedFromThePager() {
        ViewPager pager = (ViewPager) openShop().findViewById(R.id.pager);
        // Without smooth scrolling each move applies at once. Going to page 2 and back to 0 must
        // leave only pages 0 and 1 attached.
        pager.setCurrentItem(2, false);
        pager.setCurrentItem(0, false);
        assertEquals(2, pages(pager).size());   // the first page and its neighbour
    }

    @Test
    public void answerAfterTheShopIsLeftIsIgnored() {
        // No idle follows the resume, so the catalogue answer is still queued when the dialog is
        // cancelled and the activity destroyed. The later idle lets that answer run after the shop
        // is gone.
        org.robolectric.android.controller.ActivityController<GlamMainActivity> controller =
                Robolectric.buildActivity(GlamMainActivity.class).create().start().resume();   // the answer not yet run
        ShadowDialog.getLatestDialog().cancel();
        controller.pause().stop().destroy();
        TestSupport.idle();
        assertTrue(saveData.getString("shop_center_result_key").isEmpty());
    }

    /** The pager's page views, in the order they were added. */
    private static java.util.List<RecyclerView> pages(ViewPager pager) {
        // Only RecyclerView children are counted, in child order, which the cups lookup uses to
        // take the last one as the cups page.
        java.util.List<RecyclerView> pages = new java.util.ArrayList<>();
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof RecyclerView) {
                pages.add((RecyclerView) pager.getChildAt(i));
            }
        }
        return pages;
    }

    @Test
    public void aboutShowsTheVersion() {
        GlamMainActivity shop = openShop();
        // Calls the menu handler directly with a menu item carrying the about id, as a tap on that
        // entry would.
        shop.onOptionsItemSelected(new RoboMenuItem(R.id.action_about));
        com.afollestad.materialdialogs.MaterialDialog dialog =
                (com.afollestad.materialdialogs.MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.getTitleView().getText().toString().contains("1.0"));
    }
}
