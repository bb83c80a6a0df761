/*
 * Shows three line charts (body weight, body fat and calories) for a chosen period and lets the
 * user record weight and fat by tapping their charts. The day, week and month radio buttons call a
 * matching trio of loaders. Each loader queries its table with a period string, places every
 * record at an x slot taken from its dataid timestamp (hour, weekday or month), builds a styled
 * Line with labelled axes, installs it on its chart, and then fixes the visible range through
 * resetViewPort. A value typed into the weight or fat dialog is rounded to one decimal and saved
 * as the record for the current hour. Only that one chart is then reloaded, for whichever period
 * button is checked.
 */
package com.galremex.idrinkwaterapp.ui;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.Toast;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseActivity;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableCalRecord;
import com.galremex.idrinkwaterapp.database.TableFatRecord;
import com.galremex.idrinkwaterapp.database.TableWeightRecord;
import com.galremex.idrinkwaterapp.model.FatRecordItem;
import com.galremex.idrinkwaterapp.model.WeightRecordItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.util.ChartUtils;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * Implements View.OnClickListener so that the three period radio buttons share onClick, while the
 * weight and fat charts get their own anonymous listeners in onCreate.
 */
public class SportChartActivity extends BaseActivity implements View.OnClickListener{
	
	private final static String TAG = "SportDataChart";
	private LineChartView chartWeight;
	private LineChartData dataWeight;
	private LineChartView chartCal;
	private LineChartData dataCal;
	private LineChartView chartFat;
	private LineChartData dataFat;
	/**
	 * Filled in onCreate with 24 hour labels; index i is the HOUR_OF_DAY value the day loaders use
	 * as x, and the array length sets the day view's right edge in resetViewPort.
	 */
	private String[] dayTimeArray = new String[24];
	/**
	 * Sunday comes first so that index matches Calendar.DAY_OF_WEEK - 1 in the week loaders
	 * (SUNDAY = 1 goes to 0, SATURDAY = 7 goes to 6); the 7 entries also set the week view's
	 * width.
	 */
	private String[] weekTimeArray = {"周日","周一","周二","周三","周四","周五","周六"};
	private String[] yearTimeArray = new String[12];
	private RadioButton btnDay;
	private RadioButton btnMonth;
	private RadioButton btnWeek;
	/**
	 * Table helpers are built in onCreate before any loader runs, because every loader and both
	 * insert methods query them.
	 */
	private TableWeightRecord tableWeightRecord;
	private TableFatRecord tableFatRecord;
	private TableCalRecord tableCalRecord;

	/**
	 * Only the weight path writes here, keeping the latest entered weight under the key
	 * "now_weight".
	 */
	private SaveData saveData;
	/**
	 * Every loader reads these style flags when it builds its Line and axes, so a change here
	 * alters all three charts in every period view.
	 */
	private boolean hasAxes = true;
	private boolean hasAxesNames = true;
	private boolean hasLines = true;
	private boolean hasPoints = true;
	private ValueShape shape = ValueShape.CIRCLE;
	private boolean isFilled = false;
	private boolean hasLabels = true;
	private boolean isCubic = false;
	private boolean hasLabelForSelected = false;
	/**
	 * Built once with the activity and handed to Utils.showInputDialog on each chart tap; their
	 * onInput saves the value and reloads one chart.
	 */
	private InputWeightDataHandler inputWeightHandler = new InputWeightDataHandler();
	private InputFatDataHandler inputFatHandler = new InputFatDataHandler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Table helpers and SaveData are created before setContentView, so they exist before the
		// first loaders run further down.
		super.onCreate(savedInstanceState);
		tableWeightRecord = new TableWeightRecord(this);
		tableFatRecord = new TableFatRecord(this);
		tableCalRecord = new TableCalRecord(this);
		saveData = new SaveData(this);
        // Produces the labels for hours 0 to 23 in order, one label per hour slot.
        for (int i = 0; i < dayTimeArray.length; ++i) {
            dayTimeArray[i] = String.valueOf(i) + "时";
        }
		// Label i names month i + 1, the month the year loaders plot at x = i.
		for (int i = 0; i < yearTimeArray.length; ++i) {
			yearTimeArray[i] = String.valueOf(i + 1) + "月";
		}
		// The layout must be set before any findViewById call, or the chart and button lookups
		// below return null.
		setContentView(R.layout.activity_sportdata);
		chartWeight = (LineChartView) findViewById(R.id.chart_weight);
		// Tapping the weight chart opens the input dialog; the number typed there reaches
		// InputWeightDataHandler.onInput.
		chartWeight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showInputDialog(SportChartActivity.this, R.string.input_weight_title, R.string.input_weight_hint,
						null, inputWeightHandler);
			}
		});
		chartFat = (LineChartView) findViewById(R.id.chart_fat);
		chartFat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Utils.showInputDialog(SportChartActivity.this, R.string.input_fat_title, R.string.input_fat_hint,
						null, inputFatHandler);
			}
		});
		// The calorie chart gets no click listener, so calories cannot be entered from this
		// screen.
		chartCal = (LineChartView) findViewById(R.id.chart_cal);
		// The week view is drawn first, after all three charts are found, because the loaders
		// write into chartWeight, chartFat and chartCal.
		loadWeightWeek();
		loadFatWeek();
		loadCalWeek();
		btnDay = (RadioButton) findViewById(R.id.buttonDay);
		btnWeek = (RadioButton) findViewById(R.id.buttonWeek);
		btnMonth = (RadioButton) findViewById(R.id.buttonMonth);
		btnDay.setOnClickListener(this);
		btnMonth.setOnClickListener(this);
		btnWeek.setOnClickListener(this);
		// Marks Week as selected to match the charts just loaded; the input handlers read this
		// checked state to choose which loader to rerun.
		btnWeek.setChecked(true);
		getSupportActionBar().setTitle(R.string.title_sport_chart);
	}
	
	@Override
	public void onResume() {
		super.onResume();
        // Only logs, so returning to the screen keeps whatever data the last load drew.
        Log.i(TAG, "onResume()............");
	}
	
	/**
	 * Sets a fixed y range from 0 up to the largest value plus a margin, and an x range from 0 to
	 * the label count for the period (timetype 1 gives 24, 2 gives 7, 3 gives 12). Weight adds 20
	 * and uses 140 when max is 0. For example, max 73 gives a top of 93. Fat and cal add 10 and
	 * use 50 when max is 0. Any other type leaves both bounds at 0.
	 */
	private void resetViewPort(LineChartView chart, final String type, float max, float min, int timetype) {
    	float up = 0, buttom = 0;
    	switch (type) {
    	case "weight":
			up = (max == 0)? 140 : (max + 20);
    		buttom = 0;
    		break;
    	// fat uses the same range as cal
    	case "fat":
    	case "cal":
			up = (max == 0)? 50 : (max + 10);
    		buttom = 0;
    		break;
    	}
    	// Starts from a copy of the current maximum viewport; all four edges are then overwritten
    	// when timetype is 1, 2 or 3, otherwise the right edge keeps the copied value.
    	final Viewport v = new Viewport(chart.getMaximumViewport());
		v.bottom = buttom;  
        v.top = up;  
        v.left = 0;
        switch (timetype) {
        case 1:
        	v.right = dayTimeArray.length;
        	break;
        case 2:
        	v.right = weekTimeArray.length;
        	break;
        case 3:
        	v.right = yearTimeArray.length;
        	break;
        }
          
        // Sets both the maximum and the current viewport, so the whole fixed range is shown at
        // once; the callers also turn zoom off.
        chart.setMaximumViewport(v);  
        chart.setCurrentViewport(v);  
    }

	/**
	 * Draws today's weights by hour. Records come from the "day" query, each at x = its hour. The
	 * chart replaces dataWeight and is given a viewport whose top comes from the largest weight.
	 */
	private void loadWeightDay(){
		ArrayList<TableWeightRecord.WeightBean> results = tableWeightRecord.getSelectedPeriodWeightDataFromQuery("day");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < dayTimeArray.length; ++i) {
			// Adds one x axis tick per hour, placed at position i with label i.
			axisValues.add(new AxisValue(i, dayTimeArray[i].toCharArray()));
		}	    
	    List<Line> lines = new ArrayList<Line>();  
	    List<PointValue> values = new ArrayList<PointValue>();
	    int resultSize = results.size();
	    Calendar c = Calendar.getInstance();
	    for (int i = 0; i < resultSize; ++i) {
	    	float weight = results.get(i).getWeight();
	    	long dataid = results.get(i).getDataid();
	    	c.setTimeInMillis(dataid);
	    	// Reads dataid as epoch milliseconds; for example, a record stamped at 14:35 lands at
	    	// x = 14. Two records in the same hour share one x.
	    	PointValue p = new PointValue(c.get(Calendar.HOUR_OF_DAY), weight);
	    	values.add(p);
		}
		Line line = new Line(values);
		// Day views use COLORS[0], week views COLORS[1] and year views COLORS[2], so the colour
		// shows which period is on screen.
		line.setColor(ChartUtils.COLORS[0]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		// A new LineChartData each time replaces the previous period's data held in the field.
		dataWeight = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_weight = new Axis(axisValues);
			Axis axisY_weight = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_weight.setName("体重(Kg)");
			}
			dataWeight.setAxisXBottom(axisX_weight);
			dataWeight.setAxisYLeft(axisY_weight);
	    } else {
	    	dataWeight.setAxisXBottom(null);
	    	dataWeight.setAxisYLeft(null);
	    }
		dataWeight.setBaseValue(Float.NEGATIVE_INFINITY);
		chartWeight.setLineChartData(dataWeight);
		// The range computed here from the data is replaced by the explicit viewport that
		// resetViewPort sets at the end of this method.
		chartWeight.setViewportCalculationEnabled(true);
		chartWeight.setZoomEnabled(false);
		// hasPoints reflects the style flag set above rather than whether any values exist; with
		// no records the loop leaves max at 0, so resetViewPort uses its default top.
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
    		// Tracks a ceiling above the largest y: for weights 70.4 then 71.6, max becomes
    		// round(71.4) = 71, then round(72.6) = 73.
    		for (PointValue point : pList) {
    			if (point.getY() > max) {
    				max = Math.round(point.getY() + 1);
    			}
    		}
    		resetViewPort(chartWeight, "weight", max, 0, 1);		
		} else {
			resetViewPort(chartWeight, "weight", 0, 0, 1);
		}
	}

	/**
	 * Same steps as loadWeightDay, but for calories from the calorie table, drawn on chartCal with
	 * the "cal" range (margin 10, default top 50).
	 */
	private void loadCalDay(){
		ArrayList<TableCalRecord.CalBean> results = tableCalRecord.getSelectedPeriodCalDataFromQuery("day");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < dayTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, dayTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float cal = results.get(i).getCal();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			// x is the record's hour of day, read from dataid as in the weight loader.
			PointValue p = new PointValue(c.get(Calendar.HOUR_OF_DAY), cal);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[0]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataCal = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_cal = new Axis(axisValues);
			Axis axisY_cal = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_cal.setName("卡路里(Kcal)");
			}
			dataCal.setAxisXBottom(axisX_cal);
			dataCal.setAxisYLeft(axisY_cal);
		} else {
			dataCal.setAxisXBottom(null);
			dataCal.setAxisYLeft(null);
		}
		dataCal.setBaseValue(Float.NEGATIVE_INFINITY);
		chartCal.setLineChartData(dataCal);
		chartCal.setViewportCalculationEnabled(true);
		chartCal.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
    		for (PointValue point : pList) {
    			if (point.getY() > max) { 
    				max = Math.round(point.getY() + 1);
    			}
    		}
    		resetViewPort(chartCal, "cal", max, 0, 1);		
		} else {
			resetViewPort(chartCal, "cal", 0, 0, 1);
		}
	}

	/**
	 * Same steps as loadWeightDay for body fat: the "day" query on the fat table, points at each
	 * record's hour, and the "fat" range on chartFat.
	 */
	private void loadFatDay(){
		ArrayList<TableFatRecord.FatBean> results = tableFatRecord.getSelectedPeriodFatDataFromQuery("day");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < dayTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, dayTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float fat = results.get(i).getFat();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			PointValue p = new PointValue(c.get(Calendar.HOUR_OF_DAY), fat);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[0]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataFat = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_fat = new Axis(axisValues);
			Axis axisY_fat = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_fat.setName("体脂(%)");
			}
			dataFat.setAxisXBottom(axisX_fat);
			dataFat.setAxisYLeft(axisY_fat);
		} else {
			dataFat.setAxisXBottom(null);
			dataFat.setAxisYLeft(null);
		}
		dataFat.setBaseValue(Float.NEGATIVE_INFINITY);
		chartFat.setLineChartData(dataFat);
		chartFat.setViewportCalculationEnabled(true);
		chartFat.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
			for (PointValue point : pList) {
				if (point.getY() > max) { 
					max = Math.round(point.getY() + 1);
				}
			}
			resetViewPort(chartFat, "fat", max, 0, 1);
		} else {
			resetViewPort(chartFat, "fat", 0, 0, 1);
		}
	}

	/**
	 * Draws this week's weights at one slot per weekday, with the Sunday-first labels and the week
	 * colour, then fixes a 7-slot viewport.
	 */
	private void loadWeightWeek(){
		ArrayList<TableWeightRecord.WeightBean> results = tableWeightRecord.getSelectedPeriodWeightDataFromQuery("week");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < weekTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, weekTimeArray[i].toCharArray()));
		}	    
	    List<Line> lines = new ArrayList<Line>();  
	    List<PointValue> values = new ArrayList<PointValue>();
	    int resultSize = results.size();
	    Calendar c = Calendar.getInstance();
	    for (int i = 0; i < resultSize; ++i) {
	    	float weight = results.get(i).getWeight();
	    	long dataid = results.get(i).getDataid();
	    	c.setTimeInMillis(dataid);
	    	// Shifts DAY_OF_WEEK down by one to index weekTimeArray; a Wednesday record
	    	// (DAY_OF_WEEK 4) lands at x = 3 under its label.
	    	PointValue p = new PointValue(c.get(Calendar.DAY_OF_WEEK) - 1, weight);
	    	values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[1]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataWeight = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_weight = new Axis(axisValues);
			Axis axisY_weight = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_weight.setName("体重(Kg)");
			}
			dataWeight.setAxisXBottom(axisX_weight);
			dataWeight.setAxisYLeft(axisY_weight);
	    } else {
	    	dataWeight.setAxisXBottom(null);
	    	dataWeight.setAxisYLeft(null);
	    }
		dataWeight.setBaseValue(Float.NEGATIVE_INFINITY);
		chartWeight.setLineChartData(dataWeight);
		chartWeight.setViewportCalculationEnabled(true);
		chartWeight.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
    		for (PointValue point : pList) {
    			if (point.getY() > max) {
    				max = Math.round(point.getY() + 1);
    			}
    		}
    		// timetype 2 selects the 7-slot width.
    		resetViewPort(chartWeight, "weight", max, 0, 2);		
		} else {
			resetViewPort(chartWeight, "weight", 0, 0, 2);
		}
	}

	/**
	 * Week variant for calories: the "week" query on the calorie table, weekday slots, and the
	 * "cal" range on chartCal.
	 */
	private void loadCalWeek(){
		ArrayList<TableCalRecord.CalBean> results = tableCalRecord.getSelectedPeriodCalDataFromQuery("week");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < weekTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, weekTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float cal = results.get(i).getCal();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			PointValue p = new PointValue(c.get(Calendar.DAY_OF_WEEK) - 1, cal);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[1]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataCal = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_cal = new Axis(axisValues);
			Axis axisY_cal = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_cal.setName("卡路里(Kcal)");
			}
			dataCal.setAxisXBottom(axisX_cal);
			dataCal.setAxisYLeft(axisY_cal);
		} else {
			dataCal.setAxisXBottom(null);
			dataCal.setAxisYLeft(null);
		}
		dataCal.setBaseValue(Float.NEGATIVE_INFINITY);
		chartCal.setLineChartData(dataCal);
		chartCal.setViewportCalculationEnabled(true);
		chartCal.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
			for (PointValue point : pList) {
				if (point.getY() > max) { 
					max = Math.round(point.getY() + 1);
				}
			}
			resetViewPort(chartCal, "cal", max, 0, 2);
		} else {
			resetViewPort(chartCal, "cal", 0, 0, 2);
		}
	}

	/**
	 * Week variant for body fat: the "week" query on the fat table, weekday slots, and the "fat"
	 * range on chartFat.
	 */
	private void loadFatWeek(){
		ArrayList<TableFatRecord.FatBean> results = tableFatRecord.getSelectedPeriodFatDataFromQuery("week");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < weekTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, weekTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float fat = results.get(i).getFat();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			PointValue p = new PointValue(c.get(Calendar.DAY_OF_WEEK) - 1, fat);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[1]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataFat = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_fat = new Axis(axisValues);
			Axis axisY_fat = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_fat.setName("体脂(%)");
			}
			dataFat.setAxisXBottom(axisX_fat);
			dataFat.setAxisYLeft(axisY_fat);
		} else {
			dataFat.setAxisXBottom(null);
			dataFat.setAxisYLeft(null);
		}
		dataFat.setBaseValue(Float.NEGATIVE_INFINITY);
		chartFat.setLineChartData(dataFat);
		chartFat.setViewportCalculationEnabled(true);
		chartFat.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
			for (PointValue point : pList) {
				if (point.getY() > max) { 
					max = Math.round(point.getY() + 1);
				}
			}
			resetViewPort(chartFat, "fat", max, 0, 2);
		} else {
			resetViewPort(chartFat, "fat", 0, 0, 2);
		}
	}

	/**
	 * Draws the "year" query's weights at one slot per month, with the year colour, then fixes a
	 * 12-slot viewport.
	 */
	private void loadWeightYear(){
		ArrayList<TableWeightRecord.WeightBean> results = tableWeightRecord.getSelectedPeriodWeightDataFromQuery("year");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < yearTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, yearTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float weight = results.get(i).getWeight();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			// The month is taken from the record's dataid, read as epoch milliseconds.
			// Calendar.MONTH is 0-based, so January is at x = 0, under the label 1月, and December
			// at x = 11.
			PointValue p = new PointValue(c.get(Calendar.MONTH), weight);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[2]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataWeight = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_weight = new Axis(axisValues);
			Axis axisY_weight = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_weight.setName("体重(Kg)");
			}
			dataWeight.setAxisXBottom(axisX_weight);
			dataWeight.setAxisYLeft(axisY_weight);
	    } else {
	    	dataWeight.setAxisXBottom(null);
	    	dataWeight.setAxisYLeft(null);
	    }
		dataWeight.setBaseValue(Float.NEGATIVE_INFINITY);
		chartWeight.setLineChartData(dataWeight);
		chartWeight.setViewportCalculationEnabled(true);
		chartWeight.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
    		for (PointValue point : pList) {
    			if (point.getY() > max) {
    				max = Math.round(point.getY() + 1);
    			}
    		}
    		// timetype 3 selects the 12-slot width.
    		resetViewPort(chartWeight, "weight", max, 0, 3);		
		} else {
			resetViewPort(chartWeight, "weight", 0, 0, 3);
		}
	}
	
	/**
	 * Year variant for body fat, with x from the record's 0-based Calendar.MONTH, so January sits
	 * at 0.
	 */
	private void loadFatYear(){
		ArrayList<TableFatRecord.FatBean> results = tableFatRecord.getSelectedPeriodFatDataFromQuery("year");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < yearTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, yearTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float fat = results.get(i).getFat();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			PointValue p = new PointValue(c.get(Calendar.MONTH), fat);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[2]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataFat = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_fat = new Axis(axisValues);
			Axis axisY_fat = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_fat.setName("体脂(%)");
			}
			dataFat.setAxisXBottom(axisX_fat);
			dataFat.setAxisYLeft(axisY_fat);
		} else {
			dataFat.setAxisXBottom(null);
			dataFat.setAxisYLeft(null);
		}
		dataFat.setBaseValue(Float.NEGATIVE_INFINITY);
		chartFat.setLineChartData(dataFat);
		chartFat.setViewportCalculationEnabled(true);
		chartFat.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
			for (PointValue point : pList) {
				if (point.getY() > max) {
					max = Math.round(point.getY() + 1);
				}
			}
			resetViewPort(chartFat, "fat", max, 0, 3);
		} else {
			resetViewPort(chartFat, "fat", 0, 0, 3);
		}
	}
	
	/**
	 * Year variant for calories, with month slots 0 to 11 and the "cal" range on chartCal.
	 */
	private void loadCalYear(){
		ArrayList<TableCalRecord.CalBean> results = tableCalRecord.getSelectedPeriodCalDataFromQuery("year");
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < yearTimeArray.length; ++i) {
			axisValues.add(new AxisValue(i, yearTimeArray[i].toCharArray()));
		}
		List<Line> lines = new ArrayList<Line>();
		List<PointValue> values = new ArrayList<PointValue>();
		int resultSize = results.size();
		Calendar c = Calendar.getInstance();
		for (int i = 0; i < resultSize; ++i) {
			float cal = results.get(i).getCal();
			long dataid = results.get(i).getDataid();
			c.setTimeInMillis(dataid);
			PointValue p = new PointValue(c.get(Calendar.MONTH), cal);
			values.add(p);
		}
		Line line = new Line(values);
		line.setColor(ChartUtils.COLORS[2]);
		line.setShape(shape);
		line.setCubic(isCubic);
		line.setFilled(isFilled);
		line.setHasLabels(hasLabels);
		line.setHasLabelsOnlyForSelected(hasLabelForSelected);
		line.setHasLines(hasLines);
		line.setHasPoints(hasPoints);
		lines.add(line);
		dataCal = new LineChartData(lines);
		if (hasAxes) {
			Axis axisX_cal = new Axis(axisValues);
			Axis axisY_cal = new Axis().setHasLines(true);
			if (hasAxesNames) {
				axisX_cal.setName("卡路里(Kcal)");
			}
			dataCal.setAxisXBottom(axisX_cal);
			dataCal.setAxisYLeft(axisY_cal);
		} else {
			dataCal.setAxisXBottom(null);
			dataCal.setAxisYLeft(null);
		}
		dataCal.setBaseValue(Float.NEGATIVE_INFINITY);
		chartCal.setLineChartData(dataCal);
		chartCal.setViewportCalculationEnabled(true);
		chartCal.setZoomEnabled(false);
		if (line.hasPoints()) {
			ArrayList<PointValue> pList = (ArrayList<PointValue>) line.getValues();
			int max = 0;
			for (PointValue point : pList) {
				if (point.getY() > max) { 
					max = Math.round(point.getY() + 1);
				}
			}
			resetViewPort(chartCal, "cal", max, 0, 3);
		} else {
			resetViewPort(chartCal, "cal", 0, 0, 3);
		}
	}
	
	/**
	 * Shows a short toast with the selected point's text when a value is picked; deselecting does
	 * nothing.
	 */
	private class ValueTouchListener implements LineChartOnValueSelectListener {

		@Override
		public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
			Toast.makeText(SportChartActivity.this, "Selected: " + value, Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onValueDeselected() {
		}
	}

	/**
	 * Each button reloads all three charts for one period, so the charts always show the same time
	 * span. The Month button runs the year loaders, which plot twelve monthly slots.
	 */
	@Override
	public void onClick(View v) {
        switch (v.getId()) {
        case R.id.buttonDay:
        	loadWeightDay();
        	loadFatDay();
        	loadCalDay();
        	break;
        case R.id.buttonWeek:
        	loadWeightWeek();
        	loadFatWeek();
        	loadCalWeek();
        	break;
        case R.id.buttonMonth:
        	loadWeightYear();
        	loadFatYear();
        	loadCalYear();
        	break;
        // Any other view id only writes a debug log and draws nothing.
        default:
        	Log.d("SportTimeActivity", "onClick Select Nothing!");
        	break;
        }
	}
	
	/**
	 * Stores one fat row per current date-hour key. If a row exists for this hour, only its fat
	 * column is overwritten, so the last entry in an hour wins. Otherwise a new row is added with
	 * the current time in milliseconds and the week, month and year ids. A non-numeric id makes
	 * Integer.parseInt throw NumberFormatException, which reaches the caller's catch block.
	 */
	private void dayFatInsert(float fat) {
		String currentDateTime = Utils.getCurrentDateHour();
		String currentDate = Utils.getCurrentDate();
		if (tableFatRecord.isRecordExist(currentDateTime)) {
			ContentValues values = new ContentValues();
			values.put(TableFatRecord.KEY_FAT, fat);
			tableFatRecord.update(values, currentDateTime);
		} else {
			tableFatRecord.add(new FatRecordItem(currentDateTime, currentDate, fat,
					System.currentTimeMillis(), Integer.parseInt(Utils.getCurrentWeekID()),
					Integer.parseInt(Utils.getCurrentMonthID()), Integer.parseInt(Utils.getCurrentYearID()), 0));
		}
	}

	/**
	 * Works like dayFatInsert, but first saves the weight to SaveData as "now_weight", so that
	 * stored value changes even if the table write that follows throws.
	 */
	private void dayWeightInsert(float weight) {
		String currentDateTime = Utils.getCurrentDateHour();
		String currentDate = Utils.getCurrentDate();
		saveData.save("now_weight", weight);
		if (tableWeightRecord.isRecordExist(currentDateTime)) {
			ContentValues values = new ContentValues();
			values.put(TableWeightRecord.KEY_WEIGHT, weight);
			tableWeightRecord.update(values, currentDateTime);
		} else {
			tableWeightRecord.add(new WeightRecordItem(currentDateTime, currentDate, weight, System.currentTimeMillis(),
					Integer.parseInt(Utils.getCurrentWeekID()),
					Integer.parseInt(Utils.getCurrentMonthID()), Integer.parseInt(Utils.getCurrentYearID()), 0));
		}
	}
	
	/**
	 * Receives the text from the weight dialog. It rounds the value to one decimal, rejects zero,
	 * negative or non-numeric input with an error dialog, saves valid values, and then redraws the
	 * weight chart.
	 */
	private class InputWeightDataHandler implements Utils.InputCallback{

		@Override
		public void onInput(String input_value) {
			try {
				// US symbols make the formatted text use '.' as the decimal separator, which
				// Float.parseFloat accepts; a locale with a decimal comma would turn the output
				// into text that fails to parse.
				DecimalFormat fnum = new DecimalFormat("##0.#", DecimalFormatSymbols.getInstance(Locale.US));
				// Rounds to one decimal by formatting and parsing again, for example "65.27"
				// becomes "65.3" and then 65.3. Text that is not a number throws here and goes to
				// the catch block.
				float weight = Float.parseFloat(fnum.format(Float.parseFloat(input_value)));
				// Only values at or below zero are rejected; there is no upper bound.
				if (weight <= 0) {
					Utils.showErrorDialog(SportChartActivity.this, SportChartActivity.this.getResources()
							.getString(R.string.custom_input_err_invalid_weight));
				} else {
					dayWeightInsert(weight);
				}
			} catch (NumberFormatException e) {
				Utils.showErrorDialog(SportChartActivity.this, SportChartActivity.this.getResources()
						.getString(R.string.custom_input_err_non_number_weight));
			}
			// Runs whether the input was accepted or rejected. It reloads just the weight chart
			// for the checked period, so the other two charts keep their data.
			if (SportChartActivity.this.btnDay.isChecked()) {
				loadWeightDay();
			} else if (SportChartActivity.this.btnWeek.isChecked()) {
				loadWeightWeek();
			} else if (SportChartActivity.this.btnMonth.isChecked()) {
				loadWeightYear();
			}
		}
	}

	/**
	 * Fat counterpart of InputWeightDataHandler: it uses the same one-decimal rounding with US
	 * symbols, shows the generic invalid and non-number error messages, and saves through
	 * dayFatInsert.
	 */
	private class InputFatDataHandler implements Utils.InputCallback{
		@Override
		public void onInput(String input_value) {
			try {
				DecimalFormat fnum = new DecimalFormat("#0.#", DecimalFormatSymbols.getInstance(Locale.US));
				// For example, "23.46" formats to "23.5" and parses to 23.5; non-numeric text
				// throws NumberFormatException at the inner parse.
				float fat = Float.parseFloat(fnum.format(Float.parseFloat(input_value)));
				if (fat <= 0) {
					Utils.showErrorDialog(SportChartActivity.this, SportChartActivity.this.getResources()
							.getString(R.string.custom_input_err_invalid));
				} else {
					dayFatInsert(fat);
				}
			} catch (NumberFormatException e) {
				Utils.showErrorDialog(SportChartActivity.this, SportChartActivity.this.getResources()
						.getString(R.string.custom_input_err_non_number));
			}
			// Reloads only the fat chart, choosing the loader from the checked period button,
			// after both accepted and rejected input.
			if (SportChartActivity.this.btnDay.isChecked()) {
				loadFatDay();
			} else if (SportChartActivity.this.btnWeek.isChecked()) {
				loadFatWeek();
			} else if (SportChartActivity.this.btnMonth.isChecked()) {
				loadFatYear();
			}
		}
	}

}
