/*
 * Shows a dialog that asks for an email address and can show an error message passed in when it is
 * created. Typing into the field clears that error. The layout's send button acts only when the
 * ValidatedEditText reports valid input. It then hands the text to the registered OnSendListener,
 * if there is one, and dismisses the dialog.
 */
package com.solrelix.dottery.android.ui.auth;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.widget.ValidatedEditText;

public class EnterEmailDialog extends DialogFragment {
    private TextInputLayout emailLayout;
    private ValidatedEditText emailEditText;
    private OnSendListener sendListener;

    public interface OnSendListener {
        void onSend(String email);
    }

    public void setOnSendListener(OnSendListener sendListener) {
        this.sendListener = sendListener;
    }

    /**
     * Stores the error under "error" in the fragment arguments so onCreateDialog can read it. A
     * null or empty error leaves the field with no error shown, because the read falls back to ""
     * and TextUtils.isEmpty skips setError.
     */
    public static EnterEmailDialog getInstance(String error) {
        EnterEmailDialog dialog = new EnterEmailDialog();
        Bundle bundle = new Bundle();
        bundle.putString("error", error);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String error = getArguments().getString("error", "");
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        // The view is inflated with a null parent because AlertDialog.Builder.setView supplies the
        // container the dialog actually uses.
        View v = inflater.inflate(R.layout.dialog_enter_email, null);
        emailLayout = (TextInputLayout) v.findViewById(R.id.dialog_enter_email_til);
        emailEditText = (ValidatedEditText) v.findViewById(R.id.dialog_enter_email_edt_email);
        if (!TextUtils.isEmpty(error)) {
            emailLayout.setError(error);
        }
        // The layout's own send button is used instead of AlertDialog positive and negative
        // buttons, so the dialog closes only when sendClickListener calls dismiss.
        v.findViewById(R.id.dialog_enter_email_btn_send).setOnClickListener(sendClickListener);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);
        emailEditText.addTextChangedListener(textWatcher);
        return builder.create();
    }

    /**
     * Runs after onCreateDialog, once the dialog's window exists. The window is sized to the
     * dialog_width dimension by content height, and its default background is replaced with a
     * transparent one.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
            getDialog().getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // reset errors on any word changes
            emailLayout.setError(null);

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Invalid input does nothing and the dialog stays open. Valid input goes to sendListener when
     * one is set, and the dialog is dismissed in both branches.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (emailEditText.isValid()) {
                if (sendListener == null) {
                    dismiss();
                } else {
                    sendListener.onSend(emailEditText.getText().toString());
                    dismiss();
                }
            }
        }
    };

}
