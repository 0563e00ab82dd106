/*
 * Shows a splash image, starts the startup network requests and opens the next screen once three
 * of them report success. The splash bitmap comes from external storage, and write permission is
 * requested alongside. An advert-sound request runs at once with its own listener. After a 1.5 s
 * delay, the menu, currency and info requests run with this activity as listener. queryJustResult
 * counts their successes and calls openActivity, which picks InfoActivity or MainActivity from
 * push extras and ItemInfo flags. onDestroy detaches every listener and cancels the delayed start.
 */
package app.cre.ru.cre.screens;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.comments.GetDiscussionCount;
import app.cre.ru.cre.internet.first.GetMenuItems;
import app.cre.ru.cre.internet.first.GetValuta;
import app.cre.ru.cre.internet.just.RequestListnerJust;
import app.cre.ru.cre.internet.utils.GetInfo;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.utilities.ApplicationContext;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;

import java.io.File;
import java.io.IOException;

public class LoadingActivity extends BaseActivity implements RequestListnerJust {
    private static final String TAG = "LoadingActivity";

    /**
     * Request objects are kept as fields so onDestroy can detach their listeners; any of them can
     * still be null there if the delayed runnable never ran.
     */
    private GetMenuItems getMenuItems;
    private GetValuta getValuta;
    private GetInfo getInfoPlayer;
    private GetInfo getInfoSplashDensity;

    /**
     * Counts callbacks to this activity's own listener that reported error 0; navigation fires
     * when it reaches 3, one per delayed request.
     */
    private short counter;
    /**
     * Kept so onDestroy can remove the pending runnable; if the activity dies within the 1.5 s
     * delay, the three requests are never started.
     */
    private Handler handler;
    private Runnable runnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loading);

        ImageView imgSplash = findViewById(R.id.img_splash);

        String pathSplash;
        // The resource boolean picks file.jpg for portrait layouts and file2.jpg otherwise, under
        // the same hidden folder.
        if (getResources().getBoolean(R.bool.portrait)) {
            pathSplash = "/CRE/.nomedia/" + "file.jpg";
        } else {
            pathSplash = "/CRE/.nomedia/" + "file2.jpg";
        }
        File splash = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + pathSplash);
        Bitmap myBitmap;
        // If the file is absent or decodeFile returns null, the image from the layout stays in
        // place.
        if (splash.exists()) {
            myBitmap = BitmapFactory.decodeFile(splash.getAbsolutePath());
            if (myBitmap != null) {
                imgSplash.setImageBitmap(myBitmap);
            }
        }

        // Runtime permissions are only checked from API 16 up; below that permissionDenied stays
        // false and no request is made.
        boolean permissionDenied = false;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            permissionDenied = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_DENIED;
        }
        if (permissionDenied && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            // Request code 1 is fire-and-forget here; loading continues whether or not the user
            // grants access.
            ActivityCompat.requestPermissions(LoadingActivity.this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);
        }
        // On success this prepares the advert sound from ItemInfo's link. If preparing throws, the
        // player is released and the link is still stored but with a null player.
        getInfoPlayer = new GetInfo(new RequestListnerJust() {
            @Override
            public void queryJustResult(int error, String text_error, String where) {
                if (error == 0) {
                    ItemInfo itemInfo = new ItemInfo();
                    MediaPlayer mediaPlayer = new MediaPlayer();
                    final String link = itemInfo.getAdvertSoundLink();
                    try {
                        mediaPlayer.setDataSource(link);
                        mediaPlayer.prepare();
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }
                    Utils.setAdvertSound(mediaPlayer, link);
                }
            }
        });
        // Started at once, outside the delayed runnable, so it runs in parallel with the 1.5 s
        // wait.
        getInfoPlayer.execute();
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                getMenuItems = new GetMenuItems(LoadingActivity.this);
                getMenuItems.execute();

                getValuta = new GetValuta(LoadingActivity.this);
                getValuta.execute();

                getInfoSplashDensity = new GetInfo(LoadingActivity.this);
                getInfoSplashDensity.execute();
            }
        };
        handler.postDelayed(runnable, 1500L);

        // Both run on every creation; the discussion-count request gets a null listener, so its
        // result never reaches this activity.
        AdViews.recreate();
        new GetDiscussionCount(null).execute();

    }

    private void checkAds() {
        AdViews.getInstance().checkAds(this);
    }

    @Override
    public void queryJustResult(int error, String text_error, String where) {
        // The ads check is triggered by the callback whose where tag is "getInfo", whether or not
        // that request succeeded.
        if (where.equals("getInfo")) {
            checkAds();
        }
        // A failure shows a toast and leaves the counter unchanged, so the screen stays open
        // unless three successes still arrive.
        if (error == 0) {
            counter++;
        } else {
            Toast.makeText(ApplicationContext.getAppContext(), getString(R.string.just_error), Toast.LENGTH_LONG).show();
        }
        if (counter == 3) {
            openActivity(error, text_error);
        }

    }

    /**
     * On error only the server text is shown and the activity stays. On success it resolves the
     * push target and starts the next screen.
     */
    private void openActivity(int error, String text_error) {
        if (error != 0) {
            Toast.makeText(LoadingActivity.this, "" + text_error, Toast.LENGTH_SHORT).show();
        } else {
            int obj_type_push = getIntent().getIntExtra("obj_type_push", 0);
            long id_push = getIntent().getLongExtra("id_push", 0);

            // String extras are used only when the typed extras are absent
            try {
                // A missing string extra makes parseInt or parseLong throw, which ends the block;
                // obj_type may already have been applied when the id parse fails. Example: no
                // typed extras, obj_type "5", id "12" gives obj_type_push 5 and id_push 12, so
                // MainActivity opens with them.
                int objTypeFromString = Integer.parseInt(getIntent().getStringExtra("obj_type"));
                if (obj_type_push == 0) {
                    obj_type_push = objTypeFromString;
                }
                long idFromString = Long.parseLong(getIntent().getStringExtra("id"));
                if (id_push == 0) {
                    id_push = idFromString;
                }
            } catch (Exception ignored) {
            }
            ItemInfo itemInfo = new ItemInfo();
            // InfoActivity is shown only without a push target and when this is the first launch,
            // or nothing is purchased and there is no partner id. The first-launch flag is cleared
            // so the next start skips this branch unless the purchase and partner checks still
            // match.
            if (id_push == 0 && obj_type_push == 0 && (itemInfo.getIsFirstIn() ||
                    (itemInfo.getPurchased() == 0 && itemInfo.getUser_partner_id() == 0))
                    ) {
                itemInfo.setIsFirstIn(false);
                Intent intent = new Intent(this, InfoActivity.class);
                startActivity(intent);
            } else {
                Intent intent = new Intent(this, MainActivity.class);
                intent.putExtra("id_push", id_push);
                intent.putExtra("obj_type_push", obj_type_push);
                startActivity(intent);
            }
            // Finishing removes the splash from the back stack, so Back from the next screen does
            // not return here.
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAnalitics.newInstance().sendScreenSplash();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulling listeners stops late request results from calling back into a destroyed activity
        // and starting screens.
        if (getMenuItems != null) {
            getMenuItems.setListenerToNull();
        }
        if (getValuta != null) {
            getValuta.setListenerToNull();
        }
        if (getInfoPlayer != null) {
            getInfoPlayer.setListenerToNull();
        }
        if (getInfoSplashDensity != null) {
            getInfoSplashDensity.setListenerToNull();
        }
        handler.removeCallbacks(runnable);
    }
}
