package unnamed;

import android.widget.CompoundButton;

/**
 * "Keep open" on the caller card: a pinned card (added) gets no auto-close timer; unpinning starts
 * the two-minute timer again.
 */
public final class PinCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final OverlayState holder;

    public PinCheckListener(OverlayState holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        holder.added = checked;
        CallerCardController.scheduleAutoClose(holder);
    }
}
