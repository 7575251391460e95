/*
 * Passes each spinner selection's position to the search view; clearing the selection does
 * nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

public final class SearchSpinnerListener implements AdapterView.OnItemSelectedListener {
    public final SearchView searchView;

    public SearchSpinnerListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Only the position is forwarded; the view and row id are ignored.
        this.searchView.i(position);
    }

    @Override // android.widget.AdapterView.OnItemSelectedListener
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
