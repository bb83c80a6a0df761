package com.galremex.idrinkwaterapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseActivity;
import com.galremex.idrinkwaterapp.common.ConstantValue;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumption;
import com.galremex.idrinkwaterapp.model.ConsumptionItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.listener.ViewportChangeListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.PreviewColumnChartView;

public class ChartActivity extends BaseActivity {

	private ColumnChartView chart;
    private PreviewColumnChartView previewChart;
    private ColumnChartData data;
    private ColumnChartData previewData;
    // Date keys of the recent 30 days including today
    String[] dateArray;
    // X axis labels of the recent 30 days including today
    String[] dateXArray;

    private TableConsumption objConsumption;
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chart);
		getSupportActionBar().setTitle(R.string.title_chart);

		objSaveData = new SaveData(this);
        objConsumption = new TableConsumption(this);

		chart = (ColumnChartView) findViewById(R.id.chart);
        chart.setOnValueTouchListener(new ValueTouchListener());
        previewChart = (PreviewColumnChartView) findViewById(R.id.chart_preview);

        // Generate data for previewed chart and copy of that data for preview chart.
        generateChartData();

        chart.setAlpha(0.5f);

        chart.setColumnChartData(data);
        // Disable zoom for previewed chart, its visible range follows the preview chart viewport.
        chart.setZoomEnabled(false);
        chart.setScrollEnabled(true);

        previewChart.setColumnChartData(previewData);
        previewChart.setViewportChangeListener(new ViewportListener());

        previewX(true);
        
        if(!objSaveData.isExist("detail_guide_key")) {
        	Toast.makeText(this, getString(R.string.detail_guide_msg), Toast.LENGTH_LONG).show();
        	objSaveData.save("detail_guide_key", true);
        }
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.no_button, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void generateChartData() {

        Calendar c = Calendar.getInstance();

        dateArray = new String[ConstantValue.NUMBER_OF_CHART_DAYS];
        dateXArray = new String[ConstantValue.NUMBER_OF_CHART_DAYS];
        // get the 30 days date values as label title
        for (int indexDate = 0; indexDate < ConstantValue.NUMBER_OF_CHART_DAYS; indexDate++) {

            if (indexDate > 0)
                c.add(Calendar.DAY_OF_YEAR, -1);

            String dateItem = c.get(Calendar.DATE) + "/"
                    + (c.get(c.MONTH) + 1) + "/" + c.get(Calendar.YEAR);

            dateArray[indexDate] = dateItem;

            String dateXItem = (c.get(c.MONTH) + 1)+ "." + c.get(Calendar.DATE);

            dateXArray[indexDate] = dateXItem;
        }

		// Get the 30 days saved datetime items
        ArrayList<ConsumptionItem> datePointItems = objConsumption
                .getSelectedDataFromQuery(TableConsumption.KEY_ID, dateArray);

        List<AxisValue> axisXValues = new ArrayList<AxisValue>();
        List<Column> columns = new ArrayList<Column>();

        // Get the colums by index of date time, but data item or label (X axis displayed value) by subtraction
        // This is because column size constant is 30 items
        for (int indexDate = 0; indexDate < dateArray.length; ++indexDate) {

            axisXValues.add(new AxisValue(indexDate, dateXArray[dateArray.length - indexDate - 1]
                    .toCharArray()));
            boolean hasDateItem = false;

            // Look up the saved record of this date
            for(int indexPointItem=0; indexPointItem < datePointItems.size(); indexPointItem++) {

                String strRecordDate = datePointItems.get(indexPointItem).getConsumptionId();
                // Skip records of other dates
                if (!strRecordDate.equals(dateArray[dateArray.length - indexDate - 1]))
                    continue;


                hasDateItem = true;

                // Get the consuming water amount at one day
                float consumingAmount = datePointItems.get(indexPointItem).getConsumptionAmount();
                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

                // Parse logged water amount to display data bar of chart
                values.add(new SubcolumnValue(consumingAmount, getBarColorByAmount(consumingAmount)));

                columns.add(new Column(values));
                break;
            }

            // If cannot get any required value, just display default
            if(!hasDateItem) {

                List<SubcolumnValue> values = new ArrayList<SubcolumnValue>();

                // Empty day shows a zero bar
                values.add(new SubcolumnValue(0, getBarColorByAmount(0)));

                columns.add(new Column(values));
            }
        }

        data = new ColumnChartData(columns);
        data.setAxisXBottom(new Axis(axisXValues));
        data.setAxisYLeft(new Axis().setHasLines(true));

        // prepare preview data, is better to use separate deep copy for preview chart.
        // set color to grey to make preview area more visible.
        previewData = new ColumnChartData(data);
        for (Column column : previewData.getColumns()) {
            for (SubcolumnValue value : column.getValues()) {
                value.setColor(ChartUtils.DEFAULT_DARKEN_COLOR);
            }
        }
    }
	
	private int getBarColorByAmount(float amount) {
		int sumSave = objSaveData.getInt("key_target_key");
		int sum = sumSave > 0 ? sumSave : 1800;
		float value = amount/sum;
		if(value>=0.7f)
			return getResources().getColor(R.color.idw_color);
		else if(value>=0.3)
			return getResources().getColor(R.color.yellow_dark);
		else
			return getResources().getColor(R.color.red);
	}

	/**
     * Viewport listener for preview chart(lower one). in {@link #onViewportChanged(Viewport)} method
     * change viewport of upper chart.
     */
    private class ViewportListener implements ViewportChangeListener {

        @Override
        public void onViewportChanged(Viewport newViewport) {
            // don't use animation, it is unnecessary when using preview chart.
            chart.setCurrentViewport(newViewport);
        }

    }

    private void previewX(boolean animate) {
        Viewport tempViewport = new Viewport(chart.getMaximumViewport());
        float dx = tempViewport.width() * 3 / 4;
        tempViewport.set(dx, tempViewport.height(), tempViewport.width(), 0);
        if (animate) {
            previewChart.setCurrentViewportWithAnimation(tempViewport);
        } else {
            previewChart.setCurrentViewport(tempViewport);
        }
        previewChart.setZoomType(ZoomType.HORIZONTAL);
    }

    /**
     * Listener for {@link lecho.lib.hellocharts.view.ColumnChartView}. Opens the consumption
     * detail of the day of the touched column.
     */
    private class ValueTouchListener implements ColumnChartOnValueSelectListener {

        @Override
        public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {

            String datekey = dateArray[dateArray.length - columnIndex - 1];

            Log.d("ValueTouchListener", "columnIndex:"+columnIndex+ " start:"+Utils.getStartSerial(datekey) + " end:"+Utils.getEndSerial(datekey));

            // Launch new activity for consumption detail of one day
            Intent intent = new Intent(ChartActivity.this, ConsumptionDetailActivity.class);

            // Pass date to detail activity
            intent.putExtra("date_title_key", datekey);
            // Obtain the start timestamp of KEY date string
            intent.putExtra("datetime_start_key", Utils.getStartSerial(datekey));
            // Obtain the end timestamp of KEY date string
            intent.putExtra("datetime_end_key", Utils.getEndSerial(datekey));

            startActivity(intent);
        }

        @Override
        public void onValueDeselected() {

        }

    }
}
