package unnamed;

/** Window insets builder for API 30; builds as pn0 does. */
public class qn0 extends pn0 {
}
