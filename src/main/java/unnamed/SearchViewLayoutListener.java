/*
 * Realigns a SearchView's suggestion dropdown with its anchor after each layout change. The offset
 * and width come from the anchor width, the search plate's left padding and the dropdown
 * background's padding. When the view is iconified by default, they also use the icon width plus
 * the text padding.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Rect;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.widget.SearchView;

import com.belnolia.belnolia_crm.R;

public final class SearchViewLayoutListener implements View.OnLayoutChangeListener {
    public final SearchView searchView;

    public SearchViewLayoutListener(SearchView searchView) {
        this.searchView = searchView;
    }

    @Override // android.view.View.OnLayoutChangeListener
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        SearchView searchView = this.searchView;
        AutoCompleteTextView searchSrcTextView = searchView.mSearchSrcTextView;
        View dropDownAnchor = searchView.mDropDownAnchor;
        // Skips the update until the anchor is wider than 1 px, that is, until it has really been
        // laid out.
        if (dropDownAnchor.getWidth() > 1) {
            Resources resources = searchView.getContext().getResources();
            int paddingLeft = searchView.mSearchPlate.getPaddingLeft();
            Rect rect = new Rect();
            // Layout direction 1 is RTL; in RTL the plate padding and the icon offset are left out
            // of the offset.
            boolean isRtl = searchView.getLayoutDirection() == 1;
            int iconOffset = 0;
            if (searchView.mIconifiedByDefault) {
                int iconWidth = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_icon_width);
                iconOffset = resources.getDimensionPixelSize(R.dimen.abc_dropdownitem_text_padding_left) + iconWidth;
            }
            searchSrcTextView.getDropDownBackground().getPadding(rect);
            // For LTR, with plate padding 16, background left padding 8 and no icon, the offset is
            // 16 − (8 + 0) = 8.
            searchSrcTextView.setDropDownHorizontalOffset(isRtl ? -rect.left : paddingLeft - (rect.left + iconOffset));
            // With an anchor of 300, background padding of 8 left and 8 right, no icon and plate
            // padding 16, the width is 300 + 8 + 8 + 0 − 16 = 300.
            searchSrcTextView.setDropDownWidth((dropDownAnchor.getWidth() + rect.left) + rect.right + iconOffset - paddingLeft);
        }
    }
}
