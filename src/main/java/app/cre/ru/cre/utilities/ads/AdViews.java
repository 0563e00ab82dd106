/*
 * Builds ad banner views for five placements, each gated by its own AdManager whose first and step
 * values are copied from AdModel when the singleton is built. Each request counts one event on the
 * placement's manager and then asks whether an ad is due. The list feed splits this into
 * getListAd, which counts and stores the decision, and getListAdView, which builds the view. Top
 * and bottom banners sit in an inflated layout that stays hidden until the ad loads and can be
 * closed. checkAds probes some units and, on failure, pushes their start counts out of reach in
 * AdModel; the change applies after recreate().
 */
package app.cre.ru.cre.utilities.ads;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.account.ActivityListFragment;
import app.cre.ru.cre.screens.gamers.OnePeopleFragment;
import app.cre.ru.cre.screens.journals.JournalFragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdViews {

    public static final String TAG = "ads_debug";

    /**
     * Lazily built single instance; recreate() replaces it to reset every counter.
     */
    private static AdViews adViews = null;

    /**
     * Each keyword is appended to a fixed prefix to form the ad unit id in getBanner and
     * getBannerCheck.
     */
    private static final String LENTA_KEYWOWRD = "bannerBetweenRow";
    private static final String MATERIAL_KEYWOWRD = "AboutOneArticleTop";
    private static final String TOP_BANNER_KEYWOWRD = "topBannerChanged";
    private static final String BOTTOM_BANNER_KEYWOWRD = "bottomBanner";
    private static final String POPUP_KEYWOWRD = "popupBanner";

    /**
     * Last decision from getListAd, read by getListAdView. It stays the same until the next
     * getListAd, so repeated getListAdView calls in between all build banners.
     */
    private boolean isShowAdsLenta = false;
    /**
     * The list-feed manager uses lentaStep2; lentaStep is used separately by AdSetter.
     */
    private AdManager lentaManager = new AdManager(AdModel.getInstance().getLentaFirst(), AdModel.getInstance().getLentaStep2());
    private AdManager materialManager = new AdManager(AdModel.getInstance().getMatFirst(), AdModel.getInstance().getMatStep());
    private AdManager topBannerManager = new AdManager(AdModel.getInstance().getMobFirst(), AdModel.getInstance().getMobStep());
    /**
     * The bottom banner starts at lentaBottomFirst, which checkAds raises to Integer.MAX_VALUE
     * when the bottom probe fails.
     */
    private AdManager bottomBannerManager = new AdManager(AdModel.getInstance().getLentaBottomFirst(), AdModel.getInstance().getLentaBottomStep());
    private AdManager popupBannerManager = new AdManager(AdModel.getInstance().getPopupFirst(), AdModel.getInstance().getPopupStep());

    public static AdViews getInstance() {
        if (adViews == null) {
            synchronized (AdViews.class) {
                if (adViews == null) {
                    Log.i(TAG, "getInstance: ");
                    adViews = new AdViews();
                }
            }
        }
        return adViews;
    }

    /**
     * Does nothing before the first getInstance, since that call builds a fresh instance anyway.
     * Otherwise a new instance re-reads AdModel and starts every counter at zero.
     */
    public static void recreate() {
        if (adViews != null) {
            adViews = new AdViews();
        }
    }

    private AdViews() {

    }

    /**
     * Returns null when the last getListAd decided against an ad, so callers must handle null. The
     * context must be an AppCompatActivity, because getAdSizeByScreen casts it.
     */
    public View getListAdView(Context context) {
        if (isShowAdsLenta) {
            return getBanner(context, LENTA_KEYWOWRD, getAdSizeByScreen(context));
        }
        return null;
    }

    /**
     * Counts before asking. Example: with lentaFirst 3 and lentaStep2 5, the ad fires on the 3rd
     * call, then the 8th and the 13th.
     */
    public void getListAd() {
        lentaManager.nextCount();
        isShowAdsLenta = lentaManager.isShowAds();
    }

    /**
     * Counts only on screens allowed by isAdsView, as the top and bottom banners do.
     */
    public View getMaterialAd(AppCompatActivity context) {
        PublisherAdView banner = null;
        if (isAdsView(context)) {
            materialManager.nextCount();
            Log.i(TAG, "getMaterialAd: ");
            if (materialManager.isShowAds()) {
                banner = (PublisherAdView) getBanner(context, MATERIAL_KEYWOWRD, getAdSizeByScreen(context));
            }
            if (banner != null) {
                // Pauses the view right after getBanner has started its request; the listener set
                // next replaces the one getBanner attached.
                banner.pause();
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
            }
        }

        return banner;
    }

    /**
     * Returns null when the current fragment blocks ads or no ad is due; otherwise it returns an
     * inflated layout with no parent, which the caller must attach.
     */
    public View getTopBanner(AppCompatActivity context) {
        PublisherAdView banner;
        final ViewGroup topAd = null;
        if (isAdsView(context)) {
            topBannerManager.nextCount();
            boolean isShow = topBannerManager.isShowAds();
            if (isShow) {
                Log.i(TAG, "getTopBanner: show");
                banner = (PublisherAdView) getBanner(context, TOP_BANNER_KEYWOWRD, getAdSizeByScreen(context));
                final ViewGroup topAdLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.top_bottom_banner, null);
                // Starts hidden so an empty frame never shows; a failed load leaves it hidden.
                topAdLayout.setVisibility(View.GONE);
                final ViewGroup topAdFrame = ((FrameLayout) topAdLayout.findViewById(R.id.frame));
                topAdFrame.addView(banner);
                topAdLayout.findViewById(R.id.close).setOnClickListener(v -> topAdLayout.setVisibility(View.GONE));
                // Replaces the listener set in getBanner, so the layout is revealed only once the
                // ad has loaded.
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        topAdLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
                return topAdLayout;
            }
        }
        return topAd;
    }

    /**
     * Mirrors getTopBanner, using the bottom unit and bottomBannerManager.
     */
    public View getBottomBanner(AppCompatActivity context) {
        PublisherAdView banner;
        final ViewGroup bottomAd = null;
        if (isAdsView(context)) {
            bottomBannerManager.nextCount();
            boolean isShow = bottomBannerManager.isShowAds();
            if (isShow) {
                Log.i(TAG, "getBottomBanner: ");
                banner = (PublisherAdView) getBanner(context, BOTTOM_BANNER_KEYWOWRD, getAdSizeByScreen(context));
                final ViewGroup bottomAdLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.top_bottom_banner, null);
                bottomAdLayout.setVisibility(View.GONE);
                final ViewGroup bottomAdFrame = ((FrameLayout) bottomAdLayout.findViewById(R.id.frame));
                bottomAdFrame.addView(banner);
                bottomAdLayout.findViewById(R.id.close).setOnClickListener(v -> bottomAdLayout.setVisibility(View.GONE));
                banner.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        bottomAdLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                    }
                });
                return bottomAdLayout;
            }
        }
        return bottomAd;
    }

    /**
     * Counts on every call regardless of the screen, unlike the top, bottom and material banners;
     * the context is not read.
     */
    public boolean getPopupBannerCheck(AppCompatActivity context) {
        popupBannerManager.nextCount();
        Log.i(TAG, "getPopupBannerCheck: ");
        return popupBannerManager.isShowAds();
    }

    public View getPopupBanner(AppCompatActivity context) {
        // Fixed size from R.bool.is_phone: 320x480 on phones, otherwise 600x800. checkAds probes
        // with the same size.
        final int width = context.getResources().getBoolean(R.bool.is_phone) ? 320 : 600;
        final int height = context.getResources().getBoolean(R.bool.is_phone) ? 480 : 800;
        Log.i(TAG, "getPopupBannerCheck: w: " + width + ":, h: " + height);
        // Does not count; callers pair it with getPopupBannerCheck to decide whether to show.
        return getBanner(context, POPUP_KEYWOWRD, new AdSize(width, height));
    }

    private boolean isAdsView(AppCompatActivity context) {
        // An empty container gives null, which matches none of the instanceof checks, so ads are
        // then allowed.
        Fragment fragment = context.getSupportFragmentManager().findFragmentById(R.id.frameMain_cm);
        return !(fragment instanceof JournalFragment ||
                fragment instanceof OnePeopleFragment ||
                fragment instanceof ActivityListFragment);
    }

    /**
     * loadAd starts the request right away, and the view is returned before the ad has loaded.
     */
    private View getBanner(Context context, String id, AdSize adSize) {
        Log.i(TAG, "getBanner: " + id);
        PublisherAdView mAdView = new PublisherAdView(context);
        mAdView.setAdSizes(adSize);
        mAdView.setAdUnitId("/208566932/" + id);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
            }
        });

        return mAdView;
    }

    /**
     * Same as getBanner but with no listener, so checkAds can attach its own failure handler.
     */
    private View getBannerCheck(Context context, String id, AdSize adSize) {
        Log.i(TAG, "getBanner: " + id);
        PublisherAdView mAdView = new PublisherAdView(context);
        mAdView.setAdSizes(adSize);
        mAdView.setAdUnitId("/208566932/" + id);
        PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
                .build();
        mAdView.loadAd(adRequest);
        return mAdView;
    }

    /**
     * Probes three units. On failure, the matching "first" value is set to Integer.MAX_VALUE so
     * its counter never reaches it. A failed bottom-banner probe sets lentaBottomFirst, which is
     * the start count of bottomBannerManager. Managers built before this only see the change after
     * recreate().
     */
    public void checkAds(Context context) {
        // Only the popup, material and bottom units are probed. The material and bottom probes
        // always use LARGE_BANNER, while the real banners may get LEADERBOARD from
        // getAdSizeByScreen.
        final int width = context.getResources().getBoolean(R.bool.is_phone) ? 320 : 600;
        final int height = context.getResources().getBoolean(R.bool.is_phone) ? 480 : 800;
        Log.e("AdViews", "checkAds: w: " + width + ", h: " + height);
        ((PublisherAdView) getBannerCheck(context, POPUP_KEYWOWRD, new AdSize(width, height))).setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                // A counter that starts at zero and grows by one per call would need 2^31 - 1
                // counted calls to reach this value.
                AdModel.getInstance().setPopupFirst(Integer.MAX_VALUE);
                outLoadError(POPUP_KEYWOWRD);
            }
        });
        ((PublisherAdView) getBannerCheck(context, MATERIAL_KEYWOWRD, AdSize.LARGE_BANNER)).setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdModel.getInstance().setMatFirst(Integer.MAX_VALUE);
                outLoadError(MATERIAL_KEYWOWRD);
            }
        });
        ((PublisherAdView) getBannerCheck(context, BOTTOM_BANNER_KEYWOWRD, AdSize.LARGE_BANNER)).setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                AdModel.getInstance().setLentaBottomFirst(Integer.MAX_VALUE);
                outLoadError(BOTTOM_BANNER_KEYWOWRD);
            }
        });
    }

    private void outLoadError(String key) {
        Log.e(TAG, "At the time of loading the" + key + ", an error occurred");
    }

    private AdSize getAdSizeByScreen(Context context) {
        // The cast requires an AppCompatActivity; any other Context throws ClassCastException.
        Display display = (((AppCompatActivity)context).getWindowManager()).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        int widthCheck = (int) convertPixelsToDp(width, context);
        // Examples: 1440 px at 560 dpi is about 411 dp, which gives LARGE_BANNER; 2048 px at 320
        // dpi is 1024 dp, which gives LEADERBOARD.
        if (widthCheck >= 728) {
            return AdSize.LEADERBOARD;
        } else {
            return AdSize.LARGE_BANNER;
        }
    }

    /**
     * Float version of Utils.convertPixelsToDp with no truncation; getAdSizeByScreen truncates the
     * result itself.
     */
    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }
}
