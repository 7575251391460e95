package unnamed;

/** Window insets builder for API 30; builds as WindowInsetsBuilder29 does. */
public class WindowInsetsBuilder30 extends WindowInsetsBuilder29 {
}
