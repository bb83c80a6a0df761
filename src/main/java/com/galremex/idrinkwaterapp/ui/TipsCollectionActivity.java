/*
 * Lists the books that have collected tips, rebuilding the list on every resume from the JSON
 * array stored under key_collected_tips. loadTipsList groups tip texts by book name into a fresh
 * map and a name list in first-seen order. onResume then hands both to BooksAdapter on the booksLV
 * list, which is set to single choice.
 */
package com.galremex.idrinkwaterapp.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.widget.ListView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.adapter.BooksAdapter;
import com.galremex.idrinkwaterapp.base.BaseActivity;
import com.galremex.idrinkwaterapp.common.SaveData;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TipsCollectionActivity extends BaseActivity {

	private SaveData saveData = null;
	
	/**
	 * Maps a book name to its distinct tip texts in stored order; it is filled together with
	 * bookNames.
	 */
	private HashMap<String, ArrayList<String>> bookTipsMap = null;
	
	private BooksAdapter booksAdapter = null;
	private ListView listView = null;
	/**
	 * Holds book names in the order each first appears in the stored array, one entry per distinct
	 * name.
	 */
	private ArrayList<String> bookNames = null;	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tips_collection);
		
		saveData = new SaveData(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; 
		//this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_tips_collection, menu);
		return true;
	}

	/**
	 * Creates new collections on each call, so tips removed from storage disappear on resume. For
	 * example, stored A:x, B:y, A:x, A:z gives names [A, B], with A mapped to [x, z] and B to [y].
	 * A JSONException stops the loop and keeps whatever was built so far.
	 */
	private void loadTipsList() {
		try {
			JSONArray jsonArray = new JSONArray(saveData.getString("key_collected_tips"));
			bookTipsMap = new HashMap<String, ArrayList<String>>();
			bookNames = new ArrayList<String>();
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
					bookNames.add(bookTitle);
				}
			}
		} catch (JSONException e) {
			Log.d("TipsCollectionActivity", e.getMessage());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d("TipsCollectionActivity", "onResume()............");
		
		getSupportActionBar().setTitle(getResources().getString(R.string.title_tips_collection));
		
		// Loads before the adapter is built, because the adapter is handed the new map and list
		// objects this call creates.
		loadTipsList();

		booksAdapter = new BooksAdapter(this, R.layout.adapter_books, bookNames, bookTipsMap);

		listView = (ListView)findViewById(R.id.booksLV);

		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setAdapter(booksAdapter);
	}

}
