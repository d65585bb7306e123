/*
 * Shows a fixed-width success dialog displaying a points string, with a close button that calls an
 * optional CloseListener and then dismisses. It uses the support-library DialogFragment. setPoints
 * and setSteamCallback must be called before it is shown, because onCreateDialog captures the
 * TextView and onActivityCreated, which follows it, copies the stored string into it. onStart
 * sizes the window to the shared ad-dialog width and makes its background transparent.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class SteamSuccessDialog extends DialogFragment {

    private TextView pointsView;
    /**
     * Shown verbatim with no formatting; a null value leaves the TextView empty.
     */
    private String points;

    /**
     * Public as well as settable through setSteamCallback; both paths set the same reference that
     * the close button reads.
     */
    public CloseListener callback;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        @SuppressLint("InflateParams")
        View view = inflater.inflate(R.layout.dialog_success_steam, null);
        pointsView = (TextView) view.findViewById(R.id.dialog_steam_tv_points);
        view.findViewById(R.id.dialog_steam_btn_close).setOnClickListener(closeListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);

        return builder.create();
    }

    public void setSteamCallback(CloseListener callback) {
        this.callback = callback;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        pointsView.setText(points);
    }

    private OnClickListener closeListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (callback != null)
                callback.onCloseClick();

            SteamSuccessDialog.this.dismiss();
        }
    };

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null && getDialog().getWindow() != null) {
            // Uses the same dimension as the other dialogs in this package, while the height wraps
            // the content.
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    public void setPoints(String points) {
        this.points = points;
    }

}
