/*
 * Edits or deletes one drink-water reminder that arrives as a serialized PlanItem argument and is
 * read into mPlan in onCreate, before any view work. onCreateView fills a text field and a time
 * field, and the time can only be changed through a time picker. Update checks that neither field
 * is empty, refuses a time owned by another reminder, and rewrites the row found by the old id. It
 * then cancels the reminder's alarm and schedules a new one under the same PendingIntent request
 * code. Delete asks for confirmation, removes the row by id and cancels the alarm only when
 * exactly one row went.
 */
package com.galremex.idrinkwaterapp.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.beardedhen.androidbootstrap.BootstrapButton;
import com.galremex.idrinkwaterapp.R;
import com.galremex.idrinkwaterapp.base.BaseFragment;
import com.galremex.idrinkwaterapp.common.UsefulData;
import com.galremex.idrinkwaterapp.database.TableNotification;
import com.galremex.idrinkwaterapp.model.PlanItem;
import com.galremex.idrinkwaterapp.service.NotifyService;
import com.galremex.idrinkwaterapp.utils.Utils;

import java.util.Calendar;

public class UpdateNotificationFragment extends BaseFragment{

	/**
	 * Bundle key under which newInstance stores the plan and onCreate reads it back.
	 */
	private static final String ARG_PLAN = "notification_in_plan";
	private EditText timeED, textED;
	private BootstrapButton updateBtn, deleteBtn;
	/**
	 * Reminder being edited; its id, status, detail and PendingIntent request code are reused by
	 * both the update and delete paths.
	 */
	private PlanItem mPlan;

	/**
	 * The plan travels in the arguments Bundle, which the framework keeps when it recreates the
	 * fragment, rather than through a constructor parameter.
	 */
	public static UpdateNotificationFragment newInstance(PlanItem plan) {
		UpdateNotificationFragment fragment = new UpdateNotificationFragment();
		Bundle args = new Bundle();
		args.putSerializable(ARG_PLAN, plan);
		fragment.setArguments(args);
		return fragment;
	}

	public UpdateNotificationFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mPlan = (PlanItem) getArguments().getSerializable(ARG_PLAN);
		}
		// Without this the framework does not call onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clearing first drops items added by the activity or earlier fragments, so only this
		// screen's menu shows.
		menu.clear();
		inflater.inflate(R.menu.update_notification, menu);
		super.onCreateOptionsMenu(menu, inflater);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_update_notification, container, false);

		textED = (EditText) view.findViewById(R.id.textED);
		timeED = (EditText) view.findViewById(R.id.TimerED);
		// Not focusable, so no keyboard opens; a click opens the picker instead, which keeps the
		// text in the hour:minute form that finishUpdate splits.
		timeED.setFocusable(false);

		updateBtn = (BootstrapButton) view.findViewById(R.id.updateBtn);
		deleteBtn = (BootstrapButton) view.findViewById(R.id.deleteBtn);

		timeED.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openTimePicker();
			}
		});

		updateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update runs only after both fields pass the emptiness check.
				if (checkValidation()) {
					updateRecord();
					getBack();
				}
			}
		});

		deleteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showConfirmationAlert(mPlan);
			}
		});

		//Populate UI controls from the fragment arguments
		if (mPlan != null) {
			timeED.setText(mPlan.getPlanTime());
			textED.setText(mPlan.getPlanText());
		}
		return view;
	}
	/**
	 * The picker starts at the current time and uses a 12-hour display (false), but the listener
	 * writes the 24-hour hourOfDay, so 7:05 PM gives getPadding(19) + ":" + getPadding(5).
	 */
	private void openTimePicker() {
		final Calendar c = Calendar.getInstance();
        TimePickerDialog dialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				timeED.setText(getPadding(hourOfDay) + ":" + getPadding(minute));
			}
		},c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE),
				false);
		// A transparent window background shows the dialog's own layout without the default frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
				Color.TRANSPARENT));
		dialog.show();
	}

	/**
	 * Replaces the container with a new NotificationsFragment built with argument 2.
	 */
	private void getBack() {
		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.container, NotificationsFragment.newInstance(2));
		transaction.commit();
	}

	/**
	 * The && stops at the first field reported empty, so the time is checked only when the text
	 * passes.
	 */
	private boolean checkValidation() {
		return (!objValidation.checkEmpty(textED,
				getString(R.string.alert_text))
				&& !objValidation.checkEmpty(timeED,
				getString(R.string.time)));
	}

	private void updateRecord() {
		// A reminder's id is its time, so a time that another reminder has is refused, as in add.
		if (!timeED.getText().toString().equals(mPlan.getPlanId()) && objNotification.isRecordExist(timeED.getText().toString())) {
			Toast.makeText(getActivity(), getString(R.string.msg_already_plan), Toast.LENGTH_LONG).show();
			return;
		}

		ContentValues values = new ContentValues();
		// The new time becomes the key while update matches the old id, so editing 08:00 to 09:30
		// rewrites the row with id 08:00 to id 09:30.
		values.put(TableNotification.KEY_ID, timeED.getText().toString());
		values.put(TableNotification.KEY_TEXT, textED.getText().toString());
		// Sound is stored empty; status and detail are copied unchanged from the plan.
		values.put(TableNotification.KEY_SOUND, "");
		values.put(TableNotification.KEY_TIME, timeED.getText().toString());
		values.put(TableNotification.KEY_STATUS, mPlan.getPlanStatus());
		values.put(TableNotification.KEY_DETAIL, mPlan.getPlanDetail());

		finishUpdate(objNotification.update(values, mPlan.getPlanId()));
	}

	private void finishUpdate(long updatedRows) {
		// Only -1 counts as failure; any other result, including 0, goes on to reschedule.
		if (updatedRows != -1) {

			// The old alarm is cancelled before the new one is set because both use the same
			// request code; "09:30" then splits into hour 9 and minute 30.
			deleteNotification();
			String[] time = timeED.getText().toString().split(":");
			int hour = Integer.parseInt(time[0]);
			int min = Integer.parseInt(time[1]);
			Utils.createNotification(getActivity(), mPlan.getPlanPIID(), hour, min);

			getActivity().getSupportFragmentManager().popBackStack();

			Toast.makeText(getActivity(), getString(R.string.msg_plan_updated),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Cancels by rebuilding a PendingIntent that matches the scheduled one (same NotifyService
	 * intent and the plan's request code), since AlarmManager matches on these.
	 */
	private void deleteNotification() {
		Intent myIntent = new Intent(getActivity(), NotifyService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(getActivity(),
				mPlan.getPlanPIID(), myIntent, 0);
		alarmManager.cancel(pendingIntent);
		UsefulData.Log("deleted Notification");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.i("UpdateNotification", "onResume()............");
		((MainActivity) getActivity())
				.setActionBarTitle(getActivity().getResources().getString(R.string.title_notifications_edit));
	}

	/**
	 * After a positive answer the row and alarm are removed and the activity reloads the
	 * notifications list.
	 */
	private void showConfirmationAlert(final PlanItem plan) {
		Utils.showConfirmDialog(getActivity(), R.string.delete, R.string.confirm_delete,
				null, new Utils.ClickListener() {
					@Override
					public void onPositive(int which, View view) {
						deleteRecord(plan.getPlanId(), plan.getPlanPIID());

						((MainActivity) getActivity()).reloadNotificationsFragment();
					}
				});
	}

	/**
	 * KEY_ID holds the reminder's time string, so this deletes the row for that time.
	 */
	private void deleteRecord(String id, int pid) {
		int deletedCount = objNotification
				.deleteValue(TableNotification.TABLE_NAME,
						TableNotification.KEY_ID, id);
		finishThisActivity(deletedCount,pid);
	}

	private void finishThisActivity(int deletedCount, int pid) {
		// Zero or several deleted rows show the failure message and leave any alarm in place.
		if (deletedCount == 1) {
			objUsefulData.showMsgOnUI(getActivity().getString(R.string.sql_deleted));
			deleteNotification(pid);
		} else
			objUsefulData.showMsgOnUI(getActivity().getString(R.string.sql_not_deleted));
	}

	/**
	 * Same cancellation as the no-argument version, but takes the request code from the plan
	 * captured by the delete dialog.
	 */
	private void deleteNotification(int pid) {
		Intent myIntent = new Intent(getActivity(), NotifyService.class);
		AlarmManager alarmManager = (AlarmManager) getActivity()
				.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pendingIntent = PendingIntent.getService(getActivity(),
				pid, myIntent, 0);
		alarmManager.cancel(pendingIntent);
		UsefulData.Log("deleted Notification");
	}

}
