/*
 * Feeds a RecyclerView with lotteries and picks a layout for each row: rows for lotteries with a
 * winner use the finished layout, and the rest use the running layout. The list and its Pagination
 * come from setLotteries, which keeps the caller's list object itself rather than a copy. Each
 * bind asks that Pagination whether the row is close enough to the end to request the next page. A
 * tap on a row goes to the select listener. A tap on the raise button plays a scale animation and
 * goes to the apply listener, whose result later comes back through updateLottery. The shared
 * click handlers find the lottery from tags written during binding.
 */
package com.solrelix.dottery.android.ui.loterries.userlotteries;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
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
import com.solrelix.dottery.android.ui.loterries.OnLotteryAppliedListener;

import java.util.ArrayList;

class LotteriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<Lottery> lotteries;
    private LayoutInflater inflater;
    private Pagination pagination;
    private PaginationListener pageListener;
    private ItemSelectListener selectListener;
    private OnLotteryAppliedListener applyListener;


    /**
     * One listener instance serves every row. It reads the id and name that the last bind stored
     * as tags on the row view, so it reports the lottery now bound to that recycled row. Without a
     * select listener the tap does nothing.
     */
    private View.OnClickListener onDetailsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int lotteryId = (int) view.getTag(R.id.lottery_id);
            String lotteryName = (String) view.getTag(R.id.lottery_name);
            if (selectListener != null) {
                selectListener.onSelected(lotteryId, lotteryName);
            }
        }
    };


    /**
     * Set only on the raise button. The position and holder tags come from the latest bind, so the
     * animation plays on the tapped row and the position passed on is the adapter position at bind
     * time. The animation starts before the listener is called, whatever the request's later
     * result.
     */
    private View.OnClickListener onApplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int lotteryId = (int) view.getTag(R.id.lottery_id);
            int position = (int) view.getTag(R.id.lottery_position);
            GoingViewHolder holder = (GoingViewHolder) view.getTag(R.id.view_holder);
            startChanceAnimation(holder);
            if (applyListener != null) {
                applyListener.onApplied(lotteryId, position);
            }
        }
    };


    /**
     * Row kinds. The ordinal is the int view type that RecyclerView hands back to
     * onCreateViewHolder, so GOING is 0 and FINISHED is 1 on both sides of the mapping.
     */
    private enum ItemType {
        GOING,
        FINISHED
    }


    /**
     * The context is kept for string, colour, drawable and animation lookups during binding. Any
     * listener may be null, and each use checks for that.
     */
    LotteriesAdapter(Context context, ItemSelectListener selectListener, OnLotteryAppliedListener applyListener, PaginationListener pageListener) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.pageListener = pageListener;
        this.selectListener = selectListener;
        this.applyListener = applyListener;
    }


    /**
     * Keeps the given list by reference, so the owner can go on appending to it and call this
     * again to redraw every row.
     */
    void setLotteries(ArrayList<Lottery> lotteries, Pagination pagination) {
        this.lotteries = lotteries;
        this.pagination = pagination;
        notifyDataSetChanged();
    }


    /**
     * Copies only points, participant count, chance and the participation flag onto each stored
     * lottery with the same id, and keeps its name, images and winner. The row redrawn is the
     * position given by the caller, not the index where the match was found, so the two must
     * agree. When no id matches, nothing is redrawn.
     */
    void updateLottery(Lottery updatedLottery, int position) {
        for (Lottery lottery : lotteries)
            if (lottery.lotteryId == updatedLottery.lotteryId) {
                lottery.points = updatedLottery.points;
                lottery.participantsCount = updatedLottery.participantsCount;
                lottery.chance = updatedLottery.chance;
                lottery.participating = updatedLottery.participating;
                notifyItemChanged(position);
            }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // viewType is an ordinal from getItemViewType. For example, 1 maps to FINISHED and
        // inflates the finished layout. A value outside the enum throws from the array index.
        switch (ItemType.values()[viewType]) {
            case GOING:
                view = inflater.inflate(R.layout.list_item_all_lotteries, parent, false);
                viewHolder = new GoingViewHolder(view);
                break;
            case FINISHED:
                view = inflater.inflate(R.layout.list_item_finished_lotteries, parent, false);
                viewHolder = new FinishedViewHolder(view);
                break;
        }
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        Lottery lottery = lotteries.get(position);
        // The holder's own view type picks the binder, so the cast matches the layout that was
        // inflated for it.
        switch (ItemType.values()[holder.getItemViewType()]) {
            case GOING:
                bindGoingLottery(lottery, (GoingViewHolder) holder, position);
                break;
            case FINISHED:
                bindFinishedLottery(lottery, (FinishedViewHolder) holder);
                break;
        }

        // Checked after every bind, so scrolling toward the end asks the owner for the next page.
        // Nothing is requested until setLotteries has supplied a Pagination, and
        // needToLoadNextPage decides how close counts as near.
        if (pageListener != null && pagination != null && pagination.needToLoadNextPage(position, getItemCount()))
            pageListener.onLoadNextPage(pagination);

    }


    @SuppressWarnings("deprecation")
    private void bindGoingLottery(Lottery lottery, GoingViewHolder holder, int position) {
        holder.name.setText(lottery.name);
        // A new controller on each bind replaces whatever image the recycled view was showing, and
        // auto-play lets animated images run.
        AbstractDraweeController thumbnailController = Fresco.newDraweeControllerBuilder().setUri(lottery.imageUrl)
                .setAutoPlayAnimations(true).build();

        holder.lotteryType.setImageURI(lottery.typeIconUrl);
        holder.thumbnail.setController(thumbnailController);
        // Apply is hidden once the user takes part; raise stays visible unless the user takes part
        // and the lottery takes no raise.
        holder.applyButton.setVisibility(lottery.participating ? View.GONE : View.VISIBLE);

        // Joined shows exactly when raise is hidden. With participating and withoutRaise both
        // true, only joined is shown. With participating true and withoutRaise false, raise stays.
        // With participating false, apply and raise both show.
        holder.joinedButton.setVisibility(lottery.participating && lottery.withoutRaise ? View.VISIBLE : View.GONE);
        holder.raiseButton.setVisibility(lottery.participating && lottery.withoutRaise ? View.GONE : View.VISIBLE);
        holder.chance.setText(context.getString(lottery.getChanceStringResId()));
        holder.timer.setText(lottery.getLotteryTime(context));
        holder.participants.setText(String.valueOf(lottery.participantsCount));
        holder.points.setText(String.valueOf(lottery.points));
        // The chance is formatted through text_percentage. The Lottery itself picks the colour
        // resources for the chance and the participants.
        holder.chanceValue.setText(context.getString(R.string.text_percentage, lottery.getChance()));
        holder.heroRarity.setText(
                context.getString(R.string.text_hero_rarity, lottery.heroName, lottery.getRarityName()));
        holder.participants.setTextColor(ContextCompat.getColor(context, lottery.getParticipantsTextColorResId()));
        holder.chanceValue.setTextColor(ContextCompat.getColor(context, lottery.getChanceTextColorResId()));
        // Passing 0 removes the background, so a recycled row that had the border for a
        // participating lottery loses it.
        holder.container.setBackgroundResource(lottery.participating
                                               ? R.drawable.bg_all_loteries_container_border
                                               : 0);

        // Tags are read back by the click listeners
        holder.view.setTag(R.id.lottery_id, lottery.lotteryId);
        holder.view.setTag(R.id.lottery_name, lottery.name);
        holder.raiseButton.setTag(R.id.lottery_id, lottery.lotteryId);
        // The position is captured now, so a click reports this stored value even if rows have
        // shifted since the last bind.
        holder.raiseButton.setTag(R.id.lottery_position, position);
        holder.raiseButton.setTag(R.id.view_holder, holder);
        holder.view.setOnClickListener(onDetailsClickListener);
        holder.raiseButton.setOnClickListener(onApplyClickListener);
    }


    @SuppressWarnings("deprecation")
    private void bindFinishedLottery(Lottery lottery, FinishedViewHolder holder) {
        // Fills the same shared fields as a running row but has no timer or buttons. The whole row
        // opens details through the shared select listener.
        holder.name.setText(lottery.name);
        AbstractDraweeController thumbnailController = Fresco.newDraweeControllerBuilder().setUri(lottery.imageUrl)
                .setAutoPlayAnimations(true).build();

        holder.lotteryType.setImageURI(lottery.typeIconUrl);
        holder.thumbnail.setController(thumbnailController);
        // Finished holders are only made for positions whose lottery has a winner, so this test
        // holds for every row that reaches here.
        if (lottery.winner != null) bindWinner(lottery.winner, holder);
        holder.chance.setText(context.getString(lottery.getChanceStringResId()));
        holder.points.setText(String.valueOf(lottery.points));
        holder.chanceValue.setText(context.getString(R.string.text_percentage, lottery.getChance()));
        holder.heroRarity.setText(context.getString(R.string.text_hero_rarity, lottery.heroName, lottery.getRarityName()));
        holder.participants.setText(String.valueOf(lottery.participantsCount));
        holder.chanceValue.setTextColor(ContextCompat.getColor(context, lottery.getChanceTextColorResId()));
        holder.participants.setTextColor(ContextCompat.getColor(context, lottery.getParticipantsTextColorResId()));
        holder.container.setBackgroundResource(lottery.participating
                                               ? R.drawable.bg_all_loteries_container_border
                                               : 0);

        holder.view.setTag(R.id.lottery_id, lottery.lotteryId);
        holder.view.setTag(R.id.lottery_name, lottery.name);
        holder.view.setOnClickListener(onDetailsClickListener);
    }


    /**
     * Makes the winner's name, crown, avatar and overlay visible. The name is filled through
     * text_name_format with first name then last name. The crown drawable depends on whether the
     * winner is the current user.
     */
    private void bindWinner(Winner winner, FinishedViewHolder holder) {
        holder.userName.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.crown.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.avatar.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.avatarOverlay.setVisibility(winner == null ? View.GONE : View.VISIBLE);
        holder.userName.setText(String.format(context.getString(R.string.text_name_format), winner.firstName, winner.lastName));
        holder.crown.setImageDrawable(winner.isCurrentUser
                                      ? ContextCompat.getDrawable(context, R.drawable.crown_user_won)
                                      : ContextCompat.getDrawable(context, R.drawable.crown_player_won));
        holder.avatar.setImageURI(winner.avatarUrl);
    }


    @Override
    public int getItemCount() {
        // Zero until setLotteries supplies a list, so no row is bound before then.
        return lotteries == null ? 0 : lotteries.size();
    }


    // A lottery with a winner is shown as finished
    @Override
    public int getItemViewType(int position) {
        return lotteries.get(position).winner == null ? ItemType.GOING.ordinal() : ItemType.FINISHED.ordinal();
    }


    /**
     * Static, so it holds no reference to the adapter. Each view is looked up once here and reused
     * on every bind.
     */
    private static class GoingViewHolder extends RecyclerView.ViewHolder {

        View view;
        private TextView name, chance, timer, participants, chanceValue, points, heroRarity;
        private Button applyButton, raiseButton, joinedButton;
        private SimpleDraweeView thumbnail, lotteryType;
        private RelativeLayout container;

        GoingViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.list_item_all_lotteries_container);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.list_item_all_iv_thumbnail);
            timer = (TextView) itemView.findViewById(R.id.list_item_all_tv_timer);
            name = (TextView) itemView.findViewById(R.id.list_item_all_tv_item_name);
            heroRarity = (TextView) itemView.findViewById(R.id.list_item_all_tv_hero_rarity);
            participants = (TextView) itemView.findViewById(R.id.list_item_all_tv_participants_value);
            points = (TextView) itemView.findViewById(R.id.list_item_all_tv_points);
            applyButton = (Button) itemView.findViewById(R.id.list_item_all_btn_apply);
            raiseButton = (Button) itemView.findViewById(R.id.list_item_all_btn_raise);
            chance = (TextView) itemView.findViewById(R.id.list_item_all_tv_chance);
            joinedButton = (Button) itemView.findViewById(R.id.list_item_all_btn_joined);
            chanceValue = (TextView) itemView.findViewById(R.id.list_item_all_tv_chance_value);
            lotteryType = (SimpleDraweeView) itemView.findViewById(R.id.list_item_all_iv_lottery_type);
        }
    }


    /**
     * Unlike the running holder, this is an inner class and keeps a reference to its adapter.
     * avatarOverlay is a plain View because only its visibility changes.
     */
    private class FinishedViewHolder extends RecyclerView.ViewHolder {

        View view, avatarOverlay;
        private TextView name, chance, points, participants, chanceValue, heroRarity, userName;
        private ImageView crown;
        private SimpleDraweeView thumbnail, avatar, lotteryType;
        private RelativeLayout container;

        FinishedViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.list_item_finished_lotteries_container);
            thumbnail = (SimpleDraweeView) itemView.findViewById(R.id.list_item_finished_iv_thumbnail);
            name = (TextView) itemView.findViewById(R.id.list_item_finished_tv_item_name);
            points = (TextView) itemView.findViewById(R.id.list_item_finished_tv_five_points);
            heroRarity = (TextView) itemView.findViewById(R.id.list_item_finished_tv_hero_rarity);
            participants = (TextView) itemView.findViewById(R.id.list_item_finished_tv_participants_value);
            chance = (TextView) itemView.findViewById(R.id.list_item_finished_tv_chance);
            chanceValue = (TextView) itemView.findViewById(R.id.list_item_finished_tv_chance_value);
            userName = (TextView) itemView.findViewById(R.id.list_item_finished_tv_user_name);
            crown = (ImageView) itemView.findViewById(R.id.list_item_finished_iv_crown);
            avatar = (SimpleDraweeView) itemView.findViewById(R.id.list_item_finished_iv_avatar);
            avatarOverlay = itemView.findViewById(R.id.list_item_finished_view_fg_avatar);
            lotteryType = (SimpleDraweeView) itemView.findViewById(R.id.list_item_all_iv_lottery_type);
        }
    }


    /**
     * Loads one scale animation and runs that same instance on the participant count and the
     * chance value, so both pulse together.
     */
    private void startChanceAnimation(GoingViewHolder holder) {
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.animation_chance_scale);
        holder.participants.setAnimation(anim);
        holder.chanceValue.setAnimation(anim);
        holder.participants.startAnimation(anim);
        holder.chanceValue.startAnimation(anim);
    }
}
