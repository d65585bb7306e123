/*
 * Shows a dialog telling the user when something becomes available again, built entirely from the
 * fragment arguments, with a close button that only dismisses. onCreateDialog reads
 * availableAfter, formats it as hours and minutes, and puts that text into the layout. onStart
 * then fixes the window width and clears its background.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

import java.util.Calendar;
import java.util.TimeZone;

public class UnavailableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_unavailable_now, null);

        // Requires arguments to be set, or getArguments() is null; a missing key yields 0, which
        // is shown as 0 hours 0 minutes.
        long availableAfter = getArguments().getLong("availableAfter", 0);
        // Reading the millis through a UTC calendar turns a duration into hour-of-day and minute:
        // 5400000 ms gives hour 1, minute 30. Durations of a day or more wrap, so 90000000 ms (25
        // h) also shows hour 1. Minutes are not zero-padded, so 3900000 ms shows 1 and 5.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTimeInMillis(availableAfter);
        String timeLeft = getString(R.string.text_format_chest_time_left,
                String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)),
                String.valueOf(calendar.get(Calendar.MINUTE)));
        TextView timeView = (TextView) view.findViewById(R.id.dialog_unavailable_tv_time);
        timeView.setText(getString(R.string.text_will_be_available, timeLeft));

        view.findViewById(R.id.dialog_unavailable_btn_close).setOnClickListener(closeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            UnavailableDialog.this.dismiss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
