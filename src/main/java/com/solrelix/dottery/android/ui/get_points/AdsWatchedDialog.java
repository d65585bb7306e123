/*
 * Shows a fixed-width dialog reporting how many points were earned for watching ads, with a close
 * button that notifies an optional CloseListener and then dismisses. The caller sets the listener
 * and the point count before showing it. onCreateDialog inflates the layout and keeps the points
 * TextView, and onActivityCreated, which runs after it, writes the stored count into that view.
 * onStart then sizes the window and clears its background.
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

public class AdsWatchedDialog extends DialogFragment {

    /**
     * Set in onCreateDialog and read in onActivityCreated, so it is non-null by the time the text
     * is written.
     */
    private TextView pointsView;
    private int points;

    private CloseListener callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_ads_watched, null);
        pointsView = (TextView) view.findViewById(R.id.dialog_video_watched_tv_points);
        view.findViewById(R.id.dialog_video_watched_btn_close).setOnClickListener(closeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pointsView.setText(String.valueOf(points));
    }

    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is optional; without one the button only dismisses the dialog.
            if (callback != null)
                callback.onCloseClick();

            AdsWatchedDialog.this.dismiss();
        }
    };

    public void setDialogCallback(CloseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Color 0 is fully transparent, so no window background is drawn behind the inflated
            // layout.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    /**
     * Only the value held when onActivityCreated runs is displayed; if this is never called, 0 is
     * shown.
     */
    public void setPoints(int points) {
        this.points = points;
    }

}
