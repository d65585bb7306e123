/*
 * Shows finished lotteries as RecyclerView rows and turns row taps and scrolling into callbacks
 * for the owning screen. setData must supply the list and pagination before any row appears; until
 * then the count is zero. Each bind fills one recycled ItemViewHolder from a Lottery, shows or
 * hides the winner block, and stores the lottery id and name as view tags for the single shared
 * click listener. It then asks the pagination object whether the bound position calls for the next
 * page, which is requested through the PaginationListener.
 */
package com.solrelix.dottery.android.ui.loterries.finished;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.Winner;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.ItemSelectListener;
import com.solrelix.dottery.android.ui.PaginationListener;

import java.util.ArrayList;

class FinishedLotteriesAdapter extends RecyclerView.Adapter<FinishedLotteriesAdapter.ItemViewHolder> {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up in the rows
     * after the next notify.
     */
    private ArrayList<Lottery> lotteries;
    /**
     * May stay null; then binding never asks for further pages.
     */
    private Pagination pagination;

    private Context context;
    private ItemSelectListener selectionListener;
    private PaginationListener loadMoreListener;

    FinishedLotteriesAdapter(Context context, ItemSelectListener itemSelectListener,
                             PaginationListener loadMoreListener) {
        // Fetched once here and reused for every row created in onCreateViewHolder.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        this.selectionListener = itemSelectListener;
    }

    void setData(ArrayList<Lottery> lotteries, Pagination pagination) {
        this.lotteries = lotteries;
        this.pagination = pagination;
        // Rebinds every row, because the whole list may have changed, for example cleared by a
        // refresh or extended by a new page.
        notifyDataSetChanged();
    }

    /**
     * On click event listener for list items
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves all rows. It reads the lottery from the tapped row's tags, which
            // onBindViewHolder sets before attaching the listener, so a recycled row reports the
            // lottery it currently shows.
            int id = (Integer) v.getTag(R.id.lottery_id);
            String name = (String) v.getTag(R.id.lottery_name);
            if (selectionListener != null) {
                selectionListener.onSelected(id, name);
            }
        }
    };

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = inflater.inflate(R.layout.list_item_finished_lotteries, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FinishedLotteriesAdapter.ItemViewHolder holder, int position) {

        final Lottery lottery = lotteries.get(position);

        // Prepare data
        holder.itemName.setText(lottery.name);
        // A new controller on each bind replaces whatever image the recycled view showed before;
        // animated images start playing on their own.
        final AbstractDraweeController thumbnailController = Fresco.newDraweeControllerBuilder()
                .setUri(lottery.imageUrl)
                .setAutoPlayAnimations(true)
                .build();
        holder.lotteryTypeIcon.setImageURI(lottery.typeIconUrl);
        holder.thumbnail.setController(thumbnailController);

        // Bind lottery's winner block, hidden when there is no winner
        bindWinner(lottery.winner, holder);

        // Bind other data
        holder.chance.setText(context.getString(lottery.getChanceStringResId()));
        holder.points.setText(String.valueOf(lottery.points));
        holder.chanceValue.setText(context.getString(R.string.text_percentage, lottery.getChance()));
        holder.heroRarity.setText(context.getString(R.string.text_hero_rarity, lottery.heroName, lottery.getRarityName()));
        holder.participantsValue.setText(String.valueOf(lottery.participantsCount));
        holder.chanceValue.setTextColor(ContextCompat.getColor(context, lottery.getChanceTextColorResId()));
        holder.participantsValue.setTextColor(ContextCompat.getColor(context, lottery.getParticipantsTextColorResId()));
        // Resource 0 removes the background, so a recycled row that had the border for a lottery
        // the user took part in loses it.
        holder.container.setBackgroundResource(lottery.participating ? R.drawable.bg_all_loteries_container_border : 0);


        // Prepare data for on item click event listener
        holder.root.setTag(R.id.lottery_id, lottery.lotteryId);
        holder.root.setTag(R.id.lottery_name, lottery.name);

        // Set on click event listener for every list item
        holder.root.setOnClickListener(itemClickListener);

        // Load next page in case we need to
        if(loadMoreListener != null && pagination != null) {
            // Binding doubles as the scroll trigger: on each bind the position and current item
            // count go to the pagination object, and when it answers yes the listener starts
            // loading the next page.
            if(pagination.needToLoadNextPage(position, getItemCount())) {
                loadMoreListener.onLoadNextPage(pagination);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Zero until setData supplies a list.
        return lotteries == null ? 0 : lotteries.size();
    }

    /**
     * Bind lottery winner in case we found one
     *
     * @param winner Lottery winner.
     * @param holder View holder for this lottery.
     */
    private void bindWinner(Winner winner, ItemViewHolder holder) {

        // Manage winners block visibility
        holder.userName.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.crown.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.avatar.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.avatarOverlay.setVisibility(winner == null ? View.GONE : View.VISIBLE);

        // Visibility is set before this return, so a recycled row that last showed a winner has
        // the block hidden for a lottery without one.
        if (winner == null) {
            return;
        }

        // Populate with data in case we have one
        holder.userName.setText(String.format(context.getString(R.string.text_name_format), winner.firstName, winner.lastName));
        // The crown image differs when winner.isCurrentUser is set.
        holder.crown.setImageDrawable(winner.isCurrentUser ?
                ContextCompat.getDrawable(context, R.drawable.crown_user_won) :
                ContextCompat.getDrawable(context, R.drawable.crown_player_won));
        holder.avatar.setImageURI(winner.avatarUrl);
    }

    /**
     * Static class used for view holder
     */
    static class ItemViewHolder extends RecyclerView.ViewHolder {

        /**
         * The whole row view; it holds the click listener and the lottery id and name tags.
         */
        View root;

        private RelativeLayout container;
        private TextView itemName;
        private TextView points;
        private TextView heroRarity;
        private TextView participantsValue;
        private TextView chance;
        private TextView chanceValue;
        private SimpleDraweeView thumbnail;
        private SimpleDraweeView lotteryTypeIcon;

        // Winner block
        private TextView userName;
        private ImageView crown;
        private SimpleDraweeView avatar;
        private View avatarOverlay;

        /**
         * Each child view is looked up once per inflated row rather than on every bind; the casts
         * assume the view types declared in the row layout.
         */
        ItemViewHolder(View view) {

            super(view);

            root = view;

            container = (RelativeLayout) view.findViewById(R.id.list_item_finished_lotteries_container);
            thumbnail = (SimpleDraweeView) view.findViewById(R.id.list_item_finished_iv_thumbnail);
            itemName = (TextView) view.findViewById(R.id.list_item_finished_tv_item_name);
            points = (TextView) view.findViewById(R.id.list_item_finished_tv_five_points);
            heroRarity = (TextView) view.findViewById(R.id.list_item_finished_tv_hero_rarity);
            participantsValue = (TextView) view.findViewById(R.id.list_item_finished_tv_participants_value);
            chance = (TextView) view.findViewById(R.id.list_item_finished_tv_chance);
            chanceValue = (TextView) view.findViewById(R.id.list_item_finished_tv_chance_value);

            // Winner block
            userName = (TextView) view.findViewById(R.id.list_item_finished_tv_user_name);
            crown = (ImageView) view.findViewById(R.id.list_item_finished_iv_crown);
            avatar = (SimpleDraweeView) view.findViewById(R.id.list_item_finished_iv_avatar);
            avatarOverlay = view.findViewById(R.id.list_item_finished_view_fg_avatar);
            lotteryTypeIcon = (SimpleDraweeView) view.findViewById(R.id.list_item_all_iv_lottery_type);
        }
    }
}
