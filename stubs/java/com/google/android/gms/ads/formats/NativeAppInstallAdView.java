// Stand-in for Google Mobile Ads' NativeAppInstallAdView: the FrameLayout that holds a native
// app-install ad's views. The stand-in tracks no impressions or clicks, so registering assets keeps
// nothing.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAppInstallAdView extends FrameLayout {

    public NativeAppInstallAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHeadlineView(View view) {
    }

    public void setIconView(View view) {
    }

    public void setNativeAd(NativeAd ad) {
    }
}
