/*
 * Shows a result dialog with a title, a description, an optional points count and a close button
 * with a settable label. The getInstance factories pack these values into the argument bundle.
 * onCreateDialog reads them back, using string resources for any missing text. onStart fixes the
 * window width and clears its background. It extends the platform DialogFragment, so it is shown
 * through the platform fragment manager.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;

public class PurchaseResultDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.dialog_purchase_result, null);

        // Arguments are required; an instance created without getInstance or setArguments has
        // none, and these reads would fail. Bundle.getString also returns the default for a key
        // mapped to null, so getInstance with a null title still shows the default title.
        String title = getArguments().getString(
                "title",
                getString(R.string.text_good_job)
        );

        String description = getArguments().getString(
                "description",
                getString(R.string.text_video_complete)
        );

        // Zero, the default, means no points to show.
        int points = getArguments().getInt("points", 0);

        String ctaText = getArguments().getString(
                "cta_text",
                getString(R.string.text_close)
        );

        Button closeButton = (Button) v.findViewById(R.id.dialog_purchase_result_btn_close);
        TextView titleView = (TextView) v.findViewById(R.id.dialog_purchase_result_tv_title);
        TextView descriptionView = (TextView) v.findViewById(R.id.dialog_purchase_result_tv_description);
        TextView pointsView = (TextView) v.findViewById(R.id.dialog_purchase_result_tv_points);

        closeButton.setOnClickListener(dismissListener);
        closeButton.setText(ctaText);
        titleView.setText(title);
        descriptionView.setText(description);
        // For example, 50 shows "50", while 0 hides the view.
        pointsView.setVisibility(points == 0 ? View.GONE : View.VISIBLE);
        pointsView.setText(String.valueOf(points));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(v);

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            // The same width dimension is applied as in the get-points dialog.
            int width = getResources().getDimensionPixelSize(R.dimen.watch_ads_dialog_width);

            getDialog().getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
    }

    private View.OnClickListener dismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    /**
     * Leaves cta_text unset, so the button shows the default close text.
     */
    public static PurchaseResultDialog getInstance(String title, String description, int points) {
        PurchaseResultDialog dialog = new PurchaseResultDialog();

        Bundle arguments = new Bundle();
        arguments.putString("title", title);
        arguments.putString("description", description);
        arguments.putInt("points", points);

        dialog.setArguments(arguments);
        return dialog;
    }

    public static PurchaseResultDialog getInstance(String title, String description, int points, String ctaText) {
        PurchaseResultDialog dialog = PurchaseResultDialog.getInstance(title, description, points);
        // Adds the label to the bundle attached just above; this runs before the dialog is shown,
        // so onCreateDialog sees it.
        dialog.getArguments().putString("cta_text", ctaText);

        return dialog;
    }
}
