/*
 * Fills a container view with one row per chest reward, rebuilt from scratch each time a new list
 * arrives. swapData stores the list, clears the container and calls renderRewards. renderRewards
 * always adds a leading empty-item row, then adds an item row for each ITEM entry and a points row
 * for each POINTS entry, in list order. When the list holds no ITEM entry, a no-items row is
 * appended at the end. The empty, item and points rows share one set of layout params built in the
 * constructor, so they get the same fixed height and bottom margin.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.model.ChestBonus;
import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.model.ChestPet;
import com.solrelix.dottery.android.model.Rarity;

import java.util.ArrayList;

public class ChestRewardsRenderer {

    /**
     * Last list passed to swapData; renderRewards iterates it directly, so it must be non-null by
     * the time rendering runs.
     */
    private ArrayList<ChestEntry> rewards;
    private Context context;
    private ViewGroup rewardsContainer;
    /**
     * Full-width, fixed-height params built once and reused for every row added with them, so
     * those rows all match.
     */
    private LinearLayout.LayoutParams containerParams;

    public ChestRewardsRenderer(Context context, ViewGroup rewardsContainer) {
        this.context = context;
        this.rewardsContainer = rewardsContainer;

        // convert the bottom margin dimension to pixels
        int marginBottomPixels = context.getResources().getDimensionPixelOffset(R.dimen.layout_reward_margin_bottom);
        // The float pixel height from getDimension is truncated to whole pixels by the cast.
        int rootHeight = (int) context.getResources().getDimension(R.dimen.item_reward_root_height);

        containerParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                rootHeight);
        containerParams.setMargins(0, 0, 0, marginBottomPixels);
    }

    public void swapData(ArrayList<ChestEntry> rewards) {
        this.rewards = rewards;
        // Old rows are cleared first; otherwise each call would append a second set of rows below
        // the first.
        rewardsContainer.removeAllViews();
        renderRewards();
    }

    private void renderRewards() {
        // Records whether any ITEM entry was seen, which decides whether the trailing no-items row
        // is added.
        boolean isItemAdded = false;
        addEmptyItemView();
        // Entries of any other type match neither case and add no row.
        for (ChestEntry reward : rewards) {
            switch (reward.getType()) {
                case ITEM:
                    addItemReward(reward);
                    isItemAdded = true;
                    break;
                case POINTS:
                    addPointsReward(reward);
                    break;
            }
        }
        if (!isItemAdded) addNoItemsView();
    }

    private void addNoItemsView() {
        // Added without containerParams, so this row gets the container's default layout params
        // instead of the fixed row height and bottom margin.
        View rowView = View.inflate(context, R.layout.layout_no_items_for_hero, null);
        rewardsContainer.addView(rowView);
    }

    private void addEmptyItemView() {
        View rowView = View.inflate(context, R.layout.layout_empty_item, null);
        rewardsContainer.addView(rowView, containerParams);
    }

    private void addPointsReward(ChestEntry reward) {
        View rowView = View.inflate(context, R.layout.layout_points_reward, null);
        // POINTS entries must be ChestPet instances; any other class makes this cast throw
        // ClassCastException.
        ChestPet chestReward = (ChestPet) reward;

        TextView tvPoints = (TextView) rowView.findViewById(R.id.points_reward_tv_points);
        TextView tvTitle = (TextView) rowView.findViewById(R.id.points_reward_tv_title);
        TextView tvDescription = (TextView) rowView.findViewById(R.id.points_reward_tv_description);

        // The format string is filled with the minimum and maximum points, showing the range the
        // chest can award.
        String text = context.getString(R.string.text_format_points_reward, chestReward.minPoints, chestReward.maxPoints);
        tvPoints.setText(text);
        tvTitle.setText(chestReward.title);
        tvDescription.setText(chestReward.description);
        rewardsContainer.addView(rowView, containerParams);
    }

    private void addItemReward(ChestEntry reward) {
        View rowView = View.inflate(context, R.layout.layout_item_reward, null);
        // ITEM entries must be ChestBonus instances, or this cast throws ClassCastException.
        ChestBonus chestBonus = (ChestBonus) reward;

        TextView tvTitle = (TextView) rowView.findViewById(R.id.item_reward_tv_title);
        SimpleDraweeView icon = (SimpleDraweeView) rowView.findViewById(R.id.item_empty_iv);
        TextView tvSlot = (TextView) rowView.findViewById(R.id.item_reward_tv_slot);
        TextView tvRarity = (TextView) rowView.findViewById(R.id.item_reward_tv_rarity);
        TextView tvHero = (TextView) rowView.findViewById(R.id.item_reward_tv_hero);

        // The bonus's image path is appended to a fixed base to form the full image URI.
        icon.setImageURI("http://rewards.example/" + chestBonus.imageUrl);

        tvTitle.setText(chestBonus.name);
        tvSlot.setText(context.getString(R.string.text_format_slot, chestBonus.slot));

        // The hero line is hidden when the bonus has no hero, so it only shows for items tied to
        // one.
        tvHero.setVisibility(chestBonus.hero == null ? View.GONE : View.VISIBLE);
        tvHero.setText(String.format(context.getString(R.string.text_format_hero), chestBonus.hero));

        // Maps the raw rarity value to a Rarity, which supplies both the color resource and the
        // label string used below.
        Rarity rarity = Rarity.getCheckedValue(chestBonus.rarity);
        int color = ContextCompat.getColor(context, rarity.getColor());
        String rarityText = context.getString(R.string.text_rarity, context.getString(rarity.getStringValue()));
        tvRarity.setText(buildRarityText(color, rarityText));
        rewardsContainer.addView(rowView, containerParams);
    }

    /**
     * Colors and bolds the part of the text after the first colon: for "Rarity: Rare" both spans
     * cover " Rare". With no colon, indexOf gives -1, so both spans start at 0 and cover the whole
     * string.
     */
    private SpannableString buildRarityText(int color, String rarity) {
        SpannableString rarityText = new SpannableString(rarity);
        rarityText.setSpan(new ForegroundColorSpan(color),
                rarity.indexOf(":") + 1, rarityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        rarityText.setSpan(new StyleSpan(Typeface.BOLD),
                rarity.indexOf(":") + 1, rarityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return rarityText;
    }
}
