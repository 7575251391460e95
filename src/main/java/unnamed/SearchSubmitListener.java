/*
 * Editor-action listener for one SearchView: every editor action, whatever its id or key event,
 * calls the view's k() and returns true to mark the action consumed.
 */
package unnamed;

import android.view.KeyEvent;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

public final class SearchSubmitListener implements TextView.OnEditorActionListener
{
    public final SearchView searchView;
    
    public SearchSubmitListener(final SearchView searchView) {
        this.searchView = searchView;
    }
    
    @Override
    public final boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        this.searchView.k();
        return true;
    }
}
