/*
 * Asks the user to confirm logging out. Yes sends a click analytics event, dismisses the dialog
 * and then notifies the optional LogoutListener. Cancel only dismisses.
 */
package com.solrelix.dottery.android.ui.auth;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;

public class LogoutDialog extends DialogFragment {
    private LogoutListener logoutListener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.text_logout_insurance).setPositiveButton(R.string.text_yes, confirmClickListener).setNegativeButton(R.string.text_cancel, cancelClickListener);
        return builder.create();
    }

    public void setMainLogoutCallback(LogoutListener logoutListener) {
        this.logoutListener = logoutListener;
    }

    /**
     * The listener is null-checked because setMainLogoutCallback may never have been called, in
     * which case confirming only records analytics and closes the dialog.
     */
    private DialogInterface.OnClickListener confirmClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            ScreenAnalytics.sendActionAnalytics(getActivity().getApplication(), "Click", "Logout", null);
            LogoutDialog.this.dismiss();
            if (logoutListener != null) {
                logoutListener.onConfirmLogout();
            }
        }
    };

    private DialogInterface.OnClickListener cancelClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            LogoutDialog.this.dismiss();
        }
    };

    public interface LogoutListener {
        void onConfirmLogout();
    }
}
