/*
 * Binds offers into rows of the ot_item_offer_ni layout, showing the HTML-rendered name and
 * call-to-action and a thumbnail. The thumbnail is loaded through Universal Image Loader with
 * rounded corners and a 200 ms fade. A row tap passes the offer to the OfferClickListener supplied
 * at construction. Storage, sorting and filtering are inherited from FilterableArrayAdapter.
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

public class OfferListAdapter extends FilterableArrayAdapter<Offer> implements Filterable {
    private OfferClickListener listener;
    private String currencyName;
    private DecimalFormat decimalFormat;
    private DisplayImageOptions imageOptions;

    public OfferListAdapter(Context context, OfferClickListener listener) {
        super(context);
        this.listener = listener;
        this.currencyName = "";
        this.decimalFormat = new DecimalFormat("#.##");
        // Caches in memory and on disk, clears the view before each load so recycled rows do not
        // flash old images, and stores pixels as RGB_565 at 2 bytes each. The rounded-corner
        // radius is truncated to whole pixels.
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
     * Passes straight through to the base class, which notifies observers and re-arms its notify
     * flag.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * The position serves as the id, so ids shift whenever sorting or filtering reorders items.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final Offer offer = getItem(position);
        final OfferViewHolder holder;
        // Only a fresh inflation builds a holder; recycled views bring theirs back through the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(LayoutIds.ot_item_offer_ni, parent, false);
            holder = new OfferViewHolder();
            holder.nameView = findViewById(convertView, ViewIds.name);
            holder.descriptionView = findViewById(convertView, ViewIds.description);
            holder.amountView = findViewById(convertView, ViewIds.amount);
            holder.imageView = new ImageViewAware((ImageView) convertView.findViewById(ViewIds.image), false);
            convertView.setTag(holder);
        } else {
            holder = (OfferViewHolder) convertView.getTag();
        }
        String name = offer.getName();
        // Blank or null text is shown as an empty string; anything else is parsed as HTML.
        holder.nameView.setText(TextUtils.isEmpty(name) ? "" : Html.fromHtml(name));
        String cta = offer.getCallToAction();
        holder.descriptionView.setText(TextUtils.isEmpty(cta) ? "" : Html.fromHtml(cta));
        // The listener is rebuilt on every bind so that a recycled row reports the offer currently
        // shown in it.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onOfferClick(offer);
            }
        });
        // A missing URL makes the call throw, and the URL is left null after the trace is printed.
        // Otherwise trimming and replacing spaces turns " x y.png" into "x%20y.png".
        String imageUrl = null;
        try {
            imageUrl = offer.getImageUrl().trim().replaceAll(" ", "%20");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The load runs even for a null URL, so the view is still reset and never keeps another
        // offer's image.
        ImageLoader.getInstance().displayImage(imageUrl, holder.imageView, imageOptions);
        return convertView;
    }

    public interface OfferClickListener {
        void onOfferClick(Offer offer);
    }

    private static class OfferViewHolder {
        private TextView nameView;
        private TextView descriptionView;
        private TextView amountView;
        private ImageViewAware imageView;
    }
}
