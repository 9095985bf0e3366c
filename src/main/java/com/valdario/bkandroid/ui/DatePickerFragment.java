/*
 * Date picker dialog that opens on today's date, or on the date in the "dateBundle" argument,
 * written year-month-day. The chosen date goes to the host activity, which must implement
 * DatePickerDialog.OnDateSetListener.
 */
package com.valdario.bkandroid.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * DatePickerFragment
 */
public class DatePickerFragment extends DialogFragment {

    /**
     * onCreateDialog
     * @param savedInstanceState Instance state if there are bundle
     * @return Datepickerdialog
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);
        Bundle bundle = getArguments();
        if (bundle != null) {
            String dataswap = bundle.getString("dateBundle");
            // The argument must have three dash-separated numeric parts: year, month, day.
            String[] newdataswap = dataswap.split("-");
            year = Integer.parseInt(newdataswap[0]);
            // Calendar months count from zero, so a month part of 03 becomes 2.
            month = Integer.parseInt(newdataswap[1]) - 1;
            day = Integer.parseInt(newdataswap[2]);
        }
        // The activity is cast to the listener here, so a host without OnDateSetListener throws
        // ClassCastException.
        return new DatePickerDialog(getActivity(), (DatePickerDialog.OnDateSetListener) getActivity(), year, month, day);
    }

}
