package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;

/**
 * Shows the rows of a cursor, one view per row. The cursor's "_id" column gives the item ids. A
 * new cursor replaces and closes the old one; the adapter follows the cursor's data set changes.
 */
public abstract class CursorListAdapter extends DataAdapter implements Filterable {
    public final Context context;
    public Cursor cursor;
    public int rowIdColumn = -1;
    public final AdapterObserver observer = new AdapterObserver(this);
    public SuggestionFilter filter;

    public CursorListAdapter(Context context) {
        this.context = context;
    }

    public abstract View newView(Context context, Cursor cursor, ViewGroup parent);

    public abstract void bindView(View view, Context context, Cursor cursor);

    /** Swaps in the new cursor and closes the old one. */
    public void changeCursor(Cursor newCursor) {
        Cursor old = swapCursor(newCursor);
        if (old != null) {
            old.close();
        }
    }

    /** Swaps in the new cursor and returns the old one unclosed, or null when nothing changed. */
    public Cursor swapCursor(Cursor newCursor) {
        if (newCursor == this.cursor) {
            return null;
        }
        Cursor old = this.cursor;
        if (old != null) {
            old.unregisterDataSetObserver(this.observer);
        }
        this.cursor = newCursor;
        if (newCursor != null) {
            newCursor.registerDataSetObserver(this.observer);
            this.rowIdColumn = newCursor.getColumnIndexOrThrow("_id");
            this.dataValid = true;
            notifyDataSetChanged();
        } else {
            this.rowIdColumn = -1;
            this.dataValid = false;
            notifyDataSetInvalidated();
        }
        return old;
    }

    /** The text a row puts in the query field; the base gives the cursor's own text. */
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    @Override
    public int getCount() {
        return this.dataValid && this.cursor != null ? this.cursor.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        if (this.dataValid && this.cursor != null) {
            this.cursor.moveToPosition(position);
            return this.cursor;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        if (this.dataValid && this.cursor != null && this.cursor.moveToPosition(position)) {
            return this.cursor.getLong(this.rowIdColumn);
        }
        return 0L;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (!this.dataValid) {
            throw new IllegalStateException("this should only be called when the cursor is valid");
        }
        if (!this.cursor.moveToPosition(position)) {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
        View view = convertView == null ? newView(this.context, this.cursor, parent) : convertView;
        bindView(view, this.context, this.cursor);
        return view;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new SuggestionFilter();
            this.filter.adapter = this;
        }
        return this.filter;
    }
}
