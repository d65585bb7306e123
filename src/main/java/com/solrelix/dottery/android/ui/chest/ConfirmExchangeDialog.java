/*
 * Asks the user to confirm an exchange for a number of points and reports a yes through
 * ConfirmExchangeCallback. Either button dismisses the dialog.
 */
package com.solrelix.dottery.android.ui.chest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class ConfirmExchangeDialog extends DialogFragment {
    private ConfirmExchangeCallback callback;

    /**
     * The points go in the arguments bundle, so they are still there when the framework recreates
     * the dialog.
     */
    public static ConfirmExchangeDialog newInstance(int points) {
        final ConfirmExchangeDialog dialog = new ConfirmExchangeDialog();
        final Bundle args = new Bundle();
        args.putInt("points", points);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Only this instance holds the callback. A recreated dialog has none until this is called
     * again, and confirming then only dismisses.
     */
    public void setConfirmExchangeCallback(ConfirmExchangeCallback c) {
        callback = c;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String points = String.valueOf(getArguments().getInt("points"));
        final View view = View.inflate(getActivity(), R.layout.dialog_confirm_exchange, null);
        final TextView pointsText = (TextView) view.findViewById(R.id.confirm_exchange_points);
        // The points, already a string, fill the placeholder in the format resource.
        final String text = String.format(getString(R.string.text_format_are_you_sure_exchange_item), points);
        final Button yesButton = (Button) view.findViewById(R.id.exchange_btn_exchange);
        final Button noButton = (Button) view.findViewById(R.id.exchange_btn_cancel);
        yesButton.setOnClickListener(confirmListener);
        noButton.setOnClickListener(cancelListener);
        pointsText.setText(text);
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    private View.OnClickListener confirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (callback != null) {
                // The callback runs before dismiss, while the dialog is still attached.
                callback.onExchangeConfirmed();
            }
            dismiss();
        }
    };

    private View.OnClickListener cancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dismiss();
        }
    };

    interface ConfirmExchangeCallback {
        void onExchangeConfirmed();
    }
}
