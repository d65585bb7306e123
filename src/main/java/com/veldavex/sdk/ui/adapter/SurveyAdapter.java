/*
 * Binds survey offers into rows showing the HTML-rendered name and description, the payout text
 * with the currency name, and an icon. The icon is loaded through Universal Image Loader with
 * rounded corners and a 200 ms fade. Tapping a row passes the survey to the SurveyClickListener
 * given at construction. It reuses the ot_item_offer layout, with the payout placed in the amount
 * view. Storage and filtering come from FilterableArrayAdapter.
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
import com.veldavex.sdk.model.SurveyOffer;
import com.veldavex.sdk.animation.FadeInDisplayer;

import java.text.DecimalFormat;

public class SurveyAdapter extends FilterableArrayAdapter<SurveyOffer> implements Filterable {
    private SurveyClickListener listener;
    private String currencyName;
    private DecimalFormat decimalFormat;
    private DisplayImageOptions imageOptions;

    public SurveyAdapter(Context context, SurveyClickListener listener) {
        super(context);
        this.listener = listener;
        this.currencyName = "";
        this.decimalFormat = new DecimalFormat("#.##");
        // Caches in memory and on disk, resets each view before loading so recycled rows lose
        // their old icon, and decodes to RGB_565 at 2 bytes per pixel. The corner radius is
        // truncated to whole pixels.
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
     * Passes through to the base class, which notifies observers and re-arms its notify flag.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The position serves as the id, so ids are not stable across sorting or filtering.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final SurveyOffer offer = getItem(position);
        final SurveyViewHolder holder;
        // A holder is built only for newly inflated rows. Recycled rows return theirs from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.ot_item_offer, parent, false);
            holder = new SurveyViewHolder();
            holder.nameView = findViewById(convertView, ViewIds.name);
            holder.descriptionView = findViewById(convertView, ViewIds.description);
            // The layout's amount view holds the payout for surveys.
            holder.payoutView = findViewById(convertView, ViewIds.amount);
            holder.currencyView = findViewById(convertView, ViewIds.currency_name);
            holder.imageView = new ImageViewAware((ImageView) convertView.findViewById(ViewIds.image), false);
            convertView.setTag(holder);
        } else {
            holder = (SurveyViewHolder) convertView.getTag();
        }
        String name = offer.getOfferName();
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        String desc = offer.getOfferDesc();
        holder.descriptionView.setText(TextUtils.isEmpty(desc) ? "" : Html.fromHtml(desc));
        // The payout is shown as returned, without the decimal formatting applied to offer
        // amounts.
        holder.payoutView.setText(offer.getPayout());
        // A null or empty currency name shows as blank.
        holder.currencyView.setText(TextUtils.isEmpty(currencyName) ? "" : currencyName);
        // Each bind installs a new listener that captures the survey now at this position.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onSurveyClick(offer);
            }
        });
        // A missing icon URL makes the call throw, the trace is printed, and the URL stays null.
        // Otherwise " s 1.png " becomes "s%201.png".
        String imageUrl = null;
        try {
            imageUrl = offer.getIconUrl().trim().replaceAll(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Called even with a null URL, so the reset-before-loading option clears a recycled row's
        // old icon.
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, imageOptions);
        return convertView;
    }

    public interface SurveyClickListener {
        void onSurveyClick(SurveyOffer offer);
    }

    private static class SurveyViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView payoutView;
        private TextView currencyView;
        private ImageViewAware imageView;
    }
}
