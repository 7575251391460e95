package unnamed;

/** Window insets builder for API 34; builds as WindowInsetsBuilder31 does. */
public class WindowInsetsBuilder34 extends WindowInsetsBuilder31 {
}
