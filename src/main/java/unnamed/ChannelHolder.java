package unnamed;

import android.view.View;

/**
 * Watches the system UI visibility of view for the platform channel: each change posts
 * DeferredTaskRunnable kind 1 on the view, which tells Dart through owner.call's channel
 * whether the system overlays show. owner is the holder whose call holds the platform channel
 * (the channel in its messenger field); a holder made here is its own owner.
 */
public final class ChannelHolder implements View.OnSystemUiVisibilityChangeListener {
    public final ChannelHolder owner;
    public final ArgumentMap call;
    public final View view;

    public ChannelHolder(View view, ArgumentMap call) {
        this.owner = this;
        this.call = call;
        this.view = view;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        this.view.post(new DeferredTaskRunnable(visibility, 1, this));
    }
}
