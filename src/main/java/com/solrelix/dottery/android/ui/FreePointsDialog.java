/*
 * Shows a dialog telling the user how many free points they got, with a redeem button and a close
 * button. onCreateDialog inflates the layout, wires both buttons and keeps the two text views, and
 * onActivityCreated, which runs after it, fills those views from pointsQuantity after restoring it
 * from saved state. Redeeming reports an analytics action, calls the host's listener if one is set
 * and dismisses, while closing only dismisses.
 */
package com.solrelix.dottery.android.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;

public class FreePointsDialog extends DialogFragment {
    private TextView descriptionView;
    private TextView pointsView;
    private RedeemPointsListener redeemListener;
    /**
     * Stays 0 unless setPointsQuantity is called before the dialog's activity is created, since it
     * is only read in onActivityCreated. It is kept in the saved state for a re-created dialog.
     */
    private int pointsQuantity;

    private View.OnClickListener redeemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Analytics is sent before the listener check, so the click is reported even when no
            // listener is set.
            ScreenAnalytics.sendActionAnalytics(getActivity().getApplication(), "Click", "Redeem points", null);

            if (redeemListener != null) {
                redeemListener.redeemPointsClickListener();
            }

            dismiss();
        }
    };

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The screen analytics call runs in every onCreateDialog, and that includes a dialog
        // re-created after a configuration change.
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(), FreePointsDialog.class.getSimpleName(), null);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so layout params on the layout's root element are not applied;
        // the AlertDialog hosts the view instead.
        View dialogContent = inflater.inflate(R.layout.layout_dialog_free_poins, null);

        Button redeemBtn = (Button) dialogContent.findViewById(R.id.dialog_free_points_btn_ok);
        redeemBtn.setOnClickListener(redeemClickListener);

        Button closeBtn = (Button) dialogContent.findViewById(R.id.dialog_free_points_btn_close);
        closeBtn.setOnClickListener(closeClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogContent);

        descriptionView = (TextView) dialogContent.findViewById(R.id.dialog_free_points_tv_got_free_points_text);
        pointsView = (TextView) dialogContent.findViewById(R.id.dialog_free_points_tv_points);

        return builder.create();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // getInt returns 0 when the key is absent.
            pointsQuantity = savedInstanceState.getInt("pointsQuantity");
        }

        // The plural form is picked by pointsQuantity and the same number is formatted into it;
        // under English rules 1 picks the one form and 5 the other form. The result then fills the
        // text_free_points template.
        String plural = getResources().getQuantityString(R.plurals.plural_free_points, pointsQuantity, pointsQuantity);
        descriptionView.setText(String.format(getString(R.string.text_free_points), plural));
        pointsView.setText(String.valueOf(pointsQuantity));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pointsQuantity", pointsQuantity);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Either one being null skips the background change rather than failing.
        if (getDialog() == null || getDialog().getWindow() == null) {
            return;
        }
        // A transparent window background lets only the inflated layout's own background show,
        // without the default dialog frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * The listener is a plain field, not saved in arguments, so the host sets it again on a
     * re-created fragment.
     */
    public void setRedeemPointsClickListener(RedeemPointsListener listener) {
        redeemListener = listener;
    }

    public void setPointsQuantity(int quantity) {
        pointsQuantity = quantity;
    }

    public interface RedeemPointsListener {
        void redeemPointsClickListener();
    }
}
