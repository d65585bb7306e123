/*
 * Shows the chest history list, where each entry is either an item reward or a points reward, and
 * each kind has its own row layout. The view type is the RewardType ordinal taken from each
 * entry's type, and each holder casts its entry to ShopItem or ShopTimer when it is bound. Binding
 * fills in the win date, the name and a status line whose value part is colored and styled by
 * TradeStatus, with a question-mark icon beside every status except ADDED. After each bind the
 * adapter asks the pagination whether to request the next page, and status taps go to the
 * StatusClickListener.
 */
package com.solrelix.dottery.android.ui.history;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solrelix.dottery.android.R;
import com.solrelix.dottery.android.api.model.ShopItem;
import com.solrelix.dottery.android.api.model.ShopTimer;
import com.solrelix.dottery.android.model.ChestEntry;
import com.solrelix.dottery.android.model.Pagination;
import com.solrelix.dottery.android.ui.PaginationListener;
import com.solrelix.dottery.android.ui.chest.RewardType;
import com.solrelix.dottery.android.ui.util.DateTimeUtils;

import java.util.ArrayList;

class ChestHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This list belongs to the adapter. swapData copies into it, so later changes to the caller's
     * list show only after another swapData.
     */
    private ArrayList<ChestEntry> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    private PaginationListener pageListener;
    private Pagination pagination;
    private StatusClickListener statusListener;
    /**
     * Pixel offset for the gap between the status text and its icon, read once here.
     */
    private int statusPadding;

    ChestHistoryAdapter(Context context, PaginationListener pageListener, StatusClickListener listener) {
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.pageListener = pageListener;
        this.statusListener = listener;
        this.statusPadding = context.getResources().getDimensionPixelOffset(R.dimen.tv_history_status_drawable_padding);
    }

    /**
     * Replaces all rows and the pagination, then redraws the whole list. A null pagination turns
     * off next-page requests.
     */
    public void swapData(ArrayList<ChestEntry> data, Pagination pagination) {
        items.clear();
        items.addAll(data);
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;

        // Only ITEM and POINTS build a holder; any other RewardType leaves holder null.
        switch (RewardType.values()[viewType]) {
            case ITEM:
                View view = inflater.inflate(R.layout.item_list_history_item, parent, false);
                holder = new ItemViewHolder(view);
                break;
            case POINTS:
                view = inflater.inflate(R.layout.item_list_history_points, parent, false);
                holder = new PointsViewHolder(view);
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The holder's own view type picks the cast, so a holder is only ever bound as the type it
        // was created for.
        RewardType type = RewardType.values()[holder.getItemViewType()];

        switch (type) {
            case ITEM:
                ((ItemViewHolder)holder).bind();
                break;
            case POINTS:
                ((PointsViewHolder)holder).bind();
                break;
        }

        if (pagination != null && pageListener != null) {
            // Runs on every bind with the current position and the row count; Pagination decides
            // whether this position calls for the next page.
            if (pagination.needToLoadNextPage(position, getItemCount())) {
                pageListener.onLoadNextPage(pagination);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int type = -1;

        // An entry whose type is neither ITEM nor POINTS keeps -1, which RewardType.values()
        // cannot index in onCreateViewHolder.
        switch (items.get(position).getType()) {
            case ITEM:
                type = RewardType.ITEM.ordinal();
                break;
            case POINTS:
                type = RewardType.POINTS.ordinal();
                break;
        }

        return type;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView iconView;
        private TextView winDateText;
        private TextView statusText;
        private TextView nameText;
        private TextView heroText;
        /**
         * Holds the entry bound last. The click listener reads it, so a recycled holder reports
         * the status of the entry it now shows.
         */
        private ShopItem item;

        private View.OnClickListener statusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    // Passes item.status as the TradeStatus ordinal, which the fragment maps back.
                    statusListener.onStatusClick(item.status);
                }
            }
        };

        ItemViewHolder(View itemView) {
            super(itemView);

            iconView = (SimpleDraweeView) itemView.findViewById(R.id.item_history_iv_icon);
            winDateText = (TextView) itemView.findViewById(R.id.item_history_tv_win_date);
            statusText = (TextView) itemView.findViewById(R.id.item_history_tv_status);
            nameText = (TextView) itemView.findViewById(R.id.item_history_tv_name);
            heroText = (TextView) itemView.findViewById(R.id.item_history_tv_hero);
        }

        void bind() {
            // getAdapterPosition is used rather than the position argument of onBindViewHolder.
            // Entries of ITEM type must be ShopItem instances for this cast to work.
            item = (ShopItem)items.get(getAdapterPosition());

            iconView.setImageURI(item.imageUrl);
            winDateText.setText(DateTimeUtils.getDate(item.createdAt));
            nameText.setText(item.name);

            String status = String.format(context.getString(R.string.text_format_reward_status), item.statusMessage);
            SpannableString spannable;
            // status must be a valid TradeStatus ordinal, or values() throws
            // ArrayIndexOutOfBoundsException.
            TradeStatus type = TradeStatus.values()[item.status];

            switch (type) {
                case NO_TRADE_URL:
                    spannable = applyColorAndUnderline(R.color.highlight_blue, status);
                    // NO_TRADE_URL is drawn like a link, blue and underlined, and the fragment
                    // answers a tap on it by opening the trade URL screen.
                    setStatusDrawable(statusText, R.drawable.ic_question_mark, statusPadding);
                    break;
                case ADDED:
                    spannable = applyColorAndBold(R.color.white, status);
                    // A drawable id of 0 clears the icon. This is needed because a recycled row
                    // may still carry the icon from the entry it showed before.
                    setStatusDrawable(statusText, 0, 0);
                    break;
                default:
                    spannable = applyColorAndBold(R.color.white, status);
                    setStatusDrawable(statusText, R.drawable.ic_question_mark, statusPadding);
                    break;
            }

            statusText.setText(spannable);
            statusText.setOnClickListener(statusClickListener);

            heroText.setVisibility(item.hero == null ? View.GONE : View.VISIBLE);
            heroText.setText(boldPrefix(String.format(context.getString(R.string.text_format_hero), item.hero)));
        }
    }

    private class PointsViewHolder extends RecyclerView.ViewHolder {
        private TextView pointsText;
        private TextView winDateText;
        private TextView statusText;
        private TextView nameText;
        private ShopTimer item;

        private View.OnClickListener statusClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (statusListener != null) {
                    // status is read as the TradeStatus ordinal for points entries.
                    statusListener.onStatusClick(item.status);
                }
            }
        };

        PointsViewHolder(View itemView) {
            super(itemView);

            pointsText = (TextView) itemView.findViewById(R.id.item_history_tv_points);
            winDateText = (TextView) itemView.findViewById(R.id.item_history_tv_win_date);
            statusText = (TextView) itemView.findViewById(R.id.item_history_tv_status);
            nameText = (TextView) itemView.findViewById(R.id.item_history_tv_name);
        }

        void bind() {
            // Entries of POINTS type must be ShopTimer instances for this cast to work.
            item = (ShopTimer)items.get(getAdapterPosition());

            winDateText.setText(DateTimeUtils.getDate(item.createdAt));
            nameText.setText(String.format(context.getString(R.string.text_format_history_name), item.points));

            String status = String.format(context.getString(R.string.text_format_reward_status), item.statusMessage);
            // Points rows always show the status value in white bold; only the icon depends on the
            // status.
            SpannableString spannable = applyColorAndBold(R.color.white, status);
            // points fills both the name template and the points figure.
            pointsText.setText(String.valueOf(item.points));

            // status must be a valid TradeStatus ordinal.
            TradeStatus type = TradeStatus.values()[item.status];
            switch (type) {
                case ADDED:
                    // As in item rows, ADDED clears any icon left over from the row's previous
                    // entry.
                    setStatusDrawable(statusText, 0, 0);
                    break;
                default:
                    setStatusDrawable(statusText, R.drawable.ic_question_mark, statusPadding);
                    break;
            }

            statusText.setText(spannable);
            statusText.setOnClickListener(statusClickListener);
        }
    }

    // Colors and bolds the part of the status text after the ": " separator
    private SpannableString applyColorAndBold(int colorId, String status) {
        int colorInt = ContextCompat.getColor(context, colorId);
        SpannableString spannable = new SpannableString(status);

        // Spans start two characters past the first colon, which skips the colon and its space.
        // For "Status: Sent" the colon is at index 6, so both spans cover index 8 to the end,
        // which is the word Sent.
        spannable.setSpan(new ForegroundColorSpan(colorInt), status.indexOf(":") + 2,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new StyleSpan(Typeface.BOLD), status.indexOf(":") + 2,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    // Colors and underlines the part of the status text after the ": " separator
    private SpannableString applyColorAndUnderline(int colorId, String status) {
        int colorInt = ContextCompat.getColor(context, colorId);
        SpannableString spannable = new SpannableString(status);

        spannable.setSpan(new ForegroundColorSpan(colorInt), status.indexOf(":") + 2,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The range follows the same rule as applyColorAndBold, with an underline in place of
        // bold.
        spannable.setSpan(new UnderlineSpan(), status.indexOf(":") + 2,
                spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    // Bolds the text up to the first space
    private SpannableString boldPrefix(String hero) {
        SpannableString spannable = new SpannableString(hero);
        // For "Hero: Axe" the first space is at index 5, so "Hero:" is bold and the name stays
        // plain.
        spannable.setSpan(new StyleSpan(Typeface.BOLD), 0,
                hero.indexOf(' '), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannable;
    }

    private void setStatusDrawable(TextView view, int drawableId, int pad) {
        // The icon goes in the right-hand slot at its intrinsic size, and the other three slots
        // are cleared.
        view.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        // pad is the gap between the text and the icon, and it is 0 when there is no icon.
        view.setCompoundDrawablePadding(pad);
    }
}
