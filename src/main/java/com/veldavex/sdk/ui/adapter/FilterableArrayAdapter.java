/*
 * Base list adapter that keeps its items in a list, changes them under a shared lock, and notifies
 * observers after each change. Its filter keeps items whose lowercased toString starts with the
 * query, or has a space-separated word that starts with it. Before any filtering, addAll, clear
 * and sort act on the shown list. After the first filtering, filteredItems holds a full copy and
 * those methods act on that copy, so the shown list only reflects them once the filter publishes
 * again. Subclasses supply getView and use the context and the findViewById helper.
 */
package com.veldavex.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class FilterableArrayAdapter<T> extends BaseAdapter implements Filterable {
    protected Context context;

    /**
     * The list currently shown. publishResults replaces it outright with the filter's result list.
     */
    private List<T> items;
    private ItemFilter filter;
    /**
     * Null until the first filtering, then the full copy that every later filter reads from.
     */
    private ArrayList<T> filteredItems;

    /**
     * Nothing in this class sets it to false, so each mutator notifies.
     */
    private boolean notifyOnChange = true;

    /**
     * Guards both lists, because filtering runs on a worker thread while the mutators run on the
     * caller's thread.
     */
    protected final Object lock = new Object();

    protected FilterableArrayAdapter(Context context) {
        initItems(context, new ArrayList<T>());
    }

    /**
     * The return type is inferred from the assignment, so a wrong view type fails with
     * ClassCastException at the caller. This method's T shadows the class's T.
     */
    @SuppressWarnings("unchecked")
    public <T> T findViewById(View parentView, int viewId) {
        return (T) parentView.findViewById(viewId);
    }

    public void addAll(Collection<? extends T> collection) {
        synchronized (lock) {
            if (filteredItems != null) {
                filteredItems.addAll(collection);
            } else {
                this.items.addAll(collection);
            }
        }

        // Notification happens outside the lock so observers never run while it is held.
        if (notifyOnChange) notifyDataSetChanged();
    }

    public void clear() {
        synchronized (lock) {
            if (filteredItems != null) {
                filteredItems.clear();
            } else {
                this.items.clear();
            }
        }

        if (notifyOnChange) notifyDataSetChanged();
    }

    public void sort(Comparator<? super T> comparator) {
        synchronized (lock) {
            if (filteredItems != null) {
                Collections.sort(filteredItems, comparator);
            } else {
                Collections.sort(items, comparator);
            }
        }

        if (notifyOnChange) notifyDataSetChanged();
    }

    public void notifyDataSetChanged() {
        // Notifies first, then re-arms the flag.
        super.notifyDataSetChanged();
        notifyOnChange = true;
    }

    private void initItems(Context context, List<T> list) {
        this.context = context;
        this.items = list;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        // Created lazily, so each adapter has at most one filter.
        if (filter == null) filter = new ItemFilter();
        return filter;
    }

    private class ItemFilter extends Filter {
        @Override
        @SuppressWarnings("unchecked")
        protected FilterResults performFiltering(CharSequence constraint) {

            FilterResults results = new FilterResults();

            // The first filtering snapshots the shown list as the full set. Later filters start
            // from this snapshot, not from a previous result.
            if (filteredItems == null) {
                synchronized (lock) {
                    filteredItems = new ArrayList<T>(items);
                }
            }

            // An empty or null query returns a copy of the full set.
            if (constraint == null || constraint.length() == 0) {
                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }

                results.values = list;
                results.count = list.size();
            } else {
                // Example: "Daily Bonus Quest" with the query "bo" fails the whole-string prefix
                // check, but the word "bonus" matches, so the item is kept. The query "ily"
                // matches nothing. A query containing a space can match only through the
                // whole-string check.
                String filterString = constraint.toString().toLowerCase();

                ArrayList<T> list;
                synchronized (lock) {
                    list = new ArrayList<T>(filteredItems);
                }

                final ArrayList<T> newItems = new ArrayList<T>();

                // iterate through the list of filtered items and check if we should keep the item or not
                for (T item : list) {
                    String itemString = item.toString().toLowerCase();

                    if (itemString.startsWith(filterString)) {
                        newItems.add(item);
                    } else {
                        // if the string did not start with the filter string, then check to see if any of the
                        // words in the string start with the filter string
                        String[] words = itemString.split(" ");
                        for (String word : words) {
                            if (word.startsWith(filterString)) {
                                newItems.add(item);
                                break;
                            }
                        }
                    }
                }
                results.values = newItems;
                results.count = newItems.size();
            }

            return results;
        }


        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Runs on the UI thread. A non-empty result triggers a redraw; an empty one
            // invalidates the list.
            items = (List) filterResults.values;
            if (filterResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }

    /**
     * Produces two notifications when the list is non-null. A null list just leaves the adapter
     * empty.
     */
    public void addItems(List<T> items) {
        // clear/reset the data
        clear();

        // null can't be passed into addAll method
        if (items != null)
            addAll(items);
    }
}
