/*
 * A single process-wide instance holds ad settings: a first count and a step for each placement,
 * some timing values, the main switch and other values. AdManager reads the main switch on every
 * isShowAds call, so switching it takes effect at once. AdViews copies the first and step values
 * only when it is built. AdSetter reads lentaStep each time addAds runs. Every field except
 * popupFirst starts at zero or null until its setter runs.
 */
package app.cre.ru.cre.utilities.ads;

public class AdModel {
    private static AdModel adModel = null;

    private int mobTime;
    private int mobFirst;
    private int mobStep;

    private int popupTime;
    /**
     * Starting at 1 means a popup manager built before any setter runs fires on its first counted
     * call.
     */
    private int popupFirst = 1;
    private int popupStep;

    private int lentaPos;
    private int lentaStep;
    private int lentaFirst;

    private int lentaStep2;
    private int lentaBottomTime;
    private int lentaBottomFirst;
    private int lentaBottomStep;

    private int matFirst;
    private int matStep;

    /**
     * AdManager treats only the value 1 as on; zero, the default, and any other value turn every
     * placement off.
     */
    private int mainSwitch;

    private int mUserAdvFree;
    private String ads_off;

    private AdModel() {

    }

    /**
     * The second null check inside the lock stops a thread that waited on the lock from building
     * another instance.
     */
    public static AdModel getInstance() {
        if (adModel == null) {
            synchronized (AdModel.class) {
                if (adModel == null) {
                    adModel = new AdModel();
                }
            }
        }
        return adModel;
    }

    public int getPopupTime() {
        return popupTime;
    }

    public void setPopupTime(int popupTime) {
        this.popupTime = popupTime;
    }

    public int getPopupStep() {
        return popupStep;
    }

    public void setPopupStep(int popupStep) {
        this.popupStep = popupStep;
    }

    public int getMobTime() {
        return mobTime;
    }

    public void setMobTime(int mobTime) {
        this.mobTime = mobTime;
    }

    public int getMobFirst() {
        return mobFirst;
    }

    public void setMobFirst(int mobFirst) {
        this.mobFirst = mobFirst;
    }

    public int getMobStep() {
        return mobStep;
    }

    public void setMobStep(int mobStep) {
        this.mobStep = mobStep;
    }

    public int getLentaPos() {
        return lentaPos;
    }

    public void setLentaPos(int lentaPos) {
        this.lentaPos = lentaPos;
    }

    public int getLentaStep() {
        return lentaStep;
    }

    /**
     * AdSetter.addAds reads this on every call, so unlike the first and step2 values it needs no
     * AdViews.recreate().
     */
    public void setLentaStep(int lentaStep) {
        this.lentaStep = lentaStep;
    }

    public int getLentaFirst() {
        return lentaFirst;
    }

    /**
     * AdViews copies first/step values only when it is constructed, so changes here reach the
     * managers only after AdViews.recreate().
     */
    public void setLentaFirst(int lentaFirst) {
        this.lentaFirst = lentaFirst;
    }

    public int getLentaStep2() {
        return lentaStep2;
    }

    /**
     * This value, not lentaStep, is the step passed to the list-feed manager in AdViews.
     */
    public void setLentaStep2(int lentaStep2) {
        this.lentaStep2 = lentaStep2;
    }

    public int getLentaBottomTime() {
        return lentaBottomTime;
    }

    public void setLentaBottomTime(int lentaBottomTime) {
        this.lentaBottomTime = lentaBottomTime;
    }

    public int getLentaBottomFirst() {
        return lentaBottomFirst;
    }

    /** checkAds sets this to Integer.MAX_VALUE when the bottom-banner probe fails. */
    public void setLentaBottomFirst(int lentaBottomFirst) {
        this.lentaBottomFirst = lentaBottomFirst;
    }

    public int getLentaBottomStep() {
        return lentaBottomStep;
    }

    public void setLentaBottomStep(int lentaBottomStep) {
        this.lentaBottomStep = lentaBottomStep;
    }

    public int getMatFirst() {
        return matFirst;
    }

    public void setMatFirst(int matFirst) {
        this.matFirst = matFirst;
    }

    public int getMatStep() {
        return matStep;
    }

    public void setMatStep(int matStep) {
        this.matStep = matStep;
    }

    public int getMainSwitch() {
        return mainSwitch;
    }

    public void setMainSwitch(int mainSwitch) {
        this.mainSwitch = mainSwitch;
    }

    public int getPopupFirst() {
        return popupFirst;
    }

    public void setPopupFirst(int popupFirst) {
        this.popupFirst = popupFirst;
    }

    public int getUserAdvFree() {
        return mUserAdvFree;
    }

    public void setUserAdvFree(int userAdvFree) {
        mUserAdvFree = userAdvFree;
    }

    public String getAds_off() {
        return ads_off;
    }

    public void setAds_off(String ads_off) {
        this.ads_off = ads_off;
    }
}
