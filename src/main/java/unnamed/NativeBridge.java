package unnamed;

import java.util.Map;

/**
 * Where a LiveVoiceCallManager sends its events to Dart (AssistantRuntime.emit, through
 * TwoArgReference).
 */
public interface NativeBridge {
    void emit(String event, Map payload);
}
