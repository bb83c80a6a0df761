package com.galremex.idrinkwaterapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.ui.TipsShowActivity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the books that have collected tips, each with its number of tips. A row click opens
 * TipsShowActivity with the book's name in the "book_name" extra.
 */
public class BooksAdapter extends ArrayAdapter<String> {

	private LayoutInflater layoutInflater;
	private HashMap<String, ArrayList<String>> bookTipsMap;
	private int resourceID;

	public BooksAdapter(Context context, int resource, ArrayList<String> names,
			HashMap<String, ArrayList<String>> bookTipsMap) {
		super(context, resource, names);
		layoutInflater = LayoutInflater.from(context);
		this.bookTipsMap = bookTipsMap;
		resourceID = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(resourceID, parent, false);
		}
		final String bookName = getItem(position);
		((TextView) convertView.findViewById(R.id.book_name)).setText(bookName);
		((TextView) convertView.findViewById(R.id.book_tips_count))
				.setText(String.valueOf(bookTipsMap.get(bookName).size()));
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), TipsShowActivity.class);
				intent.putExtra("book_name", bookName);
				getContext().startActivity(intent);
			}
		});
		return convertView;
	}
}
