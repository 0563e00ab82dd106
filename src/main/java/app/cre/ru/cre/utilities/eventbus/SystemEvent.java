/*
 * Event message carrying a single integer code, such as a SystemEventKey constant. Its field is
 * package-private.
 */
package app.cre.ru.cre.utilities.eventbus;

/**
 * Системные события
 */

public class SystemEvent {
    int systemEvent;

    public SystemEvent(int systemEvent) {
        this.systemEvent = systemEvent;
    }

    public int getSystemEvent() {
        return systemEvent;
    }
}
