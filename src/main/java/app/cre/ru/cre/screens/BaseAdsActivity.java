/*
 * Shows the ad popup after a download while showAds is true, at most once per resume. onResume
 * clears popupShown and setPopupAds sets it again.
 */
package app.cre.ru.cre.screens;

import app.cre.ru.cre.utilities.ads.AdViews;

public class BaseAdsActivity extends BaseActivity implements OnDownloadListener {

    public boolean showAds = true;
    public boolean popupShown = false;

    @Override
    public void onDownload() {
        if (showAds) {
            if (this instanceof MainActivity) {
                MainActivity mainActivity = (MainActivity) this;
                // A MainActivity with this flag set skips exactly one popup; clearing the flag
                // lets the next download show it.
                if (mainActivity.notShowFirstPopapFromPush) {
                    mainActivity.notShowFirstPopapFromPush = false;
                    return;
                }
            }

            setPopupAds(AdViews.getInstance().getPopupBannerCheck(this));
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        popupShown = false;
    }

    private void setPopupAds(boolean show) {
        // The popup opens only when AdViews allows it and none has been shown since the last
        // resume.
        if (show && popupShown == false) {
            popupShown = true;
            AdsPopupActivity.startActivity(this);
        }
    }

    public OnDownloadListener getOnDownloadListener() {
        return this;
    }
}
