/*
 * Binds a list of heroes to grid cells showing name and image, and reports taps to a
 * HeroSelectionListener. When a filter is given, swapData takes the list and marks as selected the
 * hero whose id matches the filter's hero id. Bound cells then draw a yellow border at that
 * position and a transparent one everywhere else. Both binding and click handling look up the hero
 * by the holder's adapter position.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.realm.model.Filter;
import com.solrelix.dottery.android.realm.model.Hero;

import java.util.ArrayList;

public class HeroesAdapter extends RecyclerView.Adapter<HeroesAdapter.HeroViewHolder> {
    private Context context;
    private HeroSelectionListener listener;
    private ArrayList<Hero> heroes;
    /**
     * -1 means nothing is selected. Only swapData changes it, and only when a matching hero is
     * found, so a later swap with no match keeps the old index.
     */
    private int selectedPosition = -1;

    interface HeroSelectionListener {
        void onItemSelected(Hero hero);
    }

    public HeroesAdapter(Context context, HeroSelectionListener listener) {
        this.listener = listener;
        this.context = context;
    }

    public void swapData(ArrayList<Hero> data, Filter filter) {
        if (filter != null) {
            for (Hero hero : data) {
                // The first hero whose id equals the filter's hero id wins, and indexOf looks that
                // hero up again to get its position.
                if (hero.realmGet$id() == filter.realmGet$heroId()) {
                    selectedPosition = data.indexOf(hero);
                    break;
                }
            }
        }

        heroes = data;
        // Announces the whole new list as inserted from position 0. data must not be null, because
        // size is called on it even when there is no filter.
        notifyItemRangeInserted(0, data.size());
    }

    @Override
    public HeroViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_hero, parent, false);
        return new HeroViewHolder(view);
    }

    @Override
    public void onBindViewHolder(HeroViewHolder holder, int position) {
        // bindHero reads the position from the holder, not from the position argument.
        if (heroes != null) holder.bindHero();
    }

    @Override
    public int getItemCount() {
        return heroes == null ? 0 : heroes.size();
    }

    class HeroViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private SimpleDraweeView imageView;
        private View root;

        HeroViewHolder(View itemView) {
            super(itemView);
            root = itemView;
            nameView = (TextView) itemView.findViewById(R.id.list_item_hero_tv);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.list_item_hero_iv);
        }

        private View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    Hero hero = heroes.get(getAdapterPosition());
                    listener.onItemSelected(hero);
                }
            }
        };

        void bindHero() {
            Hero hero = heroes.get(getAdapterPosition());
            nameView.setText(hero.realmGet$name());
            // The hero's image path is appended to a fixed host prefix.
            imageView.setImageURI("http://images.example/" + hero.realmGet$imageUrl());

            GenericDraweeHierarchy hierarchy = imageView.getHierarchy();
            // The border color changes the image's existing rounding params, so it only shows when
            // the image already has rounding params; with none, the color is skipped.
            RoundingParams roundingParams = hierarchy.getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setBorderColor(selectedPosition == getAdapterPosition() ? Color.YELLOW : Color.TRANSPARENT);
            }
            // Setting the params back on the hierarchy applies the changed border.
            hierarchy.setRoundingParams(roundingParams);
            imageView.setHierarchy(hierarchy);

            // The holder's single listener is reattached on every bind. It resolves the hero at
            // click time, so it follows the holder to its current position.
            root.setOnClickListener(clickListener);
        }
    }
}
