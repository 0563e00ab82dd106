/*
 * Static helpers used across the app: density-keyed size keys, bitmap sample-size math, menu icons
 * chosen by a string id, intents for mail, dialing and the in-app browser, e-mail validation, a
 * shared toast, JSON-to-list conversion and dp/pixel conversion. Most helpers keep no state. The
 * shared state is one reused toast and the advert sound and link pair, which are always set
 * together. Both toast methods are synchronized on the class, so they never race on the shared
 * toast.
 */
package app.cre.ru.cre.utilities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Patterns;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemAttrs;
import app.cre.ru.cre.screens.BrowserActivity;

import java.util.ArrayList;
import java.util.HashSet;

import org.json.JSONObject;

public class Utils {

    public static final int RESIZE_IMAGE = 500;
    /**
     * One toast shared by both toast methods; whichever method creates it first fixes its context,
     * duration and gravity for all later calls.
     */
    private static Toast mToast = null;
    private static MediaPlayer advertSound;
    private static String advertLink;

    public static HashSet<Long> see = new HashSet<>();

    /**
     * Maps the screen density bucket to a portrait key. Only the four exact bucket values match,
     * so any other densityDpi (mdpi, or an in-between value such as 420) falls back to the same
     * key as HIGH.
     */
    public static String getPortraitDensity(Context context) {
        String adSize = "a_v_480";
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                adSize = "a_v_480";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                adSize = "a_v_720";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                adSize = "a_v_960";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                adSize = "a_v_1280";
                break;
        }
        return adSize;
    }

    /**
     * Landscape counterpart of getPortraitDensity, with the same fallback: unmatched densities get
     * the HIGH key.
     */
    public static String getLandscapeDensity(Context context) {
        String adSize = "a_h_800";
        switch (context.getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_HIGH:
                adSize = "a_h_800";
                break;
            case DisplayMetrics.DENSITY_XHIGH:
                adSize = "a_h_1280";
                break;
            case DisplayMetrics.DENSITY_XXHIGH:
                adSize = "a_h_1600";
                break;
            case DisplayMetrics.DENSITY_XXXHIGH:
                adSize = "a_h_1920";
                break;
        }
        return adSize;
    }

    public static MediaPlayer getAdvertSound() {
        return advertSound;
    }

    public static String getAdvertLink() {
        return advertLink;
    }

    /**
     * Sets the sound and its link in one call, so getAdvertSound and getAdvertLink always describe
     * the same advert; passing nulls clears both.
     */
    public static void setAdvertSound(MediaPlayer advertSound, String advertLink) {
        Utils.advertSound = advertSound;
        Utils.advertLink = advertLink;
    }

    /**
     * Reads outWidth and outHeight, so options must already hold the bounds from an earlier
     * decode. Example: a 4000x3000 source with a 500x500 request gives halves 2000 and 1500; the
     * loop goes 1 to 2 to 4 and stops because 1500 / 4 = 375 is under 500. It returns 4, so the
     * decode comes out near 1000x750 and stays at or above the request on both sides.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A source already within the request on both sides keeps sample size 1.
        if (height > reqHeight || width > reqWidth) {

            // Calculate ratios of height and width to requested height and width
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // half-height and half-width at least the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * idOffItem must not be null, because a switch on a String calls hashCode. Unknown ids leave
     * the item's icon unchanged, and only "Discussion" also sets a custom action view.
     */
    public static void loadMenuIconFromAPP(MenuItem item, String idOffItem) {
        switch (idOffItem) {
            case "News":
                item.setIcon(R.drawable.ic_2);
                break;
            case "Interview":
                item.setIcon(R.drawable.ic_interv);
                break;
            case "Photo":
                item.setIcon(R.drawable.ic_photo);
                break;
            case "Video":
                item.setIcon(R.drawable.ic_video);
                break;
            case "Players":
                item.setIcon(R.drawable.ic_games);
                break;
            case "Objects":
                item.setIcon(R.drawable.ic_obj);
                break;
            case "Journal":
                item.setIcon(R.drawable.ic_jur);
                break;
            case "Discussion":
                item.setIcon(R.drawable.ic_obsujd);
                item.setActionView(R.layout.part_menu_discussion);
                break;
            case "Favorites":
                item.setIcon(R.drawable.ic_mark);
                break;
            case "Analytics":
                item.setIcon(R.drawable.ic_analit);
                break;
            case "Main":
                item.setIcon(R.drawable.ic_main);
                break;
            case "Settings":
                item.setIcon(R.drawable.ic_set);
                break;

        }
    }

    public static void mail(Activity activity, String email) {
        // The message/rfc822 type limits the chooser to apps that handle e-mail; the subject comes
        // from a string resource.
        ShareCompat.IntentBuilder.from(activity).setType("message/rfc822")
                .addEmailTo(email).setSubject(activity.getString(R.string.sent_from_app))
                .setChooserTitle("sendMail").startChooser();
    }

    public static void call(Activity activity, String phone) {
        Uri number = Uri.parse("tel:" + phone);
        // ACTION_DIAL only opens the dialer with the number filled in, so no call permission is
        // needed and the user still has to press call.
        Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
        activity.startActivity(callIntent);
    }

    public static void urlInner(Activity activity, String url) {
        Intent i = new Intent(activity, BrowserActivity.class);
        // The "url" extra key must match the key BrowserActivity reads.
        i.putExtra("url", url);
        activity.startActivity(i);
    }

    /**
     * проверяет e-mail на корректность
     */
    public static final boolean isValidEmail(CharSequence target) {
        // TextUtils.isEmpty treats null and the empty string alike, so both return false before
        // the pattern runs.
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * A new text is dropped while the shared toast is on screen, and the duration passed here only
     * takes effect on the call that creates the toast.
     */
    public static synchronized void showToast(Context context, String text, int length) {
        if (mToast == null) {
            mToast = Toast.makeText(context, text, length);
        }
        // A null view cannot report visibility, so in that case the text is shown.
        if (mToast.getView() == null || !mToast.getView().isShown()) { // true if visible
            mToast.setText(text);
            mToast.show();
        }
    }

    public static synchronized void showToastNoInternetConnection(Context context) {
        if (mToast == null) {
            mToast = Toast.makeText(context, context.getString(R.string.text_error_no_internet), Toast.LENGTH_SHORT);
            // Gravity is set only when this method creates the toast; if showToast created it
            // first, this message appears at the default position.
            mToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        }
        if (!mToast.getView().isShown()) { // true if visible
            mToast.setText(context.getString(R.string.text_error_no_internet));
            mToast.show();
        }
    }

    /**
     * Метод разбора JSONObject в список
     */
    public static ArrayList<ItemAttrs> convertJsonObjectToMap(@NonNull JSONObject object) {
        ArrayList<ItemAttrs> map = new ArrayList<>();
        // names() is null for an empty object
        if (object.names() == null) {
            return map;
        }

        for (int i = 0; i < object.names().length(); i++) {
            String key = object.names().optString(i);
            // optString returns non-string values in their string form, so numbers and nested
            // objects come back as text.
            map.add(new ItemAttrs(key, object.optString(key)));
        }
        return map;
    }

    public static int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi / 160 gives the scale. For example, 16 dp at 480 dpi is 16 * 3 = 48 px, and
        // the int cast truncates toward zero.
        float px = dp * ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) px;
    }

    public static int convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Inverse of convertDpToPixel, also truncated: 1080 px at 480 dpi gives 360 dp, and 100 px
        // at 480 dpi gives 33.
        float dp = px / ((float) metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT);
        return (int) dp;
    }

}
