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
 * CollectionActivity's list: one row per collection (u20), filtered by the typed name, with one
 * collection chosen at a time, by a tap on its row or by g(name).
 */
public final class jy2 extends BaseAdapter implements Filterable {
    private final Context context;
    private final List<u20> all = new ArrayList<>();
    private List<u20> shown = new ArrayList<>();
    private CharSequence query = "";
    private Filter filter;

    public jy2(Context context, List collections) {
        this.context = context;
        c(collections);
    }

    // Adds all collections of the list.
    public void c(List collections) {
        for (Object collection : collections) {
            all.add((u20) collection);
        }
        shown = matching(query);
        notifyDataSetChanged();
    }

    // Removes every collection.
    public void d() {
        all.clear();
        shown = new ArrayList<>();
        notifyDataSetChanged();
    }

    // The filter that keeps the collections whose title contains the text, ignoring case.
    public Filter e() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults results = new FilterResults();
                    List<u20> found = matching(constraint);
                    results.values = found;
                    results.count = found.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    query = constraint == null ? "" : constraint;
                    shown = (List<u20>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    @Override
    public Filter getFilter() {
        return e();
    }

    // Chooses the collection of that name (ignoring case) and no other.
    public void g(String name) {
        for (u20 collection : all) {
            collection.d(collection.c().equalsIgnoreCase(name));
        }
        notifyDataSetChanged();
    }

    private List<u20> matching(CharSequence constraint) {
        String text = constraint == null ? "" : constraint.toString().toLowerCase(Locale.getDefault());
        List<u20> found = new ArrayList<>();
        for (u20 collection : all) {
            if (collection.c().toLowerCase(Locale.getDefault()).contains(text)) {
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
    public u20 getItem(int position) {
        return shown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.collection_row, parent, false));
        final u20 collection = getItem(position);
        row.setText(collection.c());
        row.setChecked(collection.b());
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (u20 other : all) {
                    other.d(other == collection);
                }
                notifyDataSetChanged();
            }
        });
        return row;
    }
}
