/*
 * Shows a date dialog and hands the picked day back to the fragment set as its target, as an
 * onActivityResult call with RESULT_OK and the Date under EXTRA_DATE. newInstance stores the start
 * date in the arguments, onCreateDialog reads it back and falls back to the current time, and
 * onDateSet builds the result. A target fragment must be set before the dialog is shown, since
 * onDateSet calls it directly.
 */
package ru.garbetor.cash;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Диалоговое окно выбора даты; the picked day at 00:00 goes to the target fragment under
 * "cash.DATE".
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public static final String EXTRA_DATE = "cash.DATE";
    private static final String ARG_DATE = "date";

    /**
     * A null date opens the dialog on today.
     */
    public static DatePickerFragment newInstance(Date date) {
        Bundle args = new Bundle();
        args.putSerializable(ARG_DATE, date);
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        // Only the stored date can be null here; Calendar.getInstance already holds the current
        // time, which stays when no date was given.
        Date date = (Date) getArguments().getSerializable(ARG_DATE);
        if (date != null)
            c.setTime(date);

        // Calendar.MONTH is zero-based, as DatePickerDialog expects, so no shift is needed: March
        // reaches the dialog as 2.
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR),
                c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // This GregorianCalendar constructor leaves hour, minute and second at zero in the default
        // time zone, so picking 5 March gives 5 March 00:00.
        Date date = new GregorianCalendar(year, month, day).getTime();
        // The request code is the one given to setTargetFragment, so the target can tell this
        // result from its other dialogs.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK,
                new Intent().putExtra(EXTRA_DATE, date));
    }
}
