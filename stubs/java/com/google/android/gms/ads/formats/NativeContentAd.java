// Stand-in for Google Mobile Ads' NativeContentAd (the stand-in AdLoader serves no content ads).
package com.google.android.gms.ads.formats;

public abstract class NativeContentAd extends NativeAd {

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
