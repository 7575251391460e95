package unnamed;

/**
 * The method channel toward Dart (NativeChannel) under the name the event sender reads
 * AssistantRuntime.nativeChannel by; BinaryChannel implements it.
 */
public interface LiveVoiceCallProxy extends NativeChannel {
}
