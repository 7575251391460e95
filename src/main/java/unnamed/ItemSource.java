package unnamed;

/**
 * Root of the sequence names (Kotlin Sequence). It declares nothing itself, so that
 * TransformingWrapper, which keeps only its source and transform, is one too; LazySequence adds
 * iterator().
 */
public interface ItemSource {
}
