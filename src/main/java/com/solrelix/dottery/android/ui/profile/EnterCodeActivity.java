/*
 * Screen where the user submits a promo or referral code and sees the codes already applied. On
 * create it requests the history only when a connection is available; otherwise it hides the
 * spinner and shows a no-connection message without calling showContent. A submitted code goes out
 * through promocodeCall; success shows a result dialog, reloads the history and sets RESULT_OK.
 * The later button and the toolbar back icon both finish with RESULT_CANCELED. Only the history
 * callbacks make the input area and scroll view visible.
 */
package com.solrelix.dottery.android.ui.profile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.DotteryApi;
import com.solrelix.dottery.android.api.error.ApiError;
import com.solrelix.dottery.android.api.model.Notice;
import com.solrelix.dottery.android.api.model.Ranking;
import com.solrelix.dottery.android.ui.get_points.PurchaseResultDialog;
import com.solrelix.dottery.android.ui.util.NetworkUtils;
import com.solrelix.dottery.android.ui.util.UiUtils;
import com.solrelix.dottery.android.ui.widget.LoadingDataProgress;
import com.solrelix.dottery.android.ui.widget.TypefacedTextView;

import java.util.ArrayList;

public class EnterCodeActivity extends AppCompatActivity {
    private LinearLayout rootLayout;
    private LinearLayout inputContainer;
    private LinearLayout historyContainer;
    private EditText promocodeInput;
    private RelativeLayout placeholderContainer;
    private ScrollView scrollView;

    /**
     * Only the code submission is kept in a field, so onStop can cancel it; history requests are
     * not stored.
     */
    private Call<Ranking> promocodeCall;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_enter_code);

        // Controls only the later button's visibility; the toolbar back icon uses the same cancel
        // listener regardless of this flag.
        boolean showLaterButton = getIntent().getBooleanExtra("show_later_btn",false);

        Toolbar toolbar = (Toolbar) findViewById(R.id.activity_enter_code_toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbar.setNavigationIcon(R.drawable.ic_back);
            toolbar.setNavigationOnClickListener(laterClickListener);
        }


        rootLayout = (LinearLayout) findViewById(R.id.activity_enter_coder_ll_root);
        inputContainer = (LinearLayout) findViewById(R.id.activity_enter_code_ll_edt_container);
        historyContainer = (LinearLayout) findViewById(R.id.activity_enter_code_ll_history_container);
        promocodeInput = (EditText) findViewById(R.id.activity_enter_code_edt_code);
        placeholderContainer =  (RelativeLayout) findViewById(R.id.activity_enter_coder_rl_placeholder_container);
        scrollView = (ScrollView) findViewById(R.id.activity_enter_code_sv);

        LoadingDataProgress pb = (LoadingDataProgress) findViewById(R.id.activity_enter_code_pb);
        TextView placeholder = (TextView) findViewById(R.id.activity_enter_code_tv_placeholder);

        TextView description = (TextView) findViewById(R.id.activity_enter_code_tv_description);
        description.setText(Html.fromHtml(getString(R.string.enter_referral_code_description)));

        Button applyButton = (Button) findViewById(R.id.activity_enter_code_btn_apply);
        applyButton.setOnClickListener(applyClickListener);

        Button laterButton = (Button) findViewById(R.id.activity_enter_code_btn_later);
        laterButton.setOnClickListener(laterClickListener);
        laterButton.setVisibility(showLaterButton ? View.VISIBLE : View.GONE);

        // Without a connection the history is not requested, so the callbacks that reveal the
        // input and content do not run on this pass.
        if (!NetworkUtils.isInternetAvailable(this)) {
            pb.setVisibility(View.GONE);
            placeholder.setVisibility(View.VISIBLE);
            placeholder.setText(getString(R.string.error_no_internet_connection));
        } else {
            loadPromocodeHistory();
        }
    }

    private void loadPromocodeHistory() {
        DotteryApi api = new DotteryApi(getBaseContext());
        api.getPromocodes().enqueue(historyCallback);
    }

    @Override protected void onStop() {
        super.onStop();

        // In Retrofit a cancelled call still reports through onFailure, so a pending submission
        // ends with the generic error snackbar.
        if (promocodeCall!=null)
            promocodeCall.cancel();
    }

    private View.OnClickListener applyClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            // An empty field is ignored silently, before the keyboard is hidden or the network
            // checked.
            if (TextUtils.isEmpty(promocodeInput.getText())) return;

            promocodeInput.clearFocus();
            UiUtils.hideKeyboard(EnterCodeActivity.this, promocodeInput);

            // No request is made offline, and the typed code stays in the field.
            if (!NetworkUtils.isInternetAvailable(getBaseContext())) {
                UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.error_no_internet_connection, R.color.color_red);
                return;
            }

            DotteryApi api = new DotteryApi(getBaseContext());
            // Each tap replaces promocodeCall, so onStop cancels only the latest submission.
            promocodeCall = api.setPromocode(promocodeInput.getText().toString());
            promocodeCall.enqueue(promocodeCallback);
        }
    };

    private View.OnClickListener laterClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            setResult(RESULT_CANCELED);
            finish();
        }
    };

    private Callback<Ranking> promocodeCallback = new Callback<Ranking>() {
        @Override public void onResponse(Call<Ranking> call, Response<Ranking> response) {
            // The field is cleared on every server response, success or error, but not in
            // onFailure.
            promocodeInput.setText("");
            if (response.isSuccessful()) {
                showPromocodeResult(response);
                // History is reloaded so the list reflects the server state after the code is
                // applied.
                loadPromocodeHistory();
                setResult(RESULT_OK);
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        // Covers network failure and cancellation; the field keeps its text and only a generic
        // error is shown.
        @Override public void onFailure(Call<Ranking> call, Throwable t) {
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    private Callback<ArrayList<Notice>> historyCallback = new Callback<ArrayList<Notice>>() {
        @Override public void onResponse(Call<ArrayList<Notice>> call, Response<ArrayList<Notice>> response) {
            // Input and content are revealed on both success and error, so a code can be entered
            // even when the history is not shown.
            inputContainer.setVisibility(View.VISIBLE);
            showContent();
            if (response.isSuccessful()) {
                showHistory(response.body());
                // A loaded history alone sets RESULT_OK, even if no code is submitted during this
                // visit.
                setResult(RESULT_OK);
            } else {
                ApiError error = new ApiError(response);
                UiUtils.showSnackbar(getBaseContext(), rootLayout, error.getMessage(), R.color.color_red);
            }
        }

        @Override public void onFailure(Call<ArrayList<Notice>> call, Throwable t) {
            // A failed history still lets the user enter a code.
            inputContainer.setVisibility(View.VISIBLE);
            showContent();
            UiUtils.showSnackbar(getBaseContext(), rootLayout, R.string.text_internal_error, R.color.color_red);
        }
    };

    /**
     * Swaps the placeholder container for the scrollable content.
     */
    private void showContent() {
        placeholderContainer.setVisibility(View.GONE);
        scrollView.setVisibility(View.VISIBLE);
    }

    private void showResultDialog(String title, String message, int points) {
        String positiveButtonText = getString(R.string.text_success_promocode_button);
        PurchaseResultDialog dialog = PurchaseResultDialog.getInstance(title, message, points, positiveButtonText);
        dialog.show(getFragmentManager(), "ResultOfPurchaseDialog");
    }

    private void showPromocodeResult(Response<Ranking> response) {
        // Zero points switch the dialog to the referral-code message and show a fixed 10 points
        // in place of the returned value.
        int points = response.body().points;
        // The message is formatted with the returned value first; for a nonzero value such as 25,
        // the dialog shows that message and 25 points.
        String msg = String.format(getString(R.string.text_success_promocode_message), points);

        if (points == 0) {
            points = 10;
            msg = getString(R.string.text_success_referral_code_message);
        }

        showResultDialog(getString(R.string.text_congratulations), msg, points);
    }

    private void showHistory(ArrayList<Notice> history) {
        // The container is only ever made visible here and never hidden again, so an empty reload
        // keeps an earlier visible state.
        if (history.size() != 0) {
            historyContainer.setVisibility(View.VISIBLE);
        }

        // Clearing before adding makes repeated loads replace the rows instead of appending to
        // them.
        clearHistory();

        for (int i = 0; i < history.size(); i++) {
            Notice n = history.get(i);

            View historyItem = getLayoutInflater().inflate(R.layout.list_item_promocode_history, historyContainer, false);
            TypefacedTextView title = (TypefacedTextView) historyItem.findViewById(R.id.item_promocode_tv_title);
            title.setText(n.title);
            TypefacedTextView descr = (TypefacedTextView) historyItem.findViewById(R.id.item_promocode_tv_description);
            descr.setText(n.type + ",");
            TypefacedTextView code = (TypefacedTextView) historyItem.findViewById(R.id.item_promocode_tv_code);
            code.setText(n.code);
            TextView points = (TextView) historyItem.findViewById(R.id.item_promocode_tv_points);
            points.setText(String.valueOf(n.points));

            historyContainer.addView(historyItem);
            // Delimiters go only between rows; three notices give row, delimiter, row, delimiter,
            // row.
            if (i != history.size()-1)
                addDelimiter();
        }
    }

    private void addDelimiter() {
        // attachToRoot is true, so inflate adds the delimiter to historyContainer itself.
        getLayoutInflater().inflate(R.layout.list_item_delimiter, historyContainer,true);
    }

    private void clearHistory() {
        // Keeps the first child and removes everything after it; after a load of three rows and
        // two delimiters there are six children, and removeViews(1, 5) drops those five.
        if (historyContainer.getChildCount()>1)
            historyContainer.removeViews(1, historyContainer.getChildCount()-1);
    }

}
