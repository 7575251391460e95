/*
 * Turns rows of a suggestions cursor into list rows. newView builds each row in code, using the
 * platform's icon and text ids, and stores a SuggestionViewHolder as its tag; bindView reads that
 * tag back to fill the texts. convertToString gives the text that a chosen row puts in the query.
 * Both readers go through columnString, so a provider that lacks a column yields null rather than
 * an error. querySuggestions is separate from the binding and returns the cursor that the rows
 * come from.
 */
package unnamed;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belnolia.belnolia_crm.R;

/**
 * Suggestions of a search view, read from the searchable's suggestions provider: the query goes in
 * the selection arguments when the searchable names a selection, otherwise as the last path
 * segment; at most 50 rows are asked for.
 */
public final class SearchSuggestionsAdapter extends CursorListAdapter {
    public final View anchorView;
    public final SearchableInfo searchable;

    public SearchSuggestionsAdapter(Context context, View anchorView, SearchableInfo searchable) {
        super(context);
        this.anchorView = anchorView;
        this.searchable = searchable;
    }

    public Cursor querySuggestions(SearchableInfo searchable, String query) {
        if (searchable == null || searchable.getSuggestAuthority() == null) {
            return null;
        }
        // The empty query lets appendQueryParameter below add limit as the only parameter.
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(searchable.getSuggestAuthority()).query("").fragment("");
        String path = searchable.getSuggestPath();
        if (path != null) {
            // The path is taken as already encoded and may hold slashes, while appendPath below
            // encodes the user's query so a slash or space in it stays inside one segment.
            builder.appendEncodedPath(path);
        }
        builder.appendPath(SearchManager.SUGGEST_URI_PATH_QUERY);
        String selection = searchable.getSuggestSelection();
        String[] selectionArgs = null;
        if (selection != null) {
            // With a selection, the query goes only into selectionArgs and not into the path.
            selectionArgs = new String[] {query};
        } else {
            builder.appendPath(query);
        }
        builder.appendQueryParameter("limit", "50");
        // A null projection asks for every column and a null sort order leaves the order to the
        // provider; the resolver may return null.
        return this.context.getContentResolver().query(builder.build(), null, selection, selectionArgs, null);
    }

    /** The suggestion's query column, or its first text line when it has none. */
    @Override
    public CharSequence convertToString(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        String query = columnString(cursor, SearchManager.SUGGEST_COLUMN_QUERY);
        return query != null ? query : columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        ImageView icon1 = new ImageView(context);
        icon1.setId(android.R.id.icon1);
        row.addView(icon1);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView text1 = new TextView(context);
        text1.setId(android.R.id.text1);
        texts.addView(text1);
        TextView text2 = new TextView(context);
        text2.setId(android.R.id.text2);
        texts.addView(text2);
        // Width 0 with weight 1 gives the text column all the space left by the icons.
        row.addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        ImageView icon2 = new ImageView(context);
        icon2.setId(android.R.id.icon2);
        row.addView(icon2);
        ImageView editQuery = new ImageView(context);
        editQuery.setId(R.id.edit_query);
        row.addView(editQuery);
        // bindView casts this tag, so it works only on views made here.
        row.setTag(new SuggestionViewHolder(row));
        return row;
    }

    /** Fills the two text lines; a missing second line hides its view. */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        SuggestionViewHolder holder = (SuggestionViewHolder) view.getTag();
        holder.text1.setText(columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_1));
        String text2 = columnString(cursor, SearchManager.SUGGEST_COLUMN_TEXT_2);
        holder.text2.setText(text2);
        // GONE rather than INVISIBLE removes the second line's space for one-line suggestions.
        holder.text2.setVisibility(text2 == null ? View.GONE : View.VISIBLE);
    }

    /** The named column's string in the current row, or null when the column is absent. */
    public static String columnString(Cursor cursor, String column) {
        // getColumnIndex gives -1 for an absent column; a present column can still hold a null
        // cell, which getString passes on.
        int index = cursor.getColumnIndex(column);
        return index < 0 ? null : cursor.getString(index);
    }
}
