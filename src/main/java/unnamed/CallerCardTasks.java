package unnamed;

/**
 * The caller card controller object (CallerCardController.tasks); every member is
 * CallerCardController's.
 */
public final class CallerCardTasks extends CallerCardController {
}
