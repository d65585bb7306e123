/*
 * Shows a non-cancelable dialog announcing how many points an exchange earned. The count travels
 * in the fragment's argument bundle, so it survives the fragment being re-created. onCreateDialog
 * puts the count into both a number field and a formatted message, and onStart sizes the window
 * and clears its background. Only the close button ends the dialog: it first notifies the optional
 * DismissListener, then dismisses.
 */
package com.solrelix.dottery.android.ui.chest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class ExchangeSuccessDialog extends DialogFragment {
    private DismissListener dismissListener;

    public static ExchangeSuccessDialog newInstance(int numberOfPoints) {
        ExchangeSuccessDialog fragment = new ExchangeSuccessDialog();
        Bundle args = new Bundle();
        args.putInt("points", numberOfPoints);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to 1 if the "points" key is missing.
        int points = getArguments().getInt("points", 1);
        // Back presses and outside touches cannot close it; the close button is the only way out.
        setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View root = inflater.inflate(R.layout.dialog_exchange_success, null);

        TextView textPoints = (TextView) root.findViewById(R.id.dialog_exchange_success_tv_points);
        TextView textMessage = (TextView) root.findViewById(R.id.dialog_exchange_success_tv_main_text);
        Button close = (Button) root.findViewById(R.id.dialog_exchange_success_btn_close);

        textPoints.setText(String.valueOf(points));
        // The points fill the format string; for example, 150 puts 150 into the message.
        textMessage.setText(String.format(getString(R.string.text_format_exchange_success), points));

        close.setOnClickListener(closeClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // The window is sized in onStart, once the dialog has been created and shown. The width
        // comes from a dimension, the height wraps the content, and the transparent background
        // lets the layout's own background show.
        if (getDialog() != null && getDialog().getWindow() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is notified before the dialog is dismissed.
            if (dismissListener != null) dismissListener.onDismiss();
            dismiss();
        }
    };

    /**
     * The listener is kept only in a field, not in the arguments, so a re-created fragment has
     * none until it is set again.
     */
    public void setSuccessDialogCallback(DismissListener listener) {
        dismissListener = listener;
    }

    interface DismissListener {
        void onDismiss();
    }
}
