package unnamed;

/** Kotlin Function0 under another name, called as a(); the same thing as Action. */
public interface NoArgFunction extends Action {
}
