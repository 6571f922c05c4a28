/*
 * Backs a list of CollectionItem rows with a case-insensitive title filter and a single selection.
 * all holds every item, and shown holds the subset matching the last published filter text. That
 * text is kept in query so addAll can reapply it. The Filter computes matches in performFiltering
 * and swaps shown in publishResults. Selection is stored on the items themselves, so it survives
 * filtering.
 */
package io.refiner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.Filterable;

import com.prirezo.myloft.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * CollectionActivity's list: one row per collection (CollectionItem), filtered by the typed name, with one
 * collection chosen at a time, by a tap on its row or by select(name).
 */
public final class CollectionAdapter extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<CollectionItem> all = new ArrayList<>();
    /**
     * The rows currently displayed; the list is replaced as a whole, never edited in place.
     */
    private List<CollectionItem> shown = new ArrayList<>();
    /**
     * The last published filter text; "" shows every item.
     */
    private CharSequence query = "";
    private Filter filter;

    public CollectionAdapter(Context context, List collections) {
        this.context = context;
        addAll(collections);
    }

    // Adds all collections of the list.
    public void addAll(List collections) {
        for (Object collection : collections) {
            // The raw List is cast element by element, so an element that is not a CollectionItem
            // throws ClassCastException.
            all.add((CollectionItem) collection);
        }
        // Reapplies the active filter so that new items which do not match stay hidden.
        shown = matching(query);
        notifyDataSetChanged();
    }

    // Removes every collection.
    public void clear() {
        all.clear();
        shown = new ArrayList<>();
        notifyDataSetChanged();
    }

    // The filter that keeps the collections whose title contains the text, ignoring case.
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    // Runs on the Filter's worker thread; for example, "wo" matches both "Work"
                    // and "Homework".
                    List<CollectionItem> found = matching(constraint);
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Stored so that a later addAll filters with the same text.
                    query = constraint == null ? "" : constraint;
                    shown = (List<CollectionItem>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    // Chooses the collection of that name (ignoring case) and no other.
    public void select(String name) {
        for (CollectionItem collection : all) {
            // Writes every item, so no match leaves nothing selected, and titles equal apart from
            // case would all be selected.
            collection.setSelected(collection.getTitle().equalsIgnoreCase(name));
        }
        notifyDataSetChanged();
    }

    private List<CollectionItem> matching(CharSequence constraint) {
        // Lower-casing both sides in the default locale makes the contains test ignore case.
        String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        List<CollectionItem> found = new ArrayList<>();
        for (CollectionItem collection : all) {
            if (collection.getTitle().toLowerCase(Locale.getDefault()).contains(text)) {
                found.add(collection);
            }
        }
        return found;
    }

    @Override
    public int getCount() {
        return shown.size();
    }

    @Override
    public CollectionItem getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions in shown, so they change whenever the filter changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows are reused; the click listener is set again on each bind, so it always
        // refers to the current item.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.collection_row, parent, false));
        final CollectionItem collection = getItem(position);
        row.setText(collection.getTitle());
        row.setChecked(collection.isSelected());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (CollectionItem other : all) {
                    // Compares by identity, not by title, and loops over all items, so hidden
                    // items are deselected too.
                    other.setSelected(other == collection);
                }
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
