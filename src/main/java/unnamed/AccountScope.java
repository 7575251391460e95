package unnamed;

/**
 * The signed-in account and business a piece of work was started under, compared with equals to
 * notice a switch. ReviewScope is the kind the app uses.
 */
public abstract class AccountScope {
}
