/*
 * Shows each click transaction as a list row with its date, offer name, amount with currency,
 * status, and a button to report missing currency. Row views are reused through a view holder
 * stored in the view's tag. Row colours alternate by position. The report button appears only
 * outside survey lists, for transactions whose status is "clicked" and whose click is between 30
 * minutes and 14 days old. Tapping it opens MissingActivity with that transaction's offer id, name
 * and token. setCurrencyName should be called before rows are drawn, since the name appears in
 * both the amount and the button text.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.ColorIds;
import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.StringIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.veldavex.sdk.model.OfferTransaction;
import com.veldavex.sdk.model.type.PlacementType;
import com.veldavex.sdk.ui.activity.MissingActivity;
import com.veldavex.sdk.util.DateUtils;
import com.veldavex.sdk.util.SdkUtils;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class ClickHistoryAdapter extends FilterableArrayAdapter<OfferTransaction> {
    /**
     * Starts as "", so before a name is set an amount of 12.5 reads "12.5 ".
     */
    private String currencyName = "";
    /**
     * Keeps at most two decimals and drops trailing zeros: 12.5 gives "12.5", 3.456 gives "3.46",
     * and 10.0 gives "10".
     */
    private DecimalFormat amountFormat = new DecimalFormat("#.##");
    private PlacementType offerType;

    public ClickHistoryAdapter(Context context, PlacementType offerType) {
        super(context);
        this.offerType = offerType;
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final OfferTransaction transaction = getItem(position);
        final ClickHistoryViewHolder holder;
        // A view is inflated only when no recycled one is offered, and the holder saves the view
        // lookups for later binds.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.ot_item_click, parent, false);
            holder = new ClickHistoryViewHolder();
            holder.rootView = findViewById(convertView, ViewIds.root);
            holder.timestampView = findViewById(convertView, ViewIds.timestamp);
            holder.offerNameView = findViewById(convertView, ViewIds.offer_name);
            holder.amountView = findViewById(convertView, ViewIds.amount);
            holder.clickStatusView = findViewById(convertView, ViewIds.click_status);
            holder.missingButton = findViewById(convertView, ViewIds.missing_btn);
            convertView.setTag(holder);
        } else {
            holder = (ClickHistoryViewHolder) convertView.getTag();
        }
        // Even positions get the first colour and odd positions the second. The colour is set on
        // every bind because a recycled row still carries the colour of its last position.
        int listBgColor = ((position % 2) == 0)
                ? SdkUtils.getColorWrapper(context, ColorIds.ot_list_item_first)
                : SdkUtils.getColorWrapper(context, ColorIds.ot_list_item_second);
        holder.rootView.setBackgroundColor(listBgColor);

        final String offerName = transaction.getOfferName();
        holder.offerNameView.setText(TextUtils.isEmpty(offerName) ? "" : Html.fromHtml(offerName));
        final String clickStatus = transaction.getClickStatus();
        holder.clickStatusView.setText(TextUtils.isEmpty(clickStatus) ? "" : Html.fromHtml(clickStatus));
        Date date = transaction.getDate();
        holder.missingButton.setText(Html.fromHtml(context.getString(StringIds.ot_missing_currency, currencyName)));
        // Survey rows never show the button. INVISIBLE keeps its layout space, so the rows stay
        // aligned.
        if (offerType == PlacementType.SURVEYS) {
            holder.missingButton.setVisibility(View.INVISIBLE);
        } else {
            // Visibility is set on every bind, because a recycled row would otherwise keep the
            // previous item's state.
            holder.missingButton.setVisibility(isMissingEligible(clickStatus, date) ? View.VISIBLE : View.INVISIBLE);
        }
        String timestamp = DateUtils.convertDateToEdtString(date);
        holder.timestampView.setText(TextUtils.isEmpty(timestamp) ? "" : timestamp);
        // For example, 12.5 with currency "Coins" becomes "12.5 Coins".
        String amountStr = amountFormat.format(transaction.getAmount()) + " " + currencyName;
        holder.amountView.setText(amountStr);
        // A new listener is attached on each bind and captures this row's transaction, so a
        // recycled view never opens the previous item.
        holder.missingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MissingActivity.start(context, currencyName, transaction.getOfferId(), transaction.getOfferName(), transaction.getSecToken());
            }
        });
        return convertView;
    }

    /**
     * A transaction is eligible only when its status equals "clicked" exactly (case-sensitive) and
     * its age in minutes falls between 30 and 20160 inclusive. A null status throws on equals, and
     * that exception is caught, so the result is false. Examples: clicked 45 minutes ago gives
     * true, 10 minutes ago gives false, and 15 days (21600 minutes) gives false.
     */
    private boolean isMissingEligible(String clickStatus, Date date) {
        try {
            if (clickStatus.equals("clicked")) {
                long diff = DateUtils.getDateDiff(date, new Date(), TimeUnit.MINUTES);
                // 14*24*60 = 20160 minutes, which is 14 days.
                if (diff >= 30 && diff <= 14*24*60) return true;
            }
        } catch (NullPointerException e) {
            // just ignore it
        }
        return false;
    }

    /**
     * Caches the row's child views so that rebinding a recycled row skips the findViewById
     * lookups.
     */
    private static class ClickHistoryViewHolder {
        private ViewGroup rootView;
        private TextView timestampView;
        private TextView offerNameView;
        private TextView amountView;
        private TextView clickStatusView;
        private TextView missingButton;
    }
}
