package com.galremex.idrinkwaterapp.ui;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galremex.idrinkwaterapp.R;

/**
 * The drawer's list of sections. Each row stands for a ConstantValue.ORDER_ID_* section; picking
 * one hands its id to the host activity.
 */
public class NavigationDrawerFragment extends Fragment {

	/** Implemented by the host activity. */
	public interface NavigationDrawerCallbacks {
		void onNavigationDrawerItemSelected(int sectionId);
	}

	public DrawerAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView listView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
		mAdapter = new DrawerAdapter(getResources().getStringArray(R.array.drawer_titles),
				getResources().getIntArray(R.array.drawer_section_ids));
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				((NavigationDrawerCallbacks) getActivity()).onNavigationDrawerItemSelected((int) id);
			}
		});
		return listView;
	}

	/** The rows; the checked one is shown in bold. */
	public class DrawerAdapter extends BaseAdapter {
		private String[] titles;
		private int[] sectionIds;
		private int checkedSectionId;

		DrawerAdapter(String[] titles, int[] sectionIds) {
			this.titles = titles;
			this.sectionIds = sectionIds;
		}

		/** Marks the row of the section id as the current one. */
		public void setCheckedPos(int sectionId) {
			checkedSectionId = sectionId;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public Object getItem(int position) {
			return titles[position];
		}

		@Override
		public long getItemId(int position) {
			return sectionIds[position];
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView row = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_activated_1, parent, false));
			row.setText(titles[position]);
			row.setTypeface(null, sectionIds[position] == checkedSectionId ? Typeface.BOLD : Typeface.NORMAL);
			return row;
		}
	}
}
