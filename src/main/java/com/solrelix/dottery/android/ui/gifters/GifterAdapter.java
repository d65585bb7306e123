/*
 * Shows a list of Reward entries as ranked rows, each with level, points, full name, avatar and
 * place. The whole list is replaced through swapData, which refreshes every row, and until the
 * first swap the adapter reports zero items. Each row's views are looked up once in
 * GifterViewHolder and reused on every bind.
 */
package com.solrelix.dottery.android.ui.gifters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.Reward;

import java.util.ArrayList;

public class GifterAdapter extends RecyclerView.Adapter<GifterAdapter.GifterViewHolder> {

    private ArrayList<Reward> gifters;
    private LayoutInflater inflater;

    public GifterAdapter(Context context) {
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the passed list itself, so later changes to it show only after another refresh;
     * passing null empties the list.
     */
    public void swapData(ArrayList<Reward> gifters){
        this.gifters = gifters;
        notifyDataSetChanged();
    }

    @Override
    public GifterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.list_item_gifters,parent,false);
        return new GifterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(GifterAdapter.GifterViewHolder holder, int position) {
        Reward reward = gifters.get(position);
        holder.levelView.setText(String.valueOf(reward.level));
        holder.pointsView.setText(String.valueOf(reward.points));
        holder.nameView.setText(reward.firstName  + " "+reward.lastName);
        holder.avatarView.setImageURI(reward.imageUrl);
        // Place is the 1-based rank taken from list order: position 0 shows 1, position 4 shows 5.
        holder.placeView.setText(String.valueOf(position+1));
    }

    @Override
    public int getItemCount() {
        // A null list, as before any swap, counts as empty, so the RecyclerView draws no rows.
        return gifters == null ? 0 : gifters.size();
    }

    class GifterViewHolder extends RecyclerView.ViewHolder {

        private TextView levelView;
        private TextView placeView;
        private TextView nameView;
        private TextView pointsView;
        private SimpleDraweeView avatarView;

        public GifterViewHolder(View itemView) {
            super(itemView);
            levelView = (TextView) itemView.findViewById(R.id.item_gifters_tv_level);
            placeView = (TextView) itemView.findViewById(R.id.item_gifters_tv_place);
            nameView = (TextView) itemView.findViewById(R.id.item_gifters_tv_name);
            pointsView = (TextView) itemView.findViewById(R.id.item_gifters_tv_points);
            avatarView = (SimpleDraweeView) itemView.findViewById(R.id.item_gifters_iv_avatar);
        }
    }
}
