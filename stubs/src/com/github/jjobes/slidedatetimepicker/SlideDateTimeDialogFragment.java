// Stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker):
// the picker dialog, Android's DatePicker above its TimePicker, built in code.
// OK -> listener.onDateTimeSet(picked date and time); Cancel or back -> onDateTimeCancel().
package com.github.jjobes.slidedatetimepicker;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.format.DateFormat;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class SlideDateTimeDialogFragment extends DialogFragment {

    SlideDateTimeListener listener;
    Date initialDate;
    Date minDate;
    Boolean is24HourTime;
    int theme;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final DatePicker datePicker = new DatePicker(getActivity());
        final TimePicker timePicker = new TimePicker(getActivity());
        Calendar c = Calendar.getInstance();
        c.setTime(initialDate);
        if (minDate != null) {
            datePicker.setMinDate(minDate.getTime());
        }
        datePicker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        timePicker.setIs24HourView(is24HourTime != null ? is24HourTime : DateFormat.is24HourFormat(getActivity()));
        timePicker.setCurrentHour(c.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(c.get(Calendar.MINUTE));

        // The library shows the date and the time on two tabs the user slides between; this stub
        // stacks both Android pickers in one scrolling view instead.
        LinearLayout layout = new LinearLayout(getActivity());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        ScrollView scroll = new ScrollView(getActivity());
        scroll.addView(layout);

        return new AlertDialog.Builder(getActivity(), theme == SlideDateTimePicker.HOLO_DARK
                ? android.R.style.Theme_Holo_Dialog : android.R.style.Theme_Holo_Light_Dialog)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Calendar picked = Calendar.getInstance();
                        picked.clear();
                        picked.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                                timePicker.getCurrentHour(), timePicker.getCurrentMinute());
                        listener.onDateTimeSet(picked.getTime());
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateTimeCancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onDateTimeCancel();
    }
}
