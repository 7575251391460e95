package unnamed;

/**
 * The media handed to the viewer: the random handle put in the viewer's intent and the ticket it
 * stands for. MediaOpener keeps only the latest; the viewer takes and clears it.
 */
public final class PendingMedia {
    public final String handle;
    public final Ticket ticket;

    public PendingMedia(String handle, Ticket ticket) {
        this.handle = handle;
        this.ticket = ticket;
    }
}
