package unnamed;

/** Window insets builder for API 31; builds as qn0 does. */
public class rn0 extends qn0 {
}
