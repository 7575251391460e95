package unnamed;

/** An on/off state that TaskRunnable kind 5 switches on. */
public class ActiveSwitch {
    public volatile boolean active;

    public void setActive(boolean active) {
        this.active = active;
    }
}
