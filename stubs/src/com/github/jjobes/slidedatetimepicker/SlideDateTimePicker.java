// Stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker):
// show() opens SlideDateTimeDialogFragment (tag "SlideDateTimePicker"), a dialog holding
// Android's DatePicker and TimePicker; OK reports the picked date and time to the listener.
package com.github.jjobes.slidedatetimepicker;

import android.support.v4.app.FragmentManager;

import java.util.Date;

public class SlideDateTimePicker {

    public static final int HOLO_DARK = 1;
    public static final int HOLO_LIGHT = 2;

    private final FragmentManager fragmentManager;
    private SlideDateTimeListener listener;
    private Date initialDate;
    private Date minDate;
    private Boolean is24HourTime;
    private int theme = HOLO_LIGHT;

    public SlideDateTimePicker(FragmentManager fm) {
        fragmentManager = fm;
    }

    /**
     * The library throws when no listener is set and starts at the current date when no initial
     * date is set; this stub passes both on unchecked.
     */
    public void show() {
        SlideDateTimeDialogFragment dialog = new SlideDateTimeDialogFragment();
        dialog.listener = listener;
        dialog.initialDate = initialDate;
        dialog.minDate = minDate;
        dialog.is24HourTime = is24HourTime;
        dialog.theme = theme;
        dialog.show(fragmentManager, "SlideDateTimePicker");
    }

    public static class Builder {

        private final SlideDateTimePicker picker;

        public Builder(FragmentManager fm) {
            picker = new SlideDateTimePicker(fm);
        }

        public Builder setListener(SlideDateTimeListener listener) {
            picker.listener = listener;
            return this;
        }

        public Builder setInitialDate(Date initialDate) {
            picker.initialDate = initialDate;
            return this;
        }

        public Builder setMinDate(Date minDate) {
            picker.minDate = minDate;
            return this;
        }

        public Builder setIs24HourTime(boolean is24HourTime) {
            picker.is24HourTime = is24HourTime;
            return this;
        }

        public Builder setTheme(int theme) {
            picker.theme = theme;
            return this;
        }

        public SlideDateTimePicker build() {
            return picker;
        }
    }
}
