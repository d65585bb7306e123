/*
 * Shows a dialog with a message passed in through the argument bundle and a close button that
 * dismisses it. The message is read back in onCreateDialog, so it is kept if the fragment is
 * re-created. Unlike the exchange dialog, it stays cancelable and reports its dismissal to no one.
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

public class LowLevelDialog extends DialogFragment {
    public static LowLevelDialog newInstance(String message) {
        LowLevelDialog dialog = new LowLevelDialog();
        Bundle args = new Bundle();
        args.putString("message", message);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String message = getArguments().getString("message");

        View root = View.inflate(getActivity(), R.layout.dialog_low_level, null);
        TextView messageView = (TextView) root.findViewById(R.id.low_level_tv_locked_till_level);
        Button closeButton = (Button) root.findViewById(R.id.low_level_btn_close);

        // A null message, as when the key is missing, leaves the text view empty.
        messageView.setText(message);
        closeButton.setOnClickListener(closeClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(root);
        return builder.create();
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };
}
