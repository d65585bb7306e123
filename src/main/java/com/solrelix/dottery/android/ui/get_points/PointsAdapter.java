/*
 * Adapts a mixed list of Offer items, shown in a single row layout, for a RecyclerView. Each
 * holder fills title, description, price and points from its item. While availableAfter is
 * non-zero, it disables the action button and labels it with the time left. A click routes by the
 * item's type to one method of PointsAdapterListener, casting to VideoOffer, OfferItem or
 * BannerOffer where that method needs subtype data.
 */
package com.solrelix.dottery.android.ui.get_points;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.more_points.BannerOffer;
import com.solrelix.dottery.android.api.model.more_points.Offer;
import com.solrelix.dottery.android.api.model.more_points.OfferItem;
import com.solrelix.dottery.android.api.model.more_points.VideoOffer;

import java.util.ArrayList;

class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.PointsViewHolder> {

    private Context context;
    /**
     * Null until the first swapData, and counted as zero rows until then.
     */
    private ArrayList<Offer> items;

    private PointsAdapterListener listener;

    PointsAdapter(Context context) {
        this.context = context;
    }

    void setListener(PointsAdapterListener listener) {
        this.listener = listener;
    }

    @Override
    public PointsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View itemView = inflater.inflate(R.layout.list_item_get_points, parent, false);
        return new PointsViewHolder(itemView);
    }

    /**
     * The old list is cleared in place and reported as changed before the new one is adopted by
     * reference; items must not be null.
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
        holder.bindItem();
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    /**
     * One method for each item type the click handler routes; any type the switch does not handle
     * reaches none of them.
     */
    interface PointsAdapterListener {
        void onBuyPoints(String id);

        void onShowAdsClick(VideoOffer offer);

        void onShareCodeClick();

        void onSteamClick(String points);

        void onDailyClick();

        void onOfferwallClick(OfferItem offer);
    }

    class PointsViewHolder extends RecyclerView.ViewHolder {

        TextView titleView,
                descriptionView,
                priceView,
                pointsView;
        Button actionButton;

        private Offer item;

        PointsViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.item_get_points_tv_title);
            descriptionView = (TextView) itemView.findViewById(R.id.item_get_points_tv_description);
            priceView = (TextView) itemView.findViewById(R.id.item_get_points_tv_price);
            pointsView = (TextView) itemView.findViewById(R.id.item_get_points_tv_points);
            actionButton = (Button) itemView.findViewById(R.id.item_get_points_btn_action);
        }

        void bindItem() {
            // Stored so the shared click listener acts on the row currently bound.
            item = items.get(getAdapterPosition());

            titleView.setText(item.getTitle());
            descriptionView.setText(item.getDescription());
            priceView.setText(item.getPrice(context));
            pointsView.setText(item.getPoints());
            // Disabled views receive no clicks, so only items with availableAfter 0 can reach the
            // listener.
            actionButton.setEnabled(item.getAvailableAfter() == 0);
            // Available items show their action name, and waiting items show the remaining time.
            actionButton.setText((item.getAvailableAfter() == 0) ? item.getActionName() : item.getTimeLeft(context));

            actionButton.setOnClickListener(clickListener);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, clicks are ignored; types without a case, such as GIFT_US, do
                // nothing.
                if (listener != null) {
                    switch (item.getType()) {
                        case STEAM_USERNAME_REWARD:
                            listener.onSteamClick(item.getPoints());
                            break;
                        case DAILY:
                            listener.onDailyClick();
                            break;
                        case VIDEO:
                            // The cast assumes an item's type agrees with its class; a VIDEO item
                            // of another class would throw ClassCastException.
                            listener.onShowAdsClick((VideoOffer) item);
                            break;
                        case OFFERWALL:
                            listener.onOfferwallClick((OfferItem) item);
                            break;
                        case PURCHASE:
                            BannerOffer bannerOffer = (BannerOffer) item;
                            // Purchases are identified by the banner's sku.
                            listener.onBuyPoints(bannerOffer.sku);
                            break;
                        case REFERRAL:
                            listener.onShareCodeClick();
                            break;
                    }
                }
            }
        };
    }
}
