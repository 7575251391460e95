/*
 * Filter that queries search suggestions during filtering and hands the resulting Cursor to the
 * adapter when results are published. performFiltering runs the adapter's query only while the
 * anchor view and its window are visible, and publishResults swaps the new cursor into the
 * adapter. convertResultToString delegates each result row to the adapter.
 */
package unnamed;

import android.database.Cursor;
import android.util.Log;
import android.view.View;
import android.widget.Filter;

public final class SuggestionFilter extends Filter {

    /**
     * Must be a SearchSuggestionsAdapter by the time filtering runs, since performFiltering casts
     * it.
     */
    public CursorListAdapter adapter;

    @Override // android.widget.Filter
    public final CharSequence convertResultToString(Object resultValue) {
        return this.adapter.convertToString((Cursor) resultValue);
    }

    @Override // android.widget.Filter
    public final Filter.FilterResults performFiltering(CharSequence constraint) {
        String query;
        Cursor cursor;
        SearchSuggestionsAdapter suggestionsAdapter = (SearchSuggestionsAdapter) this.adapter;
        View view = suggestionsAdapter.anchorView;
        // A null constraint is queried as the empty string.
        if (constraint == null) {
            query = "";
        } else {
            query = constraint.toString();
        }
        // 0 is View.VISIBLE; a hidden anchor view or window skips the query and yields no cursor.
        if (view.getVisibility() != 0 || view.getWindowVisibility() != 0) {
            cursor = null;
        } else {
            try {
                cursor = suggestionsAdapter.querySuggestions(suggestionsAdapter.searchable, query);
                // getCount() makes the cursor run its query here
                if (cursor != null) {
                    cursor.getCount();
                }
            } catch (RuntimeException e) {
                Log.w("SuggestionsAdapter", "Search suggestions query threw an exception.", e);
                cursor = null;
            }
        }
        Filter.FilterResults filterResults = new Filter.FilterResults();
        if (cursor != null) {
            filterResults.count = cursor.getCount();
            filterResults.values = cursor;
        } else {
            filterResults.count = 0;
            filterResults.values = null;
        }
        return filterResults;
    }

    @Override // android.widget.Filter
    public final void publishResults(CharSequence constraint, Filter.FilterResults results) {
        CursorListAdapter adapter = this.adapter;
        Cursor cursor = adapter.cursor;
        Object values = results.values;
        // A null result keeps the current cursor, and a cursor that is already in the adapter is
        // not swapped in again.
        if (values != null && values != cursor) {
            adapter.changeCursor((Cursor) values);
        }
    }
}
