package unnamed;

/**
 * GenerationHolder under the name AssistantWorkTask reads it by.
 */
public class JobStore extends GenerationHolder {
}
