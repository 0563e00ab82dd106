/*
 * Shows a full-screen ad with a countdown. onCreate puts the popup banner from AdViews inside a
 * TimeLinear set to the popup time from AdModel and adds it to content. The activity closes when
 * the countdown reaches zero, when the exit button is tapped, or when the ad is opened. Back
 * presses are ignored.
 */
package app.cre.ru.cre.screens;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.utilities.ads.AdModel;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.ads.TimeLinear;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;

public class AdsPopupActivity extends BaseActivity{

    private PublisherAdView sView;

    public static void startActivity(AppCompatActivity activity) {
        Intent intent = new Intent(activity, AdsPopupActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_banner);

        LinearLayout content = findViewById(R.id.content);
        // The tag marks the banner, so content never gets a second one added.
        if (content.findViewWithTag("PublisherAdView") == null) {

            sView = (PublisherAdView) AdViews.getInstance().getPopupBanner(this);
            sView.setTag("PublisherAdView");
            Button exitButton = findViewById(R.id.exit);
            TextView timeText = findViewById(R.id.timeText);
            exitButton.setOnClickListener(v -> finish());

            TimeLinear timeLinear = new TimeLinear(this);
            timeLinear.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

            timeLinear.setTime(AdModel.getInstance().getPopupTime());

            // At zero the activity finishes, but the label is still updated with the remaining
            // seconds in the same call.
            timeLinear.setTimer(time -> {
                if (time == 0) finish();
                timeText.setText(String.format(getString(R.string.ads_popup_seconds_remaining), time));
            });

            timeLinear.addView(sView);
            timeLinear.init();
            content.addView(timeLinear);

            // Opening the ad closes the popup, so returning from the ad lands on the previous
            // screen.
            sView.setAdListener(new AdListener() {
                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    finish();
                }
            });
        }
    }

    /**
     * Left empty so back cannot dismiss the popup; only the countdown, the exit button or opening
     * the ad do.
     */
    @Override
    public void onBackPressed() {
    }

}
