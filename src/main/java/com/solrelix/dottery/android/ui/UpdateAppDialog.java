/*
 * Asks the user to update the app, with texts passed through getInstance and kept in the
 * fragment's arguments so that a re-created dialog shows them again. onCreateDialog reads each
 * text, falls back to a string resource where one is missing, and wires the update and cancel
 * buttons. Update opens the app's store page, first through the market scheme and then in a
 * browser, and then dismisses; cancel only dismisses. Every dismissal goes through onDismiss,
 * which calls the callback set with setOnDialogCallback.
 */
package com.solrelix.dottery.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

public class UpdateAppDialog extends DialogFragment {
    private DismissCallback dismissCallback;
    private View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The app's own package name is used, so the store page that opens is this app's
            // listing.
            String appPackageName = getActivity().getPackageName();
            openMarket(appPackageName);

            // The dialog is dismissed after the attempt, whether the store app opens, the web page
            // opens or only a toast shows.
            dismiss();
        }
    };

    private View.OnClickListener cancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Use this rather than the constructor, because onCreateDialog reads getArguments, which is
     * null on a dialog built without arguments.
     */
    public static UpdateAppDialog getInstance(String title, String description, String update, String cancel) {
        UpdateAppDialog updateDialog = new UpdateAppDialog();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("description", description);
        args.putString("cta", update);
        args.putString("close", cancel);

        updateDialog.setArguments(args);
        return updateDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getString returns the default both when the key is missing and when it holds
        // null, so getInstance(null, ...) shows the text_update_required title.
        String title = getArguments().getString("title", getString(R.string.text_update_required));
        String message = getArguments().getString("description", getString(R.string.text_old_version));
        String cta = getArguments().getString("cta", getString(R.string.text_update));
        String close = getArguments().getString("close", getString(R.string.text_cancel));

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogContent = inflater.inflate(R.layout.dialog_update_app, null);

        TypefacedTextView titleView = (TypefacedTextView) dialogContent.findViewById(R.id.update_app_title);
        TextView descriptionView = (TextView) dialogContent.findViewById(R.id.update_app_description);
        Button updateBtn = (Button) dialogContent.findViewById(R.id.update_app_btn_update);
        Button cancelBtn = (Button) dialogContent.findViewById(R.id.update_app_btn_cancel);

        updateBtn.setText(cta);
        cancelBtn.setText(close);
        titleView.setText(title);
        descriptionView.setText(message);
        updateBtn.setOnClickListener(updateClickListener);
        cancelBtn.setOnClickListener(cancelClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent);

        return builder.create();
    }

    private void openMarket(String appPackageName) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            // No store app installed, fall back to the web store page
            openBrowserStore(appPackageName);
        }
    }

    private void openBrowserStore(String appPackageName) {
        try {
            // The web store address takes the same id query. If no app can open it either, the
            // user gets only a toast.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(getActivity(), R.string.error_no_browser, Toast.LENGTH_LONG).show();
        }
    }

    public void setOnDialogCallback(DismissCallback callback) {
        // The callback is held only in a field and not in the arguments, so a re-created dialog
        // has no callback until the host sets it again.
        dismissCallback = callback;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // super.onDismiss runs first, so the fragment's own dismissal handling happens before the
        // callback hears of it.
        super.onDismiss(dialog);

        if (dismissCallback != null) {
            dismissCallback.onDismiss();
        }
    }

    public interface DismissCallback {
        void onDismiss();
    }
}
