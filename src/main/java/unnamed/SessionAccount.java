package unnamed;

/** The account of a CardSession; callers use no member of it. */
public interface SessionAccount {
}
