/*
 * Builds a 24-hour time picker dialog that delivers the chosen time to the hosting activity, which
 * must implement TimePickerDialog.OnTimeSetListener or the cast fails.
 */
package com.valdario.bkandroid.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment {
    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        int hour, minutes;
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        hour = c.get(Calendar.HOUR_OF_DAY);
        minutes = c.get(Calendar.MINUTE);

        Bundle bundle = this.getArguments();
        // Arguments, when given, override the current time: timeBundle must hold an hour and a
        // minute separated by a colon, so 07:30 gives hour 7 and minutes 30.
        if (bundle != null) {
            String time = bundle.getString("timeBundle");
            String[] timeArray = time.split(":");

            hour = Integer.parseInt(timeArray[0]);
            minutes = Integer.parseInt(timeArray[1]);
        }

        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), (TimePickerDialog.OnTimeSetListener) getActivity(), hour, minutes, true);
    }
}
