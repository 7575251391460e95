package unnamed;

/** Window insets builder for API 34; builds as rn0 does. */
public class sn0 extends rn0 {
}
