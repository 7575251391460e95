package unnamed;

/**
 * Ticket under the name the playback-speed action uses for the viewer's ticket.
 */
public interface MediaTicket {
}
