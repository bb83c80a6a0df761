/*
 * Displays the water consumption records that fall within one time range handed in by the
 * launching intent. onCreate reads the title and the start and end bounds from the intent extras.
 * It then creates the adapter, attaches it to the list and shows the translated date title. Last,
 * it calls loadDetailList, which queries TableConsumptionDetail for that range and fills the
 * adapter. The adapter must be attached before loadDetailList runs, because loading only adds
 * items to it and refreshes it.
 */
package com.galremex.idrinkwaterapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.adapter.ConsumptionDetailAdapter;
import com.galremex.idrinkwaterapp.common.SaveData;
import com.galremex.idrinkwaterapp.database.TableConsumptionDetail;
import com.galremex.idrinkwaterapp.model.ConsumptionDetailItem;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.ArrayList;

public class ConsumptionDetailActivity extends ActionBarActivity {

	
	private String dateTitle;
	private TextView dateTitleTextView;
	private long datetimeStart;
	private long datetimeEnd;

	private ListView detailListView;
	private ConsumptionDetailAdapter objAdapter;

	SaveData objSaveData ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_consumption_detail);

		Intent fromIntent = getIntent();
		dateTitle = fromIntent.getStringExtra("date_title_key");
		// If either bound extra is absent, it falls back to 0, so a missing start and end gives
		// the range 0 to 0.
		datetimeStart = fromIntent.getLongExtra("datetime_start_key", 0l);
		datetimeEnd = fromIntent.getLongExtra("datetime_end_key", 0l);

		objSaveData  = new SaveData(this);
		
		getSupportActionBar().setTitle(R.string.title_detail_consumption);
		
		objAdapter = new ConsumptionDetailAdapter(this);

		detailListView = (ListView) findViewById(R.id.detialListView);
		detailListView.setAdapter(objAdapter);
		detailListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
			}
		});
		
		dateTitleTextView = (TextView) findViewById(R.id.date_title);
		dateTitleTextView.setText(Utils.translateDateFormat(dateTitle));

		loadDetailList();
	}

	private void loadDetailList() {
		TableConsumptionDetail objConsumptionDetail =  new TableConsumptionDetail(
				this);
		// The range is bounded by the two timestamps read in onCreate, so onCreate must set them
		// before this query runs.
		ArrayList<ConsumptionDetailItem> detailList = objConsumptionDetail.getItemsBetween(datetimeStart, datetimeEnd);
		for (ConsumptionDetailItem consumptionDetailItem : detailList) {
			objAdapter.addItem(consumptionDetailItem);
		}
		// Adding items one by one does not refresh the list by itself, so this single notification
		// after the loop redraws it once with every row.
		objAdapter.notifyDataSetChanged();
		
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Returning true makes the inflated no_button menu appear in the action bar.
		getMenuInflater().inflate(R.menu.no_button, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}
}
