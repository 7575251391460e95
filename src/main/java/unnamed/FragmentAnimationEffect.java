/*
 * Animation effect that runs an AnimatorSet taken from the fragment's client lookup. prepare skips
 * detached fragments; otherwise it stores the ArgumentMap value from getClient as the AnimatorSet
 * in animator. start and cancel both read that field and throw a NullPointerException while it is
 * still null, so prepare has to run before them.
 */
package unnamed;

import android.animation.AnimatorSet;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;

public final class FragmentAnimationEffect extends AnimationEffect {

    public final ProviderClient fragment;
    public AnimatorSet animator;

    public FragmentAnimationEffect(final ProviderClient fragment) {
        this.fragment = fragment;
    }

    @Override
    public void start(final ViewGroup container) {
        final AnimatorSet animatorSet = this.animator;
        if (animatorSet == null) {
            throw null;
        }
        animatorSet.start();
        // Verbose logging under the FragmentManager tag happens only when FragmentLog reports
        // level 2 as loggable.
        if (FragmentLog.isLoggable(2)) {
            final String tag = "FragmentManager";
            final StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("Animator from operation ");
            stringBuilder.append((Object) null);
            stringBuilder.append(" has started.");
            Log.v(tag, stringBuilder.toString());
        }
    }

    @Override
    public void cancel(final Operation operation, final ViewGroup container) {
        final AnimatorSet animatorSet = this.animator;
        if (animatorSet == null) {
            throw null;
        }
        if (Build.VERSION.SDK_INT >= 34) {
            throw null;
        }
    }

    @Override
    public void prepare(final ViewGroup container) {
        final ProviderClient fragment = this.fragment;
        if (fragment.isDetached()) {
            return;
        }
        final Context context = container.getContext();
        final ArgumentMap result = fragment.getClient(context);
        // A null lookup result leaves animator null.
        this.animator = result != null ? (AnimatorSet) result.value : null;
        throw null;
    }
}
