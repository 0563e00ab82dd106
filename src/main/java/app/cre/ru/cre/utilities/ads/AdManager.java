/*
 * Decides for each counted event whether an ad should show. nextCount advances the counter only
 * while the main switch is 1; isShowAds fires at "first", then every "step", resetting the counter
 * to zero.
 */
package app.cre.ru.cre.utilities.ads;

public class AdManager {

    private boolean mainSwitch;
    private int counter = 0;
    private boolean isFirstShown = false;
    private int first;
    private int step;

    AdManager(int first, int step) {
        this.first = first;
        this.step = step;
        mainSwitch = AdModel.getInstance().getMainSwitch() == 1;
    }

    // Shows the first ad after "first" counts, then every "step" counts
    boolean isShowAds() {
        mainSwitch = AdModel.getInstance().getMainSwitch() == 1;
        if (mainSwitch && (counter == first && !isFirstShown || counter == step && isFirstShown)) {
            counter = 0;
            isFirstShown = true;
            return true;
        }
        return false;
    }

    void nextCount() {
        if (mainSwitch) {
            counter++;
        }
    }
}
