package unnamed;

import android.os.Trace;

public abstract class TraceUtils implements AutoCloseable {
  // Names of 124 characters or more are cut to 124 and marked with "...".
  public static String truncateTraceName(String name) {
    if (name.length() < 124) {
      return name;
    }

    String cutoffMsg = "...";
    // For example, a 130-character name becomes its first 124 characters plus "...", 127 in all.
    return name.substring(0, 124) + cutoffMsg;
  }

  /**
   * Writes a trace message to indicate that a given section of code has begun.
   *
   * @param sectionName The name of the code section to appear in the trace.
   */
  public static void beginSection(String sectionName) {
    // The name is cut before it is sanitized.
    String traceName = AudioState.sanitize(truncateTraceName(sectionName));

    Trace.beginSection(traceName);
  }

}
