package unnamed;

/** Window insets builder for API 31; builds as WindowInsetsBuilder30 does. */
public class WindowInsetsBuilder31 extends WindowInsetsBuilder30 {
}
