// Stand-in for the SlideDateTimePicker library (com.github.jjobes.slidedatetimepicker):
// what the picker dialog reports back.
package com.github.jjobes.slidedatetimepicker;

import java.util.Date;

public abstract class SlideDateTimeListener {

    public abstract void onDateTimeSet(Date date);

    public void onDateTimeCancel() {
    }
}
