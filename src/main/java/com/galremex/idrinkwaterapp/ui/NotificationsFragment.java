package com.galremex.idrinkwaterapp.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.adapter.NotificationAdapter;
import com.galremex.idrinkwaterapp.base.BaseFragment;
import com.galremex.idrinkwaterapp.model.PlanItem;

/**
 * The reminder list: one row per stored reminder; a row opens UpdateNotificationFragment.
 */
public class NotificationsFragment extends BaseFragment {

	private static final String ARG_SECTION_NUMBER = "section_number";
	private int mSectionNumber;

	public static NotificationsFragment newInstance(int sectionNumber) {
		NotificationsFragment fragment = new NotificationsFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_SECTION_NUMBER, sectionNumber);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mSectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_notifications, container, false);
		final NotificationAdapter adapter = new NotificationAdapter(getActivity());
		for (PlanItem plan : objNotification.getAllData(null, null)) {
			adapter.addItem(plan);
		}
		ListView listView = (ListView) view.findViewById(R.id.notificationListView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
				getFragmentManager().beginTransaction()
						.replace(R.id.container, UpdateNotificationFragment.newInstance(adapter.getItem(position)))
						.addToBackStack(null)
						.commit();
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		((MainActivity) getActivity()).setActionBarTitle(getString(R.string.title_notifications));
		((MainActivity) getActivity()).mNavigationDrawerFragment.mAdapter.setCheckedPos(mSectionNumber);
		((MainActivity) getActivity()).mCurrentPosition = mSectionNumber;
	}
}
