/*
 * Shows a list of chest entries in a RecyclerView, with one row layout for item rewards and
 * another for point rewards. getItemViewType turns each entry's RewardType into its ordinal, and
 * onCreateViewHolder and onBindViewHolder turn that number back with RewardType.values(), so both
 * sides depend on the same constant order. Each holder's bind reads its entry from the shared
 * items list, formats the date, name and status text, and wires click handlers that report the
 * bound entry's status or lotteryId to the listeners given at construction. swapData replaces the
 * list and paging state, and each bind may ask the PaginationListener for the next page.
 */
package com.solrelix.dottery.android.ui.history;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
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

public class LotteryHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The adapter's own list of entries, refilled by swapData; the entry objects are shared with
     * the caller, but later changes to the caller's list do not show until the next swap.
     */
    private ArrayList<ChestEntry> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;
    /**
     * Paging state from the last swapData; it stays null until then, and while it is null
     * onBindViewHolder never asks for a next page.
     */
    private Pagination pagination;
    private PaginationListener loadMoreListener;
    private StatusClickListener statusClickListener;
    private OnItemClickListener itemClickListener;
    /**
     * Gap in pixels between the status text and its question-mark icon, read once from the
     * dimension resource; getDimensionPixelOffset truncates it to a whole pixel count.
     */
    private int statusDrawablePadding;

    /**
     * Keeps the context for string, color and layout lookups; any of the three listeners may be
     * null, and the click and paging code checks each one before use.
     */
    LotteryHistoryAdapter(Context context, PaginationListener loadMoreListener, StatusClickListener statusClickListener, OnItemClickListener itemClickListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadMoreListener = loadMoreListener;
        this.statusClickListener = statusClickListener;
        this.itemClickListener = itemClickListener;
        statusDrawablePadding = context.getResources().getDimensionPixelOffset(R.dimen.tv_history_status_drawable_padding);
    }

    /**
     * Replaces rather than appends: the rows shown are exactly the given list, so callers
     * accumulate pages themselves. notifyDataSetChanged redraws every row because no finer change
     * is tracked.
     */
    public void swapData(ArrayList<ChestEntry> items, Pagination pagination) {
        this.items.clear();
        this.items.addAll(items);
        this.pagination = pagination;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // viewType is the ordinal produced by getItemViewType; ITEM rows get the item layout with
        // an icon, POINTS rows the points layout. Inflating with attachToRoot false leaves the
        // attaching to the RecyclerView.
        RewardType type = RewardType.values()[viewType];
        switch (type) {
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
        RewardType type = RewardType.values()[holder.getItemViewType()];
        switch (type) {
            case ITEM:
                ((ItemViewHolder) holder).bind();
                break;
            case POINTS:
                ((PointsViewHolder) holder).bind();
                break;
        }
        // Runs after each row is bound, so showing a row near the end can trigger the next page;
        // whether it does for a given position is decided by Pagination.needToLoadNextPage with
        // the current item count.
        if (pagination != null && loadMoreListener != null) {
            if (pagination.needToLoadNextPage(position, getItemCount())) {
                loadMoreListener.onLoadNextPage(pagination);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Maps the entry's RewardType to its ordinal; an entry of type POINTS, for example, yields
        // RewardType.POINTS.ordinal(), which onCreateViewHolder uses to pick PointsViewHolder.
        RewardType type = items.get(position).getType();
        int value = -1;
        switch (type) {
            case ITEM:
                value = RewardType.ITEM.ordinal();
                break;
            case POINTS:
                value = RewardType.POINTS.ordinal();
                break;
        }
        return value;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row for an item reward: an icon loaded from the item's image URL, the win date, the item
     * name and a status line with a help icon. Its views are looked up once here and reused across
     * binds.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private SimpleDraweeView iconView;
        private TextView dateView;
        private TextView nameView;
        private TextView statusView;
        /**
         * The entry last bound to this holder; the click handlers read it at click time, so a
         * recycled row reports the entry it currently shows.
         */
        private ShopItem item;

        ItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.item_history_iv_icon);
            dateView = (TextView) itemView.findViewById(R.id.item_history_tv_win_date);
            statusView = (TextView) itemView.findViewById(R.id.item_history_tv_status);
            nameView = (TextView) itemView.findViewById(R.id.item_history_tv_name);
        }

        void bind() {
            // Uses the holder's current adapter position and expects every ITEM entry to be a
            // ShopItem; an entry of another class throws ClassCastException.
            item = (ShopItem) items.get(getAdapterPosition());
            iconView.setImageURI(item.imageUrl);
            dateView.setText(DateTimeUtils.getDate(item.createdAt));
            nameView.setText(item.name);
            // The status message is put into the shared status format, and the part after its
            // colon is styled below.
            String text = String.format(context.getString(R.string.text_format_reward_status), item.statusMessage);
            // item.status is used as a RewardStatus ordinal. A value outside 0..8 throws
            // ArrayIndexOutOfBoundsException.
            RewardStatus status = RewardStatus.values()[item.status];
            switch (status) {
                case WAITING:
                    // A WAITING status is drawn in blue and underlined, any other in white and
                    // bold; the same ordinal later picks the screen that a status click opens.
                    statusView.setText(buildColoredUnderlinedText(R.color.highlight_blue, text));
                    break;
                default:
                    statusView.setText(buildColoredBoldText(R.color.white, text));
                    break;
            }
            setDrawableEnd(statusView, R.drawable.ic_question_mark, statusDrawablePadding);
            statusView.setOnClickListener(statusClickHandler);
            rootView.setOnClickListener(itemClickHandler);
        }

        /**
         * Created once per holder and reused by each bind; it passes the raw status number, which
         * the listener turns back into a RewardStatus.
         */
        private View.OnClickListener statusClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LotteryHistoryAdapter.this.statusClickListener != null) {
                    LotteryHistoryAdapter.this.statusClickListener.onStatusClick(item.status);
                }
            }
        };

        /**
         * Reports the lotteryId of the entry bound at click time; clicks are dropped when no item
         * listener was given.
         */
        private View.OnClickListener itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LotteryHistoryAdapter.this.itemClickListener != null) {
                    LotteryHistoryAdapter.this.itemClickListener.onItemClick(item.lotteryId);
                }
            }
        };
    }

    /**
     * Row for a points reward: no icon, a name built from the points amount, and the points shown
     * again in their own view.
     */
    private class PointsViewHolder extends RecyclerView.ViewHolder {
        private View rootView;
        private TextView nameView;
        private TextView dateView;
        private TextView statusView;
        private TextView pointsView;
        private ShopTimer item;

        PointsViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            pointsView = (TextView) itemView.findViewById(R.id.item_history_tv_points);
            dateView = (TextView) itemView.findViewById(R.id.item_history_tv_win_date);
            statusView = (TextView) itemView.findViewById(R.id.item_history_tv_status);
            nameView = (TextView) itemView.findViewById(R.id.item_history_tv_name);
        }

        void bind() {
            // Same lookup as the item row, but here the entry must be a ShopTimer or the cast
            // throws.
            item = (ShopTimer) items.get(getAdapterPosition());
            dateView.setText(DateTimeUtils.getDate(item.createdAt));
            nameView.setText(String.format(context.getString(R.string.text_format_history_name), item.points));
            String text = String.format(context.getString(R.string.text_format_reward_status), item.statusMessage);
            // Points rows always use white bold styling, whatever the status value.
            statusView.setText(buildColoredBoldText(R.color.white, text));
            pointsView.setText(String.valueOf(item.points));
            setDrawableEnd(statusView, R.drawable.ic_question_mark, statusDrawablePadding);
            statusView.setOnClickListener(statusClickHandler);
            rootView.setOnClickListener(itemClickHandler);
        }

        private View.OnClickListener statusClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LotteryHistoryAdapter.this.statusClickListener != null) {
                    // Passes item.status where the listener expects a RewardStatus ordinal, so it
                    // must lie within 0..8.
                    LotteryHistoryAdapter.this.statusClickListener.onStatusClick(item.status);
                }
            }
        };

        private View.OnClickListener itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (LotteryHistoryAdapter.this.itemClickListener != null) {
                    LotteryHistoryAdapter.this.itemClickListener.onItemClick(item.lotteryId);
                }
            }
        };
    }

    // Colors and bolds the value that follows the ": " separator.
    private SpannableString buildColoredBoldText(int res, String text) {
        SpannableString ss = new SpannableString(text);
        int color = ContextCompat.getColor(context, res);
        // Example: for the text "Status: Sent", indexOf(":") is 6, so both spans cover indexes 8
        // to 12, the word "Sent". If the text has no colon, indexOf returns -1 and the spans start
        // at index 1.
        ss.setSpan(new ForegroundColorSpan(color), text.indexOf(":") + 2, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new StyleSpan(Typeface.BOLD), text.indexOf(":") + 2, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    // Colors and underlines the value that follows the ": " separator.
    private SpannableString buildColoredUnderlinedText(int res, String text) {
        SpannableString ss = new SpannableString(text);
        int color = ContextCompat.getColor(context, res);
        ss.setSpan(new ForegroundColorSpan(color), text.indexOf(":") + 2, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Uses the same range rule as buildColoredBoldText, with an underline in place of bold.
        ss.setSpan(new UnderlineSpan(), text.indexOf(":") + 2, ss.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return ss;
    }

    /**
     * Set the right compound drawable of a TextView
     *
     * @param tv         TextView, which contains drawable
     * @param drawableId drawable resource ID
     * @param padding    distance between drawable and text value
     */
    private void setDrawableEnd(TextView tv, int drawableId, int padding) {
        // Resource id 0 means no drawable, so any start, top or bottom drawable is removed, and
        // the end drawable is sized to its intrinsic bounds.
        tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, drawableId, 0);
        tv.setCompoundDrawablePadding(padding);
    }

    /**
     * Receives the lotteryId of the clicked row; the fragment uses it to open that lottery's
     * details.
     */
    public interface OnItemClickListener {
        void onItemClick(int lotteryId);
    }
}
