/*
 * Opens the Tapjoy offerwall placement in an activity that only hosts it. onCreate connects the
 * SDK and shows a progress dialog. On connect success, a placement named "Offerwall" is created
 * and requested and the stored user id is set. When its content is ready, the dialog is hidden and
 * the content shown. A connect failure or dismissal of the content finishes the activity, while a
 * request failure only hides the dialog; onStart and onStop report the activity to the SDK.
 */
package com.solrelix.dottery.android.ui.get_points.offerwalls;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;
import com.solrelix.dottery.android.PreferenceUtils;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.ProcessProgressDialog;

import java.util.Hashtable;

public class TapJoyActivity extends AppCompatActivity {
    private String tag = TapJoyActivity.class.getSimpleName();
    private TJConnectListener connectListener;
    private TJPlacementListener placementListener;
    private final String placementName = "Offerwall";
    private ProgressDialog progressDialog;

    /**
     * Listeners are built in the constructor. connectListener reads placementListener only when
     * onConnectSuccess runs, and by then the assignment below has completed.
     */
    public TapJoyActivity() {
        connectListener = new TJConnectListener() {
            @Override
            public void onConnectSuccess() {
                // A new placement is created on each successful connect, using getBaseContext for
                // both it and the preference lookup.
                TJPlacement tjPlacement =
                        new TJPlacement(getBaseContext(), placementName, placementListener);

                if (Tapjoy.isConnected()) {
                    tjPlacement.requestContent();

                    // The user id is set right after the content request, and only when
                    // isConnected reports true.
                    Tapjoy.setUserID(String.valueOf(PreferenceUtils.getIntProperty(
                            getBaseContext(),
                            R.string.user_id)
                    ));
                }
            }

            @Override
            public void onConnectFailure() {
                finish();
            }
        };

        placementListener = new TJPlacementListener() {
            @Override
            public void onRequestSuccess(TJPlacement tjPlacement) {
                Log.d(tag, "onRequestSuccess");
            }

            @Override
            public void onRequestFailure(TJPlacement tjPlacement, TJError tjError) {
                Log.d(tag, "onRequestFailure: " + tjError.message);
                // The activity stays open after a failed request; only the dialog is hidden.
                UiUtils.hideProgressDialog(progressDialog);
            }

            @Override
            public void onContentReady(TJPlacement tjPlacement) {
                UiUtils.hideProgressDialog(progressDialog);

                // Shows the content only if the placement still reports it ready.
                if (tjPlacement.isContentReady()) {
                    tjPlacement.showContent();
                }
            }

            @Override
            public void onContentShow(TJPlacement tjPlacement) {
                Log.d(tag, "onContentShow");
            }

            @Override
            public void onContentDismiss(TJPlacement tjPlacement) {
                Log.d(tag, "onContentDismiss");
                finish();
            }

            @Override
            public void onPurchaseRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest,
                                          String s) {
                Log.d(tag, "onPurchaseRequest");
            }

            @Override
            public void onRewardRequest(TJPlacement tjPlacement, TJActionRequest tjActionRequest,
                                        String s, int i) {
                Log.d(tag, "onRewardRequest");
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The empty Hashtable passes no connect flags.
        Tapjoy.connect(
                this,
                getString(R.string.tapjoy_app_id),
                new Hashtable<String, String>(),
                connectListener
        );

        // Created after connect is started; the placement callbacks use this field when they hide
        // it.
        progressDialog = new ProcessProgressDialog(this);
        UiUtils.showProgressDialog(progressDialog, false);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Tapjoy.onActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Tapjoy.onActivityStop(this);

        // The dialog is released on stop, so returning to this activity later finds progressDialog
        // null.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
