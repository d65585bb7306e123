/*
 * Progress dialog with a transparent window background whose content is replaced by the
 * dialog_process_progress layout, so only that layout is visible.
 */
package com.solrelix.dottery.android.ui.widget;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;

import com.solrelix.dottery.android.R;

public class ProcessProgressDialog extends ProgressDialog {

    public ProcessProgressDialog(Context context) {
        super(context);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate has built the default progress layout, so this layout replaces
        // it.
        setContentView(R.layout.dialog_process_progress);
    }
}
