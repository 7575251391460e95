package unnamed;

import java.util.Set;

public abstract class CallStates {
    /**
     * Holds exactly two states, open and review_listen_only.
     */
    public static final Set allowedStates = ArraySets.of(new String[]{"open", "review_listen_only"});
    /** allowedStates under the name the activity uses: the live-call actions it may replay. */
    public static final Set ACTIONS = allowedStates;
}
