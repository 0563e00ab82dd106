// Stand-in for Google Mobile Ads' NativeAd: the base of native ads and their image asset.
package com.google.android.gms.ads.formats;

import android.net.Uri;

public abstract class NativeAd {

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
