/*
 * Tests ChartActivity's 30-day column chart and its link to ConsumptionDetailActivity. Daily
 * totals are written to TableConsumption under d/M/yyyy dates, the activity is opened, and column
 * values, colours and axis labels are read from the chart's data. Colours follow the share of the
 * target: from 70 % it is idw_color, from 30 % yellow_dark, and below that red. A column tap is
 * simulated through the chart's touch listener, and the detail screen must list only that day's
 * drinks.
 */
package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.view.ColumnChartView;

@RunWith(RobolectricTestRunner.class)
public class ChartActivityTest {

    private TableConsumption consumption;

    @Before
    public void setUp() {
        consumption = new TableConsumption(RuntimeEnvironment.getApplication());
    }

    /**
     * Formats the date daysAgo days before now in the given pattern, with a US locale so the
     * output does not depend on the device's locale.
     */
    private static String day(String pattern, int daysAgo) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -daysAgo);
        return new SimpleDateFormat(pattern, Locale.US).format(c.getTime());
    }

    private void drank(int daysAgo, float amount) {
        // Stores the amount for that day under its d/M/yyyy date, the form the chart is expected
        // to look up.
        consumption.add(new ConsumptionItem(day("d/M/yyyy", daysAgo), day("d/M/yyyy", daysAgo), amount, 0, 0));
    }

    private ChartActivity open() {
        ChartActivity activity = Robolectric.buildActivity(ChartActivity.class).setup().get();
        TestSupport.idle();
        return activity;
    }

    private int color(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    @Test
    public void thirtyDaysColouredAgainstTheTargetAndGuideShownOnce() {
        new SaveData(RuntimeEnvironment.getApplication()).save("key_target_key", 2000);
        drank(0, 1400);
        drank(1, 600);
        drank(2, 599);
        // Thirty days back is one day past the chart, so its 2000 ml must not show up.
        drank(30, 2000);
        ChartActivity activity = open();
        assertEquals(activity.getString(R.string.detail_guide_msg), ShadowToast.getTextOfLatestToast());

        ColumnChartView chart = (ColumnChartView) activity.findViewById(R.id.chart);
        List<Column> columns = chart.getColumnChartData().getColumns();
        // Column i holds the day 29 − i days ago: today is column 29 and yesterday is column 28.
        assertEquals(30, columns.size());
        // 70 % and 30 % of the target are the edges of the blue and the yellow bars.
        assertBar(columns.get(29), 1400, color(R.color.idw_color));
        // 600 of 2000 is exactly 30 %, the yellow edge; 599 falls just below it.
        assertBar(columns.get(28), 600, color(R.color.yellow_dark));
        assertBar(columns.get(27), 599, color(R.color.red));
        // The 31st day back is not drawn; the first column is the 30th day back.
        assertBar(columns.get(0), 0, color(R.color.red));
        // The bottom axis label under today's column is today's date in M.d form.
        assertEquals(day("M.d", 0), new String(chart.getColumnChartData().getAxisXBottom().getValues().get(29).getLabelAsChars()));

        // The second open must show no toast, so the guide appears only on the first open.
        ShadowToast.reset();
        open();
        assertEquals(0, ShadowToast.shownToastCount());
    }

    private static void assertBar(Column column, float amount, int color) {
        SubcolumnValue value = column.getValues().get(0);
        assertEquals(amount, value.getValue(), 0f);
        assertEquals(color, value.getColor());
    }

    @Test
    public void tappingAColumnShowsThatDaysDrinks() throws Exception {
        drank(1, 1260);
        TableConsumptionDetail details = new TableConsumptionDetail(RuntimeEnvironment.getApplication());
        String yesterday = day("yyyy-MM-dd", 1);
        // Detail serials are yyyyMMddHHmmss longs; 23:59:59 yesterday is the last moment the list
        // must include.
        details.add(new ConsumptionDetailItem(Long.parseLong(day("yyyyMMdd", 1) + "083000"), yesterday + " 08:30:00", 760, 0));
        details.add(new ConsumptionDetailItem(Long.parseLong(day("yyyyMMdd", 1) + "235959"), yesterday + " 23:59:59", 500, 0));
        // Midnight today, one second later, must not appear in yesterday's list; the count of 2
        // checks this.
        details.add(new ConsumptionDetailItem(Long.parseLong(day("yyyyMMdd", 0) + "000000"), day("yyyy-MM-dd", 0) + " 00:00:00", 300, 0));
        ChartActivity chartActivity = open();
        ColumnChartView chart = (ColumnChartView) chartActivity.findViewById(R.id.chart);
        SubcolumnValue bar = chart.getColumnChartData().getColumns().get(28).getValues().get(0);
        // Without a saved target the target is 1800 ml, and 1260 ml is 70 % of it.
        assertEquals(color(R.color.idw_color), bar.getColor());

        // Calls the listener the chart would call when column 28 (yesterday), subcolumn 0, is
        // touched.
        chart.getOnValueTouchListener().onValueSelected(28, 0, bar);
        Intent next = shadowOf(chartActivity).getNextStartedActivity();
        assertEquals(ConsumptionDetailActivity.class.getName(), next.getComponent().getClassName());
        // The extra carries the day in the same d/M/yyyy form the totals use.
        assertEquals(day("d/M/yyyy", 1), next.getStringExtra("date_title_key"));

        ConsumptionDetailActivity detail = TestSupport.open(next);
        // The detail title shows the same day in the yyyy年M月d日 pattern.
        assertEquals(day("yyyy年M月d日", 1), TestSupport.texts(detail.findViewById(R.id.date_title)).get(0));
        ListView list = (ListView) detail.findViewById(R.id.detialListView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(Arrays.asList(yesterday + " 08:30:00", "760 ml"), TestSupport.texts(list.getAdapter().getView(0, null, list)));
        assertEquals(Arrays.asList(yesterday + " 23:59:59", "500 ml"), TestSupport.texts(list.getAdapter().getView(1, null, list)));
    }
}
