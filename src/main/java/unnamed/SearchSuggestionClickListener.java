package unnamed;

import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.widget.SearchView;

/**
 * Click listener for search suggestion items.
 */
public final class SearchSuggestionClickListener
        implements AdapterView.OnItemClickListener {

    /** The search view that receives suggestion selection events. */
    public final SearchView f_searchView;

    /** Creates a click listener for the given search view. */
    public SearchSuggestionClickListener(SearchView searchView) {
        this.f_searchView = searchView;
    }

    @Override
    public final void onItemClick(AdapterView adapterView, View view, int position, long id) {
        this.f_searchView.h(position);
    }
}
