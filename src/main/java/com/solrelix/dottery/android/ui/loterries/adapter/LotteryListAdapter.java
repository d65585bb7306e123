/*
 * Binds a list of lotteries to RecyclerView rows, showing each one's name, image, timer, chance,
 * participants and points, plus the apply, raise or joined button that fits its participation
 * state. setData swaps in a whole list with its pagination, while updateLottery copies fresh
 * numbers onto one entry and redraws one row. Each bind stores the lottery id, name, position and
 * holder as view tags, so three shared click listeners can read them back and forward them to the
 * selection or apply callbacks. Binding a row near the end of the list can ask the pagination
 * listener for the next page.
 */
package com.solrelix.dottery.android.ui.loterries.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.model.Lottery;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.ItemSelectListener;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.ui.loterries.OnLotteryAppliedListener;

import java.util.ArrayList;

class LotteryListAdapter extends RecyclerView.Adapter<LotteryListAdapter.LotteryViewHolder> {

    private Context context;
    private LayoutInflater inflater;

    /**
     * Null until setData is called, and getItemCount reports 0 in that state; setData keeps the
     * caller's list object itself rather than building a new one.
     */
    private ArrayList<Lottery> lotteries;
    private Pagination pagination;

    private ItemSelectListener selectionListener;
    private PaginationListener pageLoadListener;
    private OnLotteryAppliedListener applyListener;


    LotteryListAdapter(Context context, ItemSelectListener selectionListener, PaginationListener pageLoadListener, OnLotteryAppliedListener applyListener) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.selectionListener = selectionListener;
        this.pageLoadListener = pageLoadListener;
        this.applyListener = applyListener;
    }


    /**
     * Replaces both the list and the pagination and redraws every row; a null pagination turns off
     * next-page loading in onBindViewHolder.
     */
    void setData(ArrayList<Lottery> lotteries, Pagination pagination) {
        this.lotteries = lotteries;
        this.pagination = pagination;

        this.notifyDataSetChanged();
    }

    /**
     * Finds the entry by lotteryId, not by index, and copies over only points, participantsCount,
     * chance and participating, so name, image and timer stay as they were. The row that gets
     * redrawn is the position passed in, so the caller must pass the row that holds the same
     * lottery. setData must have been called first, because looping over a null list throws
     * NullPointerException.
     */
    void updateLottery(Lottery updatedLottery, int position) {
        for(Lottery lottery : this.lotteries) {
            if(lottery.lotteryId == updatedLottery.lotteryId) {
                lottery.points = updatedLottery.points;
                lottery.participantsCount = updatedLottery.participantsCount;
                lottery.chance = updatedLottery.chance;
                lottery.participating = updatedLottery.participating;
                this.notifyItemChanged(position);
            }
        }
    }

    @Override
    public LotteryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself, while parent still
        // supplies the layout params.
        View itemView = inflater.inflate(R.layout.list_item_all_lotteries, parent, false);
        return new LotteryViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LotteryViewHolder holder, int position) {
        Lottery item = this.lotteries.get(position);

        holder.tvItemName.setText(item.name);

        // Auto-play lets animated images start on their own once they load.
        AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                .setUri(item.imageUrl)
                .setAutoPlayAnimations(true).build();
        holder.ivThumbnail.setController(controller);

        holder.ivLotteryType.setImageURI(item.typeIconUrl);

        holder.tvTimer.setText(item.getLotteryTime(this.context));

        // Exactly one button ends up visible: not participating shows apply; participating with
        // withoutRaise true shows joined; participating with withoutRaise false shows raise.
        holder.btnApply.setVisibility(item.participating ? View.GONE : View.VISIBLE);
        holder.btnJoined.setVisibility(item.participating && item.withoutRaise ? View.VISIBLE : View.GONE);

        // the raise button is shown only for joined lotteries that can still be raised
        holder.btnRaise.setVisibility(View.GONE);
        // The unconditional GONE just above resets a recycled holder that may have shown raise for
        // another lottery.
        if(item.participating) {
            holder.btnRaise.setVisibility(item.withoutRaise ? View.GONE : View.VISIBLE);
        }

        holder.tvChance.setText(context.getString(item.getChanceStringResId()));
        holder.tvParticipantsValue.setText(String.valueOf(item.participantsCount));
        holder.tvPoints.setText(String.valueOf(item.points));
        holder.tvChanceValue.setText(context.getString(R.string.text_percentage, item.getChance()));
        holder.tvHeroRarity.setText(context.getString(R.string.text_hero_rarity, item.heroName, item.getRarityName()));

        holder.tvParticipantsValue.setTextColor(ContextCompat.getColor(context, item.getParticipantsTextColorResId()));
        holder.tvChanceValue.setTextColor(ContextCompat.getColor(context, item.getChanceTextColorResId()));

        // A resource id of 0 clears the border a recycled row may have kept from a lottery it
        // showed before.
        holder.container.setBackgroundResource(item.participating ?
                R.drawable.bg_all_loteries_container_border : 0);

        // Tags carry row data to the shared listeners, so no new listener object is made on each
        // bind.
        holder.rootView.setTag(R.id.lottery_id, item.lotteryId);
        holder.rootView.setTag(R.id.lottery_name, item.name);

        holder.btnApply.setTag(R.id.lottery_id, item.lotteryId);
        // The position is the one at this bind, and it is handed back to applyListener when the
        // button is tapped.
        holder.btnApply.setTag(R.id.lottery_position, position);
        holder.btnApply.setTag(R.id.view_holder, holder);

        holder.btnRaise.setTag(R.id.lottery_id, item.lotteryId);
        holder.btnRaise.setTag(R.id.lottery_position, position);
        holder.btnRaise.setTag(R.id.view_holder, holder);

        holder.rootView.setOnClickListener(onLotteryClickListener);

        holder.btnApply.setOnClickListener(onApplyClickListener);

        holder.btnRaise.setOnClickListener(onRaiseClickListener);

        // The check runs on every bind, so scrolling toward the end triggers loading; Pagination
        // decides what counts as near the end using the position and the current item count.
        if(pageLoadListener != null && pagination != null) {
            if(pagination.needToLoadNextPage(position, this.getItemCount())) {
                pageLoadListener.onLoadNextPage(pagination);
            }
        }
    }

    @Override
    public int getItemCount() {
        return (this.lotteries == null ? 0 : this.lotteries.size());
    }

    /**
     * One Animation instance goes to both the participants and chance values, so the two run
     * together.
     */
    private void playChanceAnimation(LotteryViewHolder holder) {
        Animation anim = AnimationUtils
                .loadAnimation(context, R.anim.animation_chance_scale);

        holder.tvParticipantsValue.setAnimation(anim);
        holder.tvChanceValue.setAnimation(anim);

        holder.tvParticipantsValue.startAnimation(anim);
        holder.tvChanceValue.startAnimation(anim);
    }

    /**
     * The int cast unboxes the Integer that onBindViewHolder stored on rootView; a row with no
     * selectionListener still takes the tap but does nothing.
     */
    private View.OnClickListener onLotteryClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int lotteryId = (int) v.getTag(R.id.lottery_id);
            String lotteryName = (String) v.getTag(R.id.lottery_name);
            if(selectionListener != null) {
                selectionListener.onSelected(lotteryId, lotteryName);
            }
        }
    };

    /**
     * The animation plays before the callback and runs even when applyListener is null.
     */
    private View.OnClickListener onApplyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int lotteryId = (int) v.getTag(R.id.lottery_id);
            int lotteryPosition = (int) v.getTag(R.id.lottery_position);
            LotteryViewHolder holder = (LotteryViewHolder) v.getTag(R.id.view_holder);

            playChanceAnimation(holder);

            if(applyListener != null) {
                applyListener.onApplied(lotteryId, lotteryPosition);
            }
        }
    };

    /**
     * Does the same as the apply listener and reports through the same onApplied call, so the
     * receiver cannot tell raise from apply by the callback alone.
     */
    private View.OnClickListener onRaiseClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int lotteryId = (int) v.getTag(R.id.lottery_id);
            int lotteryPosition = (int) v.getTag(R.id.lottery_position);
            LotteryViewHolder holder = (LotteryViewHolder) v.getTag(R.id.view_holder);

            playChanceAnimation(holder);

            if(applyListener != null) {
                applyListener.onApplied(lotteryId, lotteryPosition);
            }
        }
    };

    /**
     * Looks up every child view once per inflated row, so binding a recycled row only sets values
     * on views it already holds.
     */
    class LotteryViewHolder extends RecyclerView.ViewHolder {

        View rootView;

        private RelativeLayout container;
        private SimpleDraweeView ivThumbnail;
        private TextView tvTimer;
        private TextView tvItemName;
        private TextView tvHeroRarity;
        private TextView tvParticipantsValue;
        private TextView tvPoints;
        private Button btnApply;
        private Button btnRaise;
        private Button btnJoined;
        private TextView tvChance;
        private TextView tvChanceValue;
        private SimpleDraweeView ivLotteryType;

        LotteryViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            container = (RelativeLayout) itemView.findViewById(R.id.list_item_all_lotteries_container);
            ivThumbnail = (SimpleDraweeView) itemView.findViewById(R.id.list_item_all_iv_thumbnail);
            tvTimer = (TextView) itemView.findViewById(R.id.list_item_all_tv_timer);
            tvItemName = (TextView) itemView.findViewById(R.id.list_item_all_tv_item_name);
            tvHeroRarity = (TextView) itemView.findViewById(R.id.list_item_all_tv_hero_rarity);
            tvParticipantsValue = (TextView) itemView.findViewById(R.id.list_item_all_tv_participants_value);
            tvPoints = (TextView) itemView.findViewById(R.id.list_item_all_tv_points);
            btnApply = (Button) itemView.findViewById(R.id.list_item_all_btn_apply);
            btnRaise = (Button) itemView.findViewById(R.id.list_item_all_btn_raise);
            btnJoined = (Button) itemView.findViewById(R.id.list_item_all_btn_joined);
            tvChance = (TextView) itemView.findViewById(R.id.list_item_all_tv_chance);
            tvChanceValue = (TextView) itemView.findViewById(R.id.list_item_all_tv_chance_value);
            ivLotteryType = (SimpleDraweeView) itemView.findViewById(R.id.list_item_all_iv_lottery_type);

        }
    }
}
