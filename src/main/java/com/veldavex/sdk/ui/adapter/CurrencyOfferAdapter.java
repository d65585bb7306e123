/*
 * Binds offers into rows showing the HTML-rendered name and call-to-action, the amount with at
 * most two decimals, the currency name, and a thumbnail. The thumbnail is fetched by Universal
 * Image Loader and drawn with rounded corners and a 200 ms fade. Tapping a row hands its offer to
 * the CurrencyOfferClickListener given at construction. Item storage and filtering come from
 * FilterableArrayAdapter.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldavex.sdk.ResourceIds.DimenIds;
import com.veldavex.sdk.ResourceIds.LayoutIds;
import com.veldavex.sdk.ResourceIds.ViewIds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.veldavex.sdk.model.Offer;
import com.veldavex.sdk.animation.FadeInDisplayer;

import java.text.DecimalFormat;

public class CurrencyOfferAdapter extends FilterableArrayAdapter<Offer> implements Filterable {
    private CurrencyOfferClickListener listener;
    private String currencyName;
    private DecimalFormat decimalFormat;
    private DisplayImageOptions imageOptions;

    public CurrencyOfferAdapter(Context context, CurrencyOfferClickListener listener) {
        super(context);
        this.listener = listener;
        this.currencyName = "";
        // Gives at most two decimals with no trailing zeros: 7.0 shows as "7" and 2.345 as "2.34"
        // under the default half-even rounding.
        this.decimalFormat = new DecimalFormat("#.##");
        // Images are cached in memory and on disk. Each view is cleared before loading, so a
        // recycled row never shows the previous offer's picture. RGB_565 uses 2 bytes per pixel
        // instead of 4. The corner radius dimension is cast to int, which truncates it: 8.75 px
        // becomes 8.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.NONE)
                .displayer(new FadeInDisplayer(200, (int) context.getResources().getDimension(DimenIds.ot_img_rounded_in_pixels)))
                .build();
    }

    public void setCurrencyName(String currencyName) {
        this.currencyName = currencyName;
    }

    /**
     * Delegates unchanged to the base adapter, which also re-arms its notify flag.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Uses the position as the id, so ids follow list order and change when the list is sorted or
     * filtered.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Offer offer = getItem(position);
        final CurrencyOfferViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.ot_item_offer, parent, false);
            holder = new CurrencyOfferViewHolder();
            holder.nameView = findViewById(convertView, ViewIds.name);
            holder.descriptionView = findViewById(convertView, ViewIds.description);
            holder.amountView = findViewById(convertView, ViewIds.amount);
            holder.currencyView = findViewById(convertView, ViewIds.currency_name);
            // The image wrapper is built once per row view and kept in the holder for every later
            // load into that view.
            holder.imageView = new ImageViewAware((ImageView) convertView.findViewById(ViewIds.image), false);
            convertView.setTag(holder);
        } else {
            holder = (CurrencyOfferViewHolder) convertView.getTag();
        }
        String name = offer.getName();
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        String cta = offer.getCallToAction();
        holder.descriptionView.setText(TextUtils.isEmpty(cta) ? "" : Html.fromHtml(cta));
        holder.amountView.setText(decimalFormat.format(offer.getAmount()));
        // A null or empty currency name shows as blank.
        holder.currencyView.setText(TextUtils.isEmpty(currencyName) ? "" : currencyName);
        // Each bind replaces the click listener so that it captures the offer now at this
        // position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOfferClick(offer);
            }
        });
        // If the offer has no image URL, the call throws, the trace is printed, and imageUrl stays
        // null. Otherwise outer whitespace is trimmed and inner spaces are encoded: " a b.png "
        // becomes "a%20b.png".
        String imageUrl = null;
        try {
            imageUrl = offer.getImageUrl().trim().replaceAll(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always called, even with a null URL, so the reset-before-loading option clears any image
        // left over from a recycled row.
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, imageOptions);
        return convertView;
    }

    public interface CurrencyOfferClickListener {
        void onOfferClick(Offer offer);
    }

    private static class CurrencyOfferViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView amountView;
        private TextView currencyView;
        private ImageViewAware imageView;
    }
}
