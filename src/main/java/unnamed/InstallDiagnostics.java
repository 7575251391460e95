package unnamed;

/** Receives the profile installer's diagnostics and its install result code with optional data. */
public interface InstallDiagnostics {
    void logDiagnosticCompressed();

    void logInstallResult(int code, Object data);
}
