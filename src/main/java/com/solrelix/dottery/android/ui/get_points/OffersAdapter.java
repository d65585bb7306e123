/*
 * Adapts a list of OfferItem entries for a RecyclerView, drawing every row either as a card or as
 * a plain row according to a flag fixed at construction. Each holder takes its offer at bind time
 * and sets its click target by availability. An offer whose availableAfter is 0 goes to the
 * offer-wall listener. Any other goes to the unavailable listener with that value scaled by 1000.
 * Rows arrive through swapData; either listener may be unset, and the matching clicks then do
 * nothing.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;

import java.util.ArrayList;

public class OffersAdapter extends RecyclerView.Adapter<OffersAdapter.OfferViewHolder> {

    private Context context;
    private ArrayList<OfferItem> offers;
    private OfferwallClickListener offerwallListener;
    private UnavailableItemListener unavailableListener;
    /**
     * Chooses both the row layout and the bind method, for every row alike.
     */
    private boolean showAsCards;

    OffersAdapter(Context context, boolean showAsCards) {
        this.context = context;
        this.showAsCards = showAsCards;
    }

    void setOfferwallListener(OfferwallClickListener listener) {
        this.offerwallListener = listener;
    }

    void setUnavailableListener(UnavailableItemListener unavailableListener) {
        this.unavailableListener = unavailableListener;
    }

    @Override
    public OfferViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView;

        // bindCard uses only the title, description, points and two icon views, and bindList only
        // the title, description, points, price and action button, so each layout needs just its
        // own set of ids.
        if (showAsCards) {
            itemView = inflater.inflate(R.layout.list_item_get_points_new, parent, false);
        } else {
            itemView = inflater.inflate(R.layout.list_item_get_points, parent, false);
        }

        return new OfferViewHolder(itemView);
    }

    /**
     * The previous list is emptied in place and reported as changed, then the new list is adopted
     * by reference and its rows reported as inserted. offers must not be null, because its size is
     * read.
     */
    public void swapData(ArrayList<OfferItem> offers) {
        if (this.offers != null) {
            this.offers.clear();
            notifyDataSetChanged();
        }

        this.offers = offers;
        notifyItemRangeInserted(0, offers.size());
    }

    @Override
    public void onBindViewHolder(OfferViewHolder holder, int position) {
        holder.bindItem();
    }

    @Override
    public int getItemCount() {
        // Zero until the first swapData.
        return (offers == null) ? 0 : offers.size();
    }

    /**
     * Appends " *" and colours only the last character. For example, "BONUS" becomes "BONUS *"
     * with the span covering index 6 to 7, the star.
     */
    private SpannableString featuredTitle(String title) {
        int featuredColor = ContextCompat.getColor(context, R.color.featured_star_color);
        String text = title + " *";
        SpannableString string = new SpannableString(text);
        string.setSpan(new ForegroundColorSpan(featuredColor), string.length() - 1, string.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return string;
    }

    private void bindCard(OfferViewHolder holder, OfferItem offer) {
        // Upper-cased in both modes; only card mode adds the featured star.
        String title = offer.getTitle().toUpperCase();

        holder.titleView.setText((offer.isFeatured()) ? featuredTitle(title) : title);
        holder.descriptionView.setText(offer.getDescription());
        holder.pointsView.setText(offer.getPoints());

        // Every card shows the same fixed icon, whatever the offer.
        holder.iconView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_checked));
        // While waiting, the availability icon shows and the points hide; once available, the
        // reverse.
        holder.availableIcon.setVisibility((offer.getAvailableAfter() == 0) ? View.GONE : View.VISIBLE);
        holder.pointsView.setVisibility((offer.getAvailableAfter() == 0) ? View.VISIBLE : View.GONE);

        // In card mode the whole row is clickable.
        if (offer.getAvailableAfter() == 0) {
            holder.itemView.setOnClickListener(holder.offerClickListener);
        } else {
            holder.itemView.setOnClickListener(holder.unavailableClickListener);
        }
    }

    private void bindList(OfferViewHolder holder, OfferItem offer) {
        String title = offer.getTitle().toUpperCase();

        holder.titleView.setText(title);
        holder.descriptionView.setText(offer.getDescription());
        holder.pointsView.setText(offer.getPoints());
        holder.actionButton.setText(offer.getActionName());
        holder.priceView.setText(offer.getPrice(context));
        holder.pointsView.setVisibility((offer.getAvailableAfter() == 0) ? View.VISIBLE : View.GONE);

        // In list mode only the action button takes the click.
        if (offer.getAvailableAfter() == 0) {
            holder.actionButton.setOnClickListener(holder.offerClickListener);
        } else {
            holder.actionButton.setOnClickListener(holder.unavailableClickListener);
        }
    }

    class OfferViewHolder extends RecyclerView.ViewHolder {

        TextView titleView, descriptionView, pointsView, priceView;
        ImageView iconView, availableIcon;
        Button actionButton;
        /**
         * Reassigned on each bind, so a recycled holder's listeners act on the row it now shows.
         */
        private OfferItem offer;

        OfferViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.item_get_points_tv_title);
            descriptionView = (TextView) itemView.findViewById(R.id.item_get_points_tv_description);
            pointsView = (TextView) itemView.findViewById(R.id.item_get_points_tv_points);
            priceView = (TextView) itemView.findViewById(R.id.item_get_points_tv_price);
            iconView = (ImageView) itemView.findViewById(R.id.item_get_points_iv_icon);
            availableIcon = (ImageView) itemView.findViewById(R.id.item_get_points_iv_available);
            actionButton = (Button) itemView.findViewById(R.id.item_get_points_btn_action);
        }

        void bindItem() {
            // Looks up the offer by the holder's own adapter position rather than the position
            // argument.
            offer = offers.get(getAdapterPosition());

            if (showAsCards) {
                bindCard(this, offer);
            } else {
                bindList(this, offer);
            }
        }

        /**
         * Created once per holder and reused across binds; the listener is read at click time, so
         * a later setter call still takes effect.
         */
        private View.OnClickListener offerClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (offerwallListener != null) {
                    offerwallListener.onOfferwallClick(offer);
                }
            }
        };

        private View.OnClickListener unavailableClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unavailableListener != null) {
                    // Scaled with long arithmetic so a large value cannot overflow int; for
                    // example 120 becomes 120000.
                    unavailableListener.onUnavailableItemClick(offer.getAvailableAfter() * 1000L);
                }
            }
        };
    }

    interface OfferwallClickListener {
        void onOfferwallClick(OfferItem offer);
    }

    interface UnavailableItemListener {
        void onUnavailableItemClick(long availableAfter);
    }
}
