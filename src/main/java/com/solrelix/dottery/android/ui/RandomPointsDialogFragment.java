/*
 * Runs a dialog that spins an image while random points are being awarded. Pressing OK first
 * checks connectivity: with no connection it calls onNoInternet and closes. Otherwise it locks the
 * button and the dialog, calls onRandomPointsClick and starts an endless spin. The host ends the
 * spin by calling setAnimationRepeat(false). At the next repeat boundary the animator cancels,
 * calls onAnimationEnd and dismisses, so the callback decides when the result is shown.
 */
package com.solrelix.dottery.android.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.ScreenAnalytics;

public class RandomPointsDialogFragment extends DialogFragment {

	private RotationAnimator animator;
	private RandomPointsCallback callback;
	
	public void setRandomPointsDialogCallback(RandomPointsCallback callback){
		this.callback = callback;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

        ScreenAnalytics.sendScreenAnalytics(getActivity().getApplication(), FreePointsDialog.class.getSimpleName(), null);

		LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.layout_dialog_random_points, null);
		Button ok = (Button) dialogView.findViewById(R.id.dialog_free_points_btn_ok);
		ImageView animateView = (ImageView) dialogView.findViewById(R.id.dialog_free_points_iv_points);
		ok.setOnClickListener(okClickListener);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(dialogView);
		
		// Created only here, so setAnimationRepeat must not be called before the dialog has been
		// built.
		animator = new RotationAnimator(animateView);
		
		return builder.create();
	}

    @Override
    public void onStart() {
        super.onStart();

        if(getDialog() != null && getDialog().getWindow() != null){
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    private View.OnClickListener okClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

            // The connection is checked before anything else, so no analytics event or callback
            // fires without a connection.
            if(!NetworkUtils.isInternetAvailable(getActivity().getBaseContext())){
                if(callback != null){
                    callback.onNoInternet();
                }
                dismiss();
                return;
            }

            ScreenAnalytics.sendActionAnalytics(getActivity().getApplication(), "Click", "Redeem points", null);

            // Disabling the click and cancellation stops a second request and keeps the user from
            // closing the dialog mid-spin.
            v.setClickable(false);
			setCancelable(false);
			
			if(callback != null){
				callback.onRandomPointsClick();
			}			
			if(animator != null){
				animator.start();
			}
		}		
	};

	/**
	 * Wraps one ObjectAnimator that spins the target view about its Y axis and stops only at a
	 * cycle boundary once repeating is turned off.
	 */
	private class RotationAnimator {
		
		private View targetView;
		private ObjectAnimator objectAnimator;

		private int durationMs = 3000;
        private int rotationCount = 10;
		private float startAngle = 0;
        /**
         * Initialized after rotationCount because it is declared later, giving 360 * 10 = 3600
         * degrees, ten turns per 3000 ms cycle.
         */
        private float endAngle = 360 * rotationCount;

		private boolean repeating = true;

		private RotationAnimator(View targetView){
			this.targetView = targetView;
			
			setupAnimator();
		}
		
		private void setupAnimator(){
			objectAnimator = ObjectAnimator.ofFloat(targetView, View.ROTATION_Y, startAngle, endAngle);
			objectAnimator.setDuration(durationMs);
			objectAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			// Infinite RESTART makes each cycle end at a multiple of 360 degrees, so stopping at a
			// repeat leaves the image facing front.
			objectAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			objectAnimator.setRepeatMode(ObjectAnimator.RESTART);
			
			objectAnimator.addListener(repeatListener);
		}
		
		/**
		 * Stopping waits for the current cycle to end, up to 3 seconds after setRepeating(false).
		 * onAnimationEnd and the dismiss only happen when a callback is set.
		 */
		private AnimatorListenerAdapter repeatListener = new AnimatorListenerAdapter() {
			@Override
			public void onAnimationRepeat(Animator animation) {
				if(!repeating){
					cancel();
					if(callback != null){
						callback.onAnimationEnd();
						dismiss();
					}
				}
			};
		};
		
		void start(){
			objectAnimator.start();
		}
		
		void cancel(){
			objectAnimator.cancel();
		}
		
		void setRepeating(boolean repeating){
			this.repeating = repeating;
		}
	}

	 /**
	  * Passing false asks the spin to stop at the end of its current cycle.
	  */
	 public void setAnimationRepeat(boolean repeat){
		 animator.setRepeating(repeat);
	}
	 
	 @Override
	 public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		
		// Cancels the spin on any dismissal, including the no-internet path and the one triggered
		// by the repeat listener.
		if(animator != null){
			animator.cancel();	
		}		 
	 }

	public interface RandomPointsCallback {
		void onRandomPointsClick();
		void onAnimationEnd();
        void onNoInternet();
	}
}
