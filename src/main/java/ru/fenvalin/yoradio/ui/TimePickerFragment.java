package ru.fenvalin.yoradio.ui;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;

import androidx.fragment.app.DialogFragment;

/**
 * Диалоговое окно для выбора времени
 */
public class TimePickerFragment extends DialogFragment {
    private TimePickerDialog.OnTimeSetListener listener;

    /**
     * Hour and minute travel in the arguments. The listener is set directly on the instance, so
     * after a recreation the owner sets it again through setListener.
     */
    public static TimePickerFragment newInstance(int hour, int minute,
            TimePickerDialog.OnTimeSetListener listener) {
        TimePickerFragment fragment = new TimePickerFragment();
        fragment.listener = listener;
        Bundle args = new Bundle();
        args.putInt("Hour", hour);
        args.putInt("Minute", minute);
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(TimePickerDialog.OnTimeSetListener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The 24-hour or AM/PM display follows the device setting. Hour and minute are read from
        // arguments, so the fragment must be built through newInstance.
        return new TimePickerDialog(
                getActivity(),
                listener,
                getArguments().getInt("Hour"),
                getArguments().getInt("Minute"),
                DateFormat.is24HourFormat(getActivity()));
    }
}
