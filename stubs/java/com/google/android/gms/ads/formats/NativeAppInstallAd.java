// Stand-in for Google Mobile Ads' NativeAppInstallAd: the assets AdLoader made for a placeholder ad.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public class NativeAppInstallAd extends NativeAd {

    private final String headline;
    private final String body;
    private final Image icon;

    /**
     * Google Mobile Ads' class is abstract; this stub is built directly from these values.
     */
    public NativeAppInstallAd(String headline, String body, final Uri iconUri) {
        this.headline = headline;
        this.body = body;
        icon = new Image() {
            @Override
            public Uri getUri() {
                return iconUri;
            }
        };
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return body;
    }

    public Image getIcon() {
        return icon;
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
