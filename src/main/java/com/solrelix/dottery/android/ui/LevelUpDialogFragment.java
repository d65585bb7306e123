/*
 * Shows a level-up dialog with the new level and the bonus points earned. It is created through
 * newInstance, which stores both numbers in the arguments bundle. onCreateDialog inflates a custom
 * view, fills its texts from those arguments and wires the redeem button. Pressing redeem notifies
 * an OnRedeemListener if one is set and then closes the dialog.
 */
package com.solrelix.dottery.android.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;

public class LevelUpDialogFragment extends DialogFragment {


    private OnRedeemListener redeemListener;

    /**
     * The values go in arguments rather than fields, so they survive the fragment being recreated.
     */
    public static LevelUpDialogFragment newInstance(int level, int bonusPoints) {

        LevelUpDialogFragment levelUpDialogFragment = new LevelUpDialogFragment();

        Bundle args = new Bundle();
        args.putInt("level", level);
        args.putInt("points", bonusPoints);

        levelUpDialogFragment.setArguments(args);

        return levelUpDialogFragment;
    }


    @Override
    public void onStart() {
        super.onStart();

        // A transparent window background lets the custom layout's own shape show without the
        // default dialog frame.
        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Reports the screen under FreePointsDialog's simple name.
        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(), FreePointsDialog.class.getSimpleName(), null);

        // Both default to 1 if the arguments lack the keys.
        int level = getArguments().getInt("level", 1);
        int points = getArguments().getInt("points", 1);

        @SuppressLint("InflateParams") View dialogView = View.inflate(getActivity(), R.layout.dialog_level_up, null);
		
		Button redeemButton = (Button) dialogView.findViewById(R.id.level_up_btn_redeem);
		TextView pointsTextView = (TextView) dialogView.findViewById(R.id.level_up_tv_bonus_points);
        TextView levelTextView = (TextView) dialogView.findViewById(R.id.level_up_tv_lvl_quantity);
        String formatTemplate = getString(R.string.text_format_lvl_up_dialog);
        pointsTextView.setText(makeBoldSuffix(String.format(formatTemplate, points)));

        TextView levelReachedView = (TextView) dialogView.findViewById(R.id.level_up_dialog_tv_level_reached);
        levelReachedView.setText(String.format(getString(R.string.text_level_reached), level));
        levelTextView.setText(String.valueOf(level));
		
        redeemButton.setOnClickListener(redeemClickListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        return builder.create();
    }
	
	/**
	 * Bolds everything after the first space. For "Bonus 50 points" the span covers "50 points".
	 * With no space indexOf returns -1, so the span starts at 0 and the whole text is bold.
	 */
	private SpannableString makeBoldSuffix(String text) {
        SpannableString content = new SpannableString(text);
        content.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(' ') + 1, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return content;
    }

    /**
     * The listener is notified before dismiss, so it runs while the fragment is still attached.
     */
    private View.OnClickListener redeemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (redeemListener != null) {
                redeemListener.onRedeem();
            }
            dismiss();
        }
    };

    public interface OnRedeemListener {
        void onRedeem();
    }
}
