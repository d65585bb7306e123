/*
 * Supplies rows for the winners feed, each showing a winner's image and name. swapData replaces
 * the list whole. Positions run over twice the list length and fold back with a modulo.
 */
package com.solrelix.dottery.android.ui.chest;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.TextPair;

import java.util.ArrayList;

public class WinnersAdapter extends RecyclerView.Adapter<WinnersAdapter.WinnerViewHolder> {
    private ArrayList<TextPair> winners = new ArrayList<>();
    private Context context;

    WinnersAdapter(Context context) {
        this.context = context;
    }

    public void swapData(ArrayList<TextPair> winners) {
        this.winners.clear();
        this.winners.addAll(winners);
        notifyDataSetChanged();
    }

    @Override
    public WinnerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new WinnerViewHolder(LayoutInflater.from(context).inflate(R.layout.list_item_chest_winner, parent, false));
    }

    @Override
    public void onBindViewHolder(WinnerViewHolder holder, int position) {
        // With no winners the count is already 0, and this check also keeps the modulo below from
        // dividing by zero. For example, with 3 winners there are 6 rows, and position 4 binds
        // winners.get(4 % 3), the second winner.
        if (!winners.isEmpty()) {
            holder.bind(winners.get(position % winners.size()));
        }
    }

    // every winner appears twice; positions wrap around the list
    @Override
    public int getItemCount() {
        return winners.size() * 2;
    }

    class WinnerViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private SimpleDraweeView imageView;

        public WinnerViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.item_chest_winners_name);
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.item_chest_winners_image);
        }

        void bind(TextPair winner) {
            // The image path is appended to a fixed server address.
            imageView.setImageURI("http://app-server.example/" + winner.imagePath);
            nameText.setText(winner.winnerName);
        }
    }
}
