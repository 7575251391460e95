package unnamed;

import android.view.View;

/** A fragment's view holder: view is null until the fragment has created it. */
public class ViewTask {
    public View view;

    /** The fragment's view; throws FragmentException while there is none. */
    public final View requireView() {
        View view = this.view;
        if (view == null) {
            MethodCallHandler.throwFragmentException(this, " did not return a View from onCreateView() or this was called before onCreateView().");
        }
        return view;
    }
}
