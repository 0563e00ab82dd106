/*
 * Custom LinearLayout that requests a native ad from Google Mobile Ads for a given ad unit and,
 * when an app-install ad arrives, inflates a layout, fills it with the ad's body, headline and
 * icon, and adds it as a child. Nothing loads from the constructors; the owner must call
 * initLoader to start. Content ads and load failures add no views, and a failure only writes a log
 * line. A button in the inflated layout hides this whole container.
 */
package app.cre.ru.cre.utilities.ads;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.squareup.picasso.Picasso;

public class MyAdView extends LinearLayout {

    private static final String TAG = "Ads_native";

    public MyAdView(Context context) {
        super(context);
    }

    public MyAdView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAdView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds a default PublisherAdRequest and an AdLoader bound to unitId, then starts one load;
     * the results arrive later through the listeners below. Each successful app-install result
     * calls addView, so calling this twice can stack two ad views in this layout.
     */
    public void initLoader(final String unitId) {

        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();

        AdLoader adLoader = new AdLoader.Builder(getContext(), unitId)
                .forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {

                    @Override
                    public void onAppInstallAdLoaded(NativeAppInstallAd nativeAppInstallAd) {

                        Log.i(TAG, "onContentAdLoaded: ");

                        // Width wraps the ad, height fills the parent, and the layout is centered
                        // horizontally; these params are applied to this container itself, not to
                        // the inflated ad view.
                        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                        params.gravity = Gravity.CENTER_HORIZONTAL;

                        setLayoutParams(params);

                        addView(getDisplayContentAd(nativeAppInstallAd));
                    }
                })
                .forContentAd(new NativeContentAd.OnContentAdLoadedListener() {

                    @Override
                    public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    }
                })
                .withAdListener(new AdListener() {

                    // Only a log line is written, without the error code; the layout keeps
                    // whatever children it already had.
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Log.i(TAG, "onAdFailedToLoad: ");
                    }
                })
                .build();

        adLoader.loadAd(adRequest);
    }


    /**
     * Inflates R.layout.my_content_ad as a NativeAppInstallAdView and binds the ad's body,
     * headline and icon into it. The asset views are registered before setNativeAd is called at
     * the end, so the ad view is fully set up when the SDK receives the ad.
     */
    private View getDisplayContentAd(NativeAppInstallAd nativeAppInstallAd) {

        NativeAppInstallAdView adView = (NativeAppInstallAdView) LayoutInflater.from(getContext())
                .inflate(R.layout.my_content_ad, null);

        TextView body = (TextView) adView.findViewById(R.id.text);
        body.setText(nativeAppInstallAd.getBody());

        TextView title = (TextView) adView.findViewById(R.id.title);
        title.setText(nativeAppInstallAd.getHeadline());


        ImageView imView = (ImageView) adView.findViewById(R.id.image);
        // Picasso fetches the icon asynchronously, so the image can appear after this method has
        // already returned the view.
        Uri uri = nativeAppInstallAd.getIcon().getUri();
        Picasso.with(getContext())
                .load(uri)
                .into(imView);

        adView.setIconView(imView);

        Button button = (Button) adView.findViewById(R.id.cancel_action);
        // Hides the whole container, not just the ad view; the ad stays as a child and shows again
        // if the container is made visible later.
        button.setOnClickListener(v -> setVisibility(GONE));

        LinearLayout linearLayout = (LinearLayout) adView.findViewById(R.id.lay_all);
        // The lay_all container, rather than the title TextView, is registered as the headline
        // view.
        adView.setHeadlineView(linearLayout);

        adView.setNativeAd(nativeAppInstallAd);

        return adView;
    }

}
