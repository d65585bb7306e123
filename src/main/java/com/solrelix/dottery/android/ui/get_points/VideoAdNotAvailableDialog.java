/*
 * Shows a static dialog telling the user that no video ad is available, with a close button that
 * just dismisses it. onCreateDialog inflates the layout and wires the button. onStart sets the
 * window to the shared ad-dialog width, with content height and a transparent background.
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

import com.solrelix.dottery.android.R;

public class VideoAdNotAvailableDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_video_ad_not_available, null);

        view.findViewById(R.id.dialog_video_ad_not_available_btn_close).setOnClickListener(closeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    /**
     * Dismissing is the only effect; no listener is notified.
     */
    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            VideoAdNotAvailableDialog.this.dismiss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // Width is fixed from resources while height wraps the layout; color 0 in the drawable
            // below is transparent.
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }
}
