package unnamed;

import java.io.Serializable;

/** Kotlin Ref.LongRef under another name: a mutable long (value); the same thing as LongHolder. */
public class MessageChannel extends LongHolder implements Serializable {

    public MessageChannel(long value) {
        super(value);
    }
}
