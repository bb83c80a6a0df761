/*
 * Shows the collected tips of one book, named by the book_name intent extra, in a swipe list. Each
 * resume re-reads the JSON array under key_collected_tips into a map from book name to distinct
 * tip texts, then gives that book's list to TipsAdapter.
 */
package com.galremex.idrinkwaterapp.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;

import com.fortysevendeg.swipelistview.BaseSwipeListViewListener;
import com.fortysevendeg.swipelistview.SwipeListView;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.adapter.TipsAdapter;
import com.galremex.idrinkwaterapp.common.SaveData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsShowActivity extends ActionBarActivity {

	private SaveData saveData = null;
	
	/**
	 * Created once in onCreate and merged into on every resume, so it keeps tips from earlier
	 * loads; the contains check stops a text from being added twice.
	 */
	private HashMap<String, ArrayList<String>> bookTipsMap = null;

	private String bookName = null;
	
	private SwipeListView tipsListView = null;
	private TipsAdapter tipsAdapter = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips);
		
		saveData = new SaveData(this);
		bookTipsMap = new HashMap<String, ArrayList<String>>();
	}

	/**
	 * Uses the same grouping as the collection screen, but merges into the caller's map and
	 * records no book order. For example, stored A:x, A:x, A:y adds [x, y] under A. A
	 * JSONException stops the merge and keeps the entries added earlier.
	 */
	private void loadTipsList(HashMap<String, ArrayList<String>> bookTipsMap) {
		try {
			JSONArray jsonArray = new JSONArray(saveData.getString("key_collected_tips"));
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String bookTitle = jsonObject.getString("bookname");
				if (bookTipsMap.containsKey(bookTitle)) {
					if (bookTipsMap.get(bookTitle).contains(jsonObject.getString("text"))) {
						continue;
					} else {
						bookTipsMap.get(bookTitle).add(jsonObject.getString("text"));
					}
				} else {
					ArrayList<String> tipList = new ArrayList<String>();
					tipList.add(jsonObject.getString("text"));
					bookTipsMap.put(bookTitle, tipList);
				}
			}
		} catch (JSONException e) {
			Log.d("TipsShowActivity", e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TipsShowActivity", "onResume()............");
		
		// Read on each resume so the title and list follow the intent's book name; the title is
		// set only when the extra is present.
		bookName = getIntent().getStringExtra("book_name");
		
		if (bookName != null) {
			getSupportActionBar().setTitle(bookName);
		}
		
		loadTipsList(bookTipsMap);
		
		Log.d("book_name", bookName);
		
		tipsListView = (SwipeListView) findViewById(R.id.tips_list_view);
		// The adapter receives only the list mapped to this book name.
		tipsAdapter = new TipsAdapter(this, R.layout.adapter_tips_show, 
				R.id.tip_content, 
				bookTipsMap.get(bookName));
		
		tipsListView.setAdapter(tipsAdapter);
		
		tipsListView.setSwipeListViewListener(new BaseSwipeListViewListener() {
			// Closes any row left swiped open whenever the list data changes.
			@Override
			public void onListChanged() {
				tipsListView.closeOpenedItems();
			}
		});
	}

}
