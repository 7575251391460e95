package unnamed;

import com.google.android.gms.auth.api.signin.internal.SignInHubActivity;

/** The activity that hosts a dialog fragment. */
public final class FragmentHost {
    public final SignInHubActivity activity;

    public FragmentHost(SignInHubActivity activity) {
        this.activity = activity;
    }
}
