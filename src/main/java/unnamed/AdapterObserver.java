/*
 * Forwards data-set notifications to a DataAdapter. Each change or invalidation first records the
 * new validity in the adapter's dataValid flag, then passes the matching notification on to the
 * adapter's own observers.
 */
package unnamed;

import android.database.DataSetObserver;

public final class AdapterObserver extends DataSetObserver {
    public final DataAdapter adapter;

    public AdapterObserver(DataAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final void onChanged() {
        DataAdapter dataadapter = this.adapter;
        dataadapter.dataValid = true;
        dataadapter.notifyDataSetChanged();
    }

    @Override
    public final void onInvalidated() {
        DataAdapter dataadapter = this.adapter;
        dataadapter.dataValid = false;
        dataadapter.notifyDataSetInvalidated();
    }
}
