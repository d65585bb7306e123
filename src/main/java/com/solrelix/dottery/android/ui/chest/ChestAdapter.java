/*
 * Feeds a RecyclerView whose first row is a winners feed and whose other rows are chests, so each
 * adapter position after 0 maps to chest index position minus one. swapData replaces the chest
 * list whole, and setWinners replaces the feed data. The adapter keeps the winners row holder it
 * last created, so the owner can start and stop that row's auto-scroll. Chest rows report taps on
 * their action button through ItemClickListener, passing the chest's id and rarity.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.ChestItem;
import com.solrelix.dottery.android.api.model.TextPair;

import java.util.ArrayList;

public class ChestAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<ChestItem> chests = new ArrayList<>();
    private ArrayList<TextPair> winners = new ArrayList<>();
    private Context context;
    private ItemClickListener itemClickListener;
    /**
     * Last winners row holder made by onCreateViewHolder. It is null until that row is first
     * created, so start and stop do nothing before then.
     */
    private WinnersFeedViewHolder winnersHolder;

    ChestAdapter(Context context, ItemClickListener listener) {
        this.context = context;
        itemClickListener = listener;
    }

    public void swapData(ArrayList<ChestItem> items) {
        this.chests.clear();
        this.chests.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        // The viewType is an ordinal from getItemViewType. Any value that matches no ChestItemType
        // falls back to a chest row.
        final ChestItemType type = ChestItemType.findItemType(viewType);
        switch (type) {
            case WinnersList:
                winnersHolder = new WinnersFeedViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_winners_feed, parent, false));
                holder = winnersHolder;
                break;
            case Chest:
            default:
                View view = LayoutInflater.from(context).inflate(R.layout.list_item_chest, parent, false);
                holder = new ChestViewHolder(view, context, itemClickListener);
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // A winners holder is bound whatever its position. A chest holder at position 0 is
        // skipped, because no chest belongs there.
        if (holder instanceof WinnersFeedViewHolder) {
            ((WinnersFeedViewHolder) holder).bindWinners(winners);
        } else if (position != 0 && holder instanceof ChestViewHolder) {
            // position 0 holds the winners feed, chests follow it
            ChestViewHolder chestHolder = (ChestViewHolder) holder;
            // Shifts past the feed row: position 3 shows chests.get(2).
            chestHolder.bind(chests.get(position - 1));
        }
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? ChestItemType.WinnersList.ordinal() : ChestItemType.Chest.ordinal();
    }

    @Override
    public int getItemCount() {
        // One extra row for the winners feed, so an empty chest list still yields one row.
        return chests.size() + 1;
    }

    void startWinnersAnimation() {
        if (winnersHolder != null) {
            winnersHolder.startAutoScroll();
        }
    }

    void stopWinnersAnimation() {
        if (winnersHolder != null) {
            winnersHolder.stopAutoScroll();
        }
    }

    void setWinners(ArrayList<TextPair> winners) {
        // Row 0 is notified only when the feed goes from empty to filled while chests are present.
        // The rebind happens on the next layout, after the list below has been refilled. Later
        // calls replace the list without a notification.
        if (this.winners.size() == 0 && chests.size() != 0) {
            notifyItemChanged(0);
        }
        this.winners.clear();
        this.winners.addAll(winners);
    }

    private static class ChestViewHolder extends RecyclerView.ViewHolder {
        private TextView titleText;
        private TextView descriptionText;
        private SimpleDraweeView iconImage;
        private SimpleDraweeView heroImage;
        private TextView pointsText;
        private Button actionButton;
        private ChestItem chest;

        private final ItemClickListener itemClickListener;
        private final Context context;

        ChestViewHolder(View itemView, Context c, ItemClickListener l) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.item_chest_tv_title);
            descriptionText = (TextView) itemView.findViewById(R.id.item_chest_tv_description);
            iconImage = (SimpleDraweeView) itemView.findViewById(R.id.item_chest_iv_icon);
            heroImage = (SimpleDraweeView) itemView.findViewById(R.id.item_chest_iv_hero);
            pointsText = (TextView) itemView.findViewById(R.id.item_chest_tv_points);
            actionButton = (Button) itemView.findViewById(R.id.item_chest_btn_action);
            context = c;
            itemClickListener = l;
        }

        void bind(ChestItem chest) {
            // The chest title is formatted into a string resource, and the whole result is
            // upper-cased.
            titleText.setText(String.format(context.getString(R.string.text_chest_title), chest.title).toUpperCase());
            descriptionText.setText(chest.description);
            // Only a chest whose availableAfter is 0 can be tapped; any other value disables the
            // button.
            actionButton.setEnabled(chest.availableAfter == 0);
            actionButton.setText(chest.getButtonText(context));
            pointsText.setText(String.valueOf(chest.points));
            // Stored so the shared click listener reports the chest bound most recently, since
            // holders are reused across positions.
            this.chest = chest;
            actionButton.setOnClickListener(clickListener);
            iconImage.setImageURI("http://app-server.example/" + chest.iconUrl);
            // Visibility is reset on every bind, so a recycled holder does not keep an earlier
            // chest's hero image.
            heroImage.setVisibility(chest.hero == null ? View.GONE : View.VISIBLE);
            if (chest.hero != null) {
                heroImage.setImageURI("http://app-server.example/" + chest.hero.realmGet$imageUrl());
            }
        }

        /**
         * Made once per holder and attached on each bind. It reads chest at click time, not at
         * bind time.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(chest.id, chest.rarity);
                }
            }
        };
    }

    interface ItemClickListener {
        void onItemClick(int id, String rarity);
    }
}
