/*
 * Opens the platform date picker preset to today and, when the user confirms, hands the chosen
 * date as text to the listener set through setListner; with no listener set, the choice is
 * dropped.
 */
package app.cre.ru.cre.utilities.customviews;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Locale;

/**
 * Диалог выбора даты, выбранная дата отдается в колбэк строкой dd.MM.yyyy
 */
public class MyDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    public interface ChangeDate {
        void onChangeDate(String dateText);
    }

    private ChangeDate listner;

    public void setListner(ChangeDate listner) {
        this.listner = listner;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The picker's month is zero-based, so month index 0 prints as 01; Locale.US keeps the
        // digits ASCII whatever the device locale.
        if (listner != null)
            listner.onChangeDate(String.format(Locale.US, "%02d.%02d.%04d", day, month + 1, year));
    }
}
