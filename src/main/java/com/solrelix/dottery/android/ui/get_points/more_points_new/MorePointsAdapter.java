/*
 * Shows a list of point-earning offers in a RecyclerView and routes taps on them to listeners.
 * swapData installs the offer list. Each PointsViewHolder then reads its offer in bind, picks an
 * icon from the offer type and marks featured titles with a colored star. It also chooses between
 * the available and unavailable click handlers based on getAvailableAfter. Available taps are
 * dispatched by offer type to PointsActionListener, and unavailable taps report the scaled wait to
 * UnavailableItemListener. Both listeners are optional and read at click time, so they can be set
 * before or after data arrives.
 */
package com.solrelix.dottery.android.ui.get_points.more_points_new;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.more_points.Offer;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.OfferType;
import com.solrelix.dottery.android.api.model.more_points.VideoOffer;

import java.util.ArrayList;

public class MorePointsAdapter extends RecyclerView.Adapter<MorePointsAdapter.PointsViewHolder> {
    private Context context;
    /**
     * Null until the first swapData call; getItemCount reports 0 while it is null.
     */
    private ArrayList<Offer> items;
    private PointsActionListener actionListener;
    private UnavailableItemListener unavailableItemListener;

    MorePointsAdapter(Context context) {
        this.context = context;
    }

    void setActionListener(PointsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    void setUnavailableItemListener(UnavailableItemListener unavailableItemListener) {
        this.unavailableItemListener = unavailableItemListener;
    }

    @Override
    public PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PointsViewHolder(
                LayoutInflater.from(context)
                        .inflate(R.layout.list_item_get_points_new, parent, false)
        );
    }

    /**
     * Empties the previous list and notifies a full change before adopting the new one, then
     * reports every new row as inserted from position 0. The new list is kept by reference, not
     * copied, and passing null throws at items.size().
     */
    public void swapData(ArrayList<Offer> items) {
        if (this.items != null) {
            this.items.clear();
            notifyDataSetChanged();
        }
        this.items = items;
        notifyItemRangeInserted(0, items.size());
    }

    @Override
    public void onBindViewHolder(PointsViewHolder holder, int position) {
        holder.bind();
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    /**
     * Maps an offer type to its list icon. Types without a case, such as OFFERWALL and DAILY, keep
     * the ic_checked default.
     */
    private int getIconResource(OfferType type) {
        int res = R.drawable.ic_checked;

        switch (type) {
            case VIDEO:
                res = R.drawable.ic_watch_video;
                break;
            case REFERRAL:
                res = R.drawable.ic_referral_code;
                break;
            case STEAM_USERNAME_REWARD:
                res = R.drawable.ic_steam;
                break;
            case GIFT_US:
                res = R.drawable.ic_gift_us;
                break;
        }

        return res;
    }

    /**
     * Appends " *" and colors only that last character. For example, "DAILY" becomes "DAILY *"
     * (length 7), and the span covers index 6 to 7, so only the star takes featured_star_color.
     */
    private SpannableString createFeaturedTitle(String text) {
        int color = ContextCompat.getColor(context, R.color.featured_star_color);
        text += " *";

        SpannableString spannableString = new SpannableString(text);
        spannableString.setSpan(
                new ForegroundColorSpan(color),
                spannableString.length() - 1,
                spannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return spannableString;
    }

    /**
     * Holds the row's views, looked up once in the constructor, plus the offer it currently shows.
     */
    class PointsViewHolder extends RecyclerView.ViewHolder {
        View root;
        TextView titleView;
        TextView descriptionView;
        TextView pointsView;
        ImageView iconView;
        ImageView availableIconView;

        /**
         * Offer last bound to this holder. Both click listeners read it when tapped, so they act
         * on the offer the row currently shows.
         */
        private Offer item;

        private View.OnClickListener unavailableClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (unavailableItemListener != null) {
                    // The wait is multiplied by 1000L, a long, so the product is computed in long
                    // arithmetic and cannot overflow int.
                    unavailableItemListener.onUnavailableItemClick(item.getAvailableAfter() * 1000L);
                }
            }
        };

        private View.OnClickListener availableClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (actionListener != null) {
                    // The type decides both the callback and the cast: VIDEO and OFFERWALL offers
                    // must be VideoOffer and OfferItem instances. Types with no case do nothing on
                    // tap.
                    switch (item.getType()) {
                        case VIDEO:
                            actionListener.onShowAdsClick((VideoOffer) item);
                            break;
                        case OFFERWALL:
                            actionListener.onOfferwallClick((OfferItem) item);
                            break;
                        case REFERRAL:
                            actionListener.onShareCodeClick();
                            break;
                        case STEAM_USERNAME_REWARD:
                            actionListener.onSteamClick(item.getPoints());
                            break;
                        case DAILY:
                            actionListener.onDailyClick();
                            break;
                        case GIFT_US:
                            actionListener.onGiftUsClick();
                            break;
                    }
                }
            }
        };

        PointsViewHolder(View itemView) {
            super(itemView);
            root = itemView;

            titleView = (TextView) root.findViewById(R.id.item_get_points_tv_title);
            descriptionView = (TextView) root.findViewById(R.id.item_get_points_tv_description);
            pointsView = (TextView) root.findViewById(R.id.item_get_points_tv_points);
            iconView = (ImageView) root.findViewById(R.id.item_get_points_iv_icon);
            availableIconView = (ImageView) root.findViewById(R.id.item_get_points_iv_available);
        }

        void bind() {
            // Re-reads the offer by adapter position on every bind, since holders are recycled
            // across rows.
            item = items.get(getAdapterPosition());

            String title = item.getTitle().toUpperCase();
            titleView.setText(item.isFeatured() ? createFeaturedTitle(title) : title);
            descriptionView.setText(item.getDescription());
            pointsView.setText(item.getPoints());

            Drawable icon = ContextCompat.getDrawable(
                    context,
                    getIconResource(item.getType())
            );

            iconView.setImageDrawable(icon);
            // A non-zero getAvailableAfter marks the offer as not yet available, so the
            // availability icon shows and the points hide. Zero does the reverse.
            availableIconView.setVisibility(item.getAvailableAfter() != 0 ?
                    View.VISIBLE :
                    View.GONE
            );

            pointsView.setVisibility(item.getAvailableAfter() != 0 ?
                    View.GONE :
                    View.VISIBLE
            );

            // Reassigns the click handler on every bind, because a recycled holder may still carry
            // the other handler from its previous row.
            if (item.getAvailableAfter() == 0) {
                root.setOnClickListener(availableClickListener);
            } else {
                root.setOnClickListener(unavailableClickListener);
            }
        }
    }

    /**
     * Implemented by the host screen to act on taps of available offers.
     */
    interface PointsActionListener {
        void onOfferwallClick(OfferItem item);
        void onShowAdsClick(VideoOffer item);
        void onShareCodeClick();
        void onSteamClick(String points);
        void onDailyClick();
        void onBuyPoints(String productId);
        void onGiftUsClick();
    }

    /**
     * Receives the tapped offer's getAvailableAfter value multiplied by 1000.
     */
    interface UnavailableItemListener {
        void onUnavailableItemClick(long availableAfter);
    }
}
