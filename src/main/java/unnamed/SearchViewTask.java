/*
 * Runnable that performs one of two SearchView actions chosen by action: 0 calls searchView.m(),
 * and any other value clears the suggestions adapter's cursor.
 */
package unnamed;

import androidx.appcompat.widget.SearchView;

public final class SearchViewTask implements Runnable {

    public final int action;

    public final SearchView searchView;

    public SearchViewTask(SearchView searchView, int action) {
        this.action = action;
        this.searchView = searchView;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                this.searchView.m();
                break;
            default:
                // any other action drops the suggestions cursor
                CursorListAdapter adapter = this.searchView.O;
                if (adapter instanceof SearchSuggestionsAdapter) {
                    // Only a SearchSuggestionsAdapter has its cursor cleared; any other adapter
                    // type, or a null adapter, is left alone.
                    adapter.changeCursor(null);
                    break;
                }
                break;
        }
    }
}
