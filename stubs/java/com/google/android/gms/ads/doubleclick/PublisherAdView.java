// Stand-in for Google Mobile Ads' PublisherAdView: a FrameLayout that shows a plain placeholder
// box ("Реклама") of the ad size on loadAd and tells its listener the ad loaded (posted on the main
// looper); a click on it counts as opening the ad.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener;
    private AdSize adSize;
    private String adUnitId;
    private final Runnable reportLoaded = () -> {
        if (adListener != null) adListener.onAdLoaded();
    };

    public PublisherAdView(Context context) {
        super(context);
        setOnClickListener(v -> {
            if (adListener != null) adListener.onAdOpened();
        });
    }

    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        removeAllViews();
        TextView box = new TextView(getContext());
        box.setText("Реклама");
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.LTGRAY);
        addView(box, new LayoutParams(adSize.getWidthInPixels(getContext()),
                adSize.getHeightInPixels(getContext()), Gravity.CENTER));
        mainHandler.post(reportLoaded);
    }

    // The placeholder has no refresh cycle or web view to pause.
    public void pause() {
    }

    public void destroy() {
        mainHandler.removeCallbacks(reportLoaded);
        removeAllViews();
    }
}
