/*
 * Shows a dialog built from an inflated layout with a close link and a get-more button.
 * onCreateDialog inflates the view, attaches the two click-listener fields and wraps the view in
 * an AlertDialog. onStart then gives the window a fixed width from a dimension resource and a
 * transparent background. The get-more button first dismisses the dialog, then calls the listener
 * set through setOnGetMoreListener, or starts MorePointsActivity when none is set.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class NotEnoughPointsDialog extends DialogFragment {
    private GetMoreListener getMoreListener;

    /**
     * Set before the dialog is shown. A dialog that the fragment manager recreates has none, and its
     * get-more button then opens the points screen itself, as every listener does.
     */
    public void setOnGetMoreListener(GetMoreListener listener) {
        this.getMoreListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        // The parent is null because no root exists yet; the AlertDialog takes the view through
        // setView.
        View v = inflater.inflate(R.layout.dialog_not_enough_points, null);

        Button getMoreButton = (Button) v.findViewById(R.id.dialog_not_enough_points_btn_get_points);
        TextView closeTextView = (TextView) v.findViewById(R.id.dialog_not_enough_points_tv_close);

        // Both listener fields are initialised in the constructor, before onCreateDialog can run,
        // so they are non-null here.
        closeTextView.setOnClickListener(closeListener);
        getMoreButton.setOnClickListener(getMoreClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog returns null when the fragment is not showing as a dialog, so the window calls
        // are guarded.
        if (getDialog() != null) {
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            // The window exists by onStart, so the fixed width applies here and the height follows
            // the content.
            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            // Colour 0 is fully transparent ARGB, so only the inflated layout's own background is
            // visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private View.OnClickListener closeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener getMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Dismissing comes first, so the dialog closes whichever of the two branches follows.
            dismiss();
            if (getMoreListener != null) {
                getMoreListener.getMorePoints();
            } else {
                startActivity(new Intent(getActivity(), MorePointsActivity.class));
            }
        }
    };

    /**
     * Implemented by a host that handles the get-more request itself instead of the default
     * activity launch.
     */
    public interface GetMoreListener {
        void getMorePoints();
    }
}
