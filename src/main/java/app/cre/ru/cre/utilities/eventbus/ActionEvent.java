/*
 * Immutable event message that pairs an integer key, such as ActionEventKey.MENU_ICON_HIDE, with a
 * boolean flag.
 */
package app.cre.ru.cre.utilities.eventbus;

public class ActionEvent{

    private int eventKey;
    private boolean actionEvent;

    public ActionEvent(int eventKey, boolean actionEvent) {
        this.eventKey = eventKey;
        this.actionEvent = actionEvent;
    }

    public boolean isActionEvent() {
        return actionEvent;
    }

    public int getEventKey() {
        return eventKey;
    }
}
