package com.galremex.idrinkwaterapp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.TestSupport;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableCalRecord;
import com.galremex.idrinkwaterapp.database.TableFatRecord;
import com.galremex.idrinkwaterapp.database.TableWeightRecord;
import com.galremex.idrinkwaterapp.model.CalRecordItem;
import com.galremex.idrinkwaterapp.model.FatRecordItem;
import com.galremex.idrinkwaterapp.model.WeightRecordItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class SportChartActivityTest {

    private final int week = Integer.parseInt(Utils.getCurrentWeekID());
    private final int month = Integer.parseInt(Utils.getCurrentMonthID());
    private final int year = Integer.parseInt(Utils.getCurrentYearID());
    private final long now = System.currentTimeMillis();
    private final Calendar c = Calendar.getInstance();
    private SportChartActivity activity;
    private TableWeightRecord weights;
    private TableFatRecord fats;
    private SaveData saveData;

    @Before
    public void setUp() {
        c.setTimeInMillis(now);
        weights = new TableWeightRecord(RuntimeEnvironment.getApplication());
        fats = new TableFatRecord(RuntimeEnvironment.getApplication());
        saveData = new SaveData(RuntimeEnvironment.getApplication());
    }

    private void open() {
        activity = Robolectric.buildActivity(SportChartActivity.class).setup().get();
        TestSupport.idle();
    }

    /** The chart's points as "x:y". */
    private List<String> points(int chartId) {
        List<String> out = new ArrayList<>();
        for (PointValue p : ((LineChartView) activity.findViewById(chartId)).getLineChartData().getLines().get(0).getValues()) {
            out.add((int) p.getX() + ":" + p.getY());
        }
        return out;
    }

    private void input(int chartId, String text) {
        activity.findViewById(chartId).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getInputEditText().setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        TestSupport.idle();
    }

    private String latestMessage() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void chartsShowRecordsByWeekDayAndMonth() {
        weights.add(new WeightRecordItem(Utils.getCurrentDateHour(), Utils.getCurrentDate(), 60f, now, week, month, year, 0));
        fats.add(new FatRecordItem(Utils.getCurrentDateHour(), Utils.getCurrentDate(), 20f, now, week, month, year, 0));
        new TableCalRecord(RuntimeEnvironment.getApplication()).add(new CalRecordItem(now, Utils.getCurrentDate(), 150f,
                Integer.parseInt(Utils.getCurrentHourID()), Integer.parseInt(Utils.getCurrentDayID()), week, month, year, 0, 1));
        open();
        int weekday = c.get(Calendar.DAY_OF_WEEK) - 1;
        assertEquals(Arrays.asList(weekday + ":60.0"), points(R.id.chart_weight));
        assertEquals(Arrays.asList(weekday + ":20.0"), points(R.id.chart_fat));
        assertEquals(Arrays.asList(weekday + ":150.0"), points(R.id.chart_cal));

        activity.findViewById(R.id.buttonDay).performClick();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        assertEquals(Arrays.asList(hour + ":60.0"), points(R.id.chart_weight));
        assertEquals(Arrays.asList(hour + ":150.0"), points(R.id.chart_cal));

        // The Month button shows the year by month; each point sits under its month's label.
        activity.findViewById(R.id.buttonMonth).performClick();
        int m = c.get(Calendar.MONTH);
        assertEquals(Arrays.asList(m + ":60.0"), points(R.id.chart_weight));
        assertEquals(Arrays.asList(m + ":150.0"), points(R.id.chart_cal));
        LineChartData data = ((LineChartView) activity.findViewById(R.id.chart_fat)).getLineChartData();
        assertEquals((m + 1) + "月", new String(data.getAxisXBottom().getValues().get(m).getLabelAsChars()));
        assertEquals(12, data.getAxisXBottom().getValues().size());
    }

    @Test
    public void recordWeightSavesTheHoursRowAndUpdatesIt() {
        open();
        input(R.id.chart_weight, "65.46");
        assertEquals(65.5f, saveData.getFloat("now_weight"), 0f);
        assertEquals(1, weights.getAll().size());
        assertEquals(Utils.getCurrentDateHour(), weights.getAll().get(0).getWeightRecordId());
        assertEquals(Arrays.asList((c.get(Calendar.DAY_OF_WEEK) - 1) + ":65.5"), points(R.id.chart_weight));

        input(R.id.chart_weight, "70");
        assertEquals(1, weights.getAll().size());
        assertEquals(70f, weights.getAll().get(0).getWeight(), 0f);
        assertEquals(70f, saveData.getFloat("now_weight"), 0f);
    }

    @Test
    public void recordFatSavesTheHoursRow() {
        open();
        activity.findViewById(R.id.buttonDay).performClick();
        input(R.id.chart_fat, "20.04");
        assertEquals(1, fats.getAll().size());
        assertEquals(20f, fats.getAll().get(0).getFat(), 0f);
        assertEquals(Arrays.asList(c.get(Calendar.HOUR_OF_DAY) + ":20.0"), points(R.id.chart_fat));
        assertFalse(saveData.isExist("now_weight"));
    }

    @Test
    public void decimalInputsAreSavedWhereTheLocaleWritesACommaDecimal() {
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            open();
            input(R.id.chart_weight, "65.46");
            assertEquals(65.5f, saveData.getFloat("now_weight"), 0f);
            input(R.id.chart_fat, "20.46");
            assertEquals(20.5f, fats.getAll().get(0).getFat(), 0f);
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void badInputsShowTheirErrorsAndSaveNothing() {
        open();
        input(R.id.chart_weight, "0.04");
        assertEquals(activity.getString(R.string.custom_input_err_invalid_weight), latestMessage());
        input(R.id.chart_weight, "abc");
        assertEquals(activity.getString(R.string.custom_input_err_non_number_weight), latestMessage());
        input(R.id.chart_fat, "-2");
        assertEquals(activity.getString(R.string.custom_input_err_invalid), latestMessage());
        input(R.id.chart_fat, "");
        assertEquals(activity.getString(R.string.custom_input_err_non_number), latestMessage());
        assertTrue(weights.getAll().isEmpty());
        assertTrue(fats.getAll().isEmpty());
        assertFalse(saveData.isExist("now_weight"));
    }

    @Test
    public void periodQueriesKeepTheirDayWeekAndYear() {
        String today = Utils.getCurrentDate();
        weights.add(new WeightRecordItem("a", today, 60f, now - 1000, week, month, year, 0));
        weights.add(new WeightRecordItem("b", today, 61f, now, week, month, year, 0));
        weights.add(new WeightRecordItem("c", "1/1/2000", 59f, now - 2000, week, month, year, 0));
        weights.add(new WeightRecordItem("d", "2/1/2000", 58f, now - 3000, week - 1, month - 1, year, 0));
        weights.add(new WeightRecordItem("e", "3/1/2000", 57f, now - 4000, week - 100, month - 100, year - 1, 0));
        assertEquals(Arrays.asList(60f, 61f), weightsOf("day"));
        // Week and year keep the last record of each day and of each month.
        assertEquals(Arrays.asList(59f, 61f), weightsOf("week"));
        assertEquals(Arrays.asList(58f, 61f), weightsOf("year"));

        TableCalRecord cals = new TableCalRecord(RuntimeEnvironment.getApplication());
        int hourId = Integer.parseInt(Utils.getCurrentHourID());
        int dayId = Integer.parseInt(Utils.getCurrentDayID());
        cals.add(new CalRecordItem(1, today, 100f, hourId, dayId, week, month, year, 0, 1));
        cals.add(new CalRecordItem(2, today, 50f, hourId, dayId, week, month, year, 0, 2));
        cals.add(new CalRecordItem(3, "1/1/2000", 70f, 2000010100, 2000001, week - 1, month, year, 0, 3));
        // Calories are summed per hour, per day of the week and per month.
        assertEquals(150f, cals.getSelectedPeriodCalDataFromQuery("day").get(0).getCal(), 0f);
        assertEquals(1, cals.getSelectedPeriodCalDataFromQuery("week").size());
        assertEquals(220f, cals.getSelectedPeriodCalDataFromQuery("year").get(0).getCal(), 0f);
    }

    @Test
    public void latestWeightIsMinusOneWithoutRecords() {
        assertEquals(-1f, weights.getWeight(), 0f);
    }

    private List<Float> weightsOf(String period) {
        List<Float> out = new ArrayList<>();
        for (TableWeightRecord.WeightBean bean : weights.getSelectedPeriodWeightDataFromQuery(period)) {
            out.add(bean.getWeight());
        }
        return out;
    }
}
