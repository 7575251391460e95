// Stand-in for appcompat's SearchView: a query field on a search plate with a suggestions dropdown.
package androidx.appcompat.widget;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import unnamed.CursorListAdapter;
import unnamed.SearchSpinnerListener;
import unnamed.SearchSubmitListener;
import unnamed.SearchSuggestionClickListener;
import unnamed.SearchSuggestionsAdapter;
import unnamed.SearchViewLayoutListener;
import unnamed.SearchViewTask;

/**
 * The query field sits in the search plate, which also anchors the dropdown. A submitted query goes
 * to the query listener first; when it does not handle it and searchable info is set, an
 * ACTION_SEARCH intent is sent to the searchable activity.
 */
public class SearchView extends LinearLayout {
    /** Receives submitted queries; returning true means the query was handled. */
    public interface OnQueryTextListener {
        boolean onQueryTextSubmit(String query);
    }

    public final LinearLayout mSearchPlate;
    public final AutoCompleteTextView mSearchSrcTextView;
    public final View mDropDownAnchor;
    public boolean mIconifiedByDefault;
    public SearchableInfo mSearchable;
    public OnQueryTextListener mOnQueryChangeListener;
    /** The suggestions adapter, set with the searchable info when it names a suggestions authority. */
    public CursorListAdapter O;
    public final Runnable mUpdateDrawableStateRunnable = new SearchViewTask(this, 0);
    public final Runnable mReleaseCursorRunnable = new SearchViewTask(this, 1);

    public SearchView(Context context) {
        super(context);
        this.mSearchPlate = new LinearLayout(context);
        this.mSearchPlate.setId(View.generateViewId());
        this.mSearchSrcTextView = new AutoCompleteTextView(context);
        this.mSearchSrcTextView.setSingleLine(true);
        this.mSearchPlate.addView(this.mSearchSrcTextView, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(this.mSearchPlate, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        this.mDropDownAnchor = this.mSearchPlate;
        this.mSearchSrcTextView.setDropDownAnchor(this.mSearchPlate.getId());
        this.mSearchSrcTextView.setOnEditorActionListener(new SearchSubmitListener(this));
        this.mSearchSrcTextView.setOnItemClickListener(new SearchSuggestionClickListener(this));
        this.mSearchSrcTextView.setOnItemSelectedListener(new SearchSpinnerListener(this));
        this.mSearchSrcTextView.setOnFocusChangeListener((view, hasFocus) -> post(this.mUpdateDrawableStateRunnable));
        this.mDropDownAnchor.addOnLayoutChangeListener(new SearchViewLayoutListener(this));
    }

    public void setOnQueryTextListener(OnQueryTextListener listener) {
        this.mOnQueryChangeListener = listener;
    }

    /** Sets the searchable; a suggestions authority brings a suggestions adapter for the dropdown. */
    public void setSearchableInfo(SearchableInfo searchable) {
        this.mSearchable = searchable;
        if (searchable != null && searchable.getSuggestAuthority() != null) {
            SearchSuggestionsAdapter adapter = new SearchSuggestionsAdapter(getContext(), this, searchable);
            this.O = adapter;
            this.mSearchSrcTextView.setAdapter(adapter);
        }
    }

    public CharSequence getQuery() {
        return this.mSearchSrcTextView.getText();
    }

    /** Submits the current query; an empty or blank query is ignored. */
    public void k() {
        Editable text = this.mSearchSrcTextView.getText();
        if (text == null || TextUtils.getTrimmedLength(text) <= 0) {
            return;
        }
        String query = text.toString();
        if (this.mOnQueryChangeListener == null || !this.mOnQueryChangeListener.onQueryTextSubmit(query)) {
            if (this.mSearchable != null) {
                Intent intent = new Intent(Intent.ACTION_SEARCH)
                        .setComponent(this.mSearchable.getSearchActivity())
                        .putExtra(SearchManager.QUERY, query)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().startActivity(intent);
            }
            InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(getWindowToken(), 0);
            }
            this.mSearchSrcTextView.dismissDropDown();
        }
    }

    /** A clicked suggestion becomes the query and is submitted. */
    public void h(int position) {
        CharSequence suggestion = suggestionAt(position);
        if (suggestion != null) {
            this.mSearchSrcTextView.setText(suggestion, false);
            k();
        }
        this.mSearchSrcTextView.dismissDropDown();
    }

    /** A suggestion selected with the keys is shown as the query without running a new filter. */
    public void i(int position) {
        CharSequence suggestion = suggestionAt(position);
        if (suggestion != null) {
            this.mSearchSrcTextView.setText(suggestion, false);
            this.mSearchSrcTextView.setSelection(suggestion.length());
        }
    }

    /** Gives the search plate's background the focused or the plain drawable state. */
    public void m() {
        int[] state = this.mSearchSrcTextView.hasFocus() ? FOCUSED_STATE_SET : EMPTY_STATE_SET;
        Drawable background = this.mSearchPlate.getBackground();
        if (background != null) {
            background.setState(state);
        }
        invalidate();
    }

    /** The query text of the suggestion at position, or null without a suggestion there. */
    public CharSequence suggestionAt(int position) {
        CursorListAdapter adapter = this.O;
        Cursor cursor = adapter == null ? null : adapter.cursor;
        if (cursor == null || !cursor.moveToPosition(position)) {
            return null;
        }
        return adapter.convertToString(cursor);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(this.mUpdateDrawableStateRunnable);
        post(this.mReleaseCursorRunnable);
        super.onDetachedFromWindow();
    }
}
