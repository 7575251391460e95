package unnamed;

/** Walks a GeneratedSequence: the seed, then each next value, until one is null. */
public final class SequenceIterator extends ForwardingIterator {
    public final GeneratedSequence sequence;

    public SequenceIterator(GeneratedSequence sequence) {
        super(sequence.iterator());
        this.sequence = sequence;
    }
}
