// Stand-in for Google Mobile Ads' AdLoader: hands a placeholder native app-install ad, made from
// the ad unit id, to the app-install listener (on the main looper); with no such listener the
// load fails with "no fill".
package com.google.android.gms.ads;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

public class AdLoader {

    private static final int ERROR_CODE_NO_FILL = 3;

    private final String adUnitId;
    private final NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        adUnitId = builder.adUnitId;
        appInstallListener = builder.appInstallListener;
        adListener = builder.adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appInstallListener != null) {
                Uri icon = Uri.parse("http://ads.example/icon.png").buildUpon()
                        .appendQueryParameter("unit", adUnitId).build();
                appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd("Реклама", adUnitId, icon));
            } else if (adListener != null) {
                adListener.onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        // The stand-in serves app-install ads only, so a content-ad listener is never called.
        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
