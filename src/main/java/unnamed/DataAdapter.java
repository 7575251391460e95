package unnamed;

import android.widget.BaseAdapter;

/**
 * Base of the cursor adapters: dataValid says whether the current data may be shown; the
 * AdapterObserver sets it before notifying.
 */
public abstract class DataAdapter extends BaseAdapter {
    public boolean dataValid;
}
