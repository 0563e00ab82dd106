/*
 * Lets the user pick a text scale for three sample texts on a five-step seek bar. onCreate reads
 * the three views' starting pixel sizes into s1, s2 and s3. It then moves the bar to the step
 * matching the multiplier mp saved in the "font" preferences and fills the samples with the font
 * strings from ItemInfo. Each bar move scales all three base sizes by that step's multiplier and
 * saves it back. The children of rel after the first are spread across the screen width.
 */
package app.cre.ru.cre.screens;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Display;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemInfo;
import app.cre.ru.cre.utilities.customviews.fontviews.CustomFontTextView;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

public class ActivityFontSize extends AppCompatActivity {

    private float s1 = 0;
    private float s2 = 0;
    private float s3 = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_size_font);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle();


        CustomFontTextView tx1 = (CustomFontTextView) findViewById(R.id.tx_text1);
        CustomFontTextView tx2 = (CustomFontTextView) findViewById(R.id.tx_text2);
        CustomFontTextView tx3 = (CustomFontTextView) findViewById(R.id.tx_text3);


        // Base sizes are read once, before setChangeSizeTrue. Every later step multiplies these
        // bases, not the current size, so repeated moves never compound.
        if (s1 == 0)
            s1 = tx1.getTextSize();

        if (s2 == 0)
            s2 = tx2.getTextSize();

        if (s3 == 0)
            s3 = tx3.getTextSize();


        tx1.setChangeSizeTrue(this);
        tx2.setChangeSizeTrue(this);
        tx3.setChangeSizeTrue(this);

        SeekBar seekBar = (SeekBar) findViewById(R.id.seekBar);
        // A max of 4 gives five steps, 0 to 4, which the listener maps to 0.8, 0.9, 1.0, 1.1 and
        // 1.2.
        seekBar.setMax(4);

        SharedPreferences sharedPreferences = getSharedPreferences("font", Context.MODE_PRIVATE);
        float mp = sharedPreferences.getFloat("mp", 1);

        // Exact float comparison holds because the listener saves the same literals cast to float,
        // so a stored 1.1 reads back equal to 1.1f. Any other value falls back to step 2, the 1.0
        // scale.
        if (mp == 0.8f) {
            seekBar.setProgress(0);
        } else if (mp == 0.9f) {
            seekBar.setProgress(1);
        } else if (mp == 1) {
            seekBar.setProgress(2);
        } else if (mp == 1.1f) {
            seekBar.setProgress(3);
        } else if (mp == 1.2f) {
            seekBar.setProgress(4);
        } else {
            seekBar.setProgress(2);
        }


        ItemInfo itemInfo = new ItemInfo();
        tx1.setText(itemInfo.getFontTitle());
        tx2.setText(itemInfo.getFontAnons());
        tx3.setText(itemInfo.getFontText());

        // The listener is attached after setProgress, so the initial positioning neither rescales
        // the texts nor rewrites the preference.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                double mp = 1;
                switch (i) {
                    case 0:
                        mp = 0.8;
                        break;
                    case 1:
                        mp = 0.9;
                        break;
                    case 2:
                        mp = 1.0;
                        break;
                    case 3:
                        mp = 1.1;
                        break;
                    case 4:
                        mp = 1.2;
                        break;
                }
                // Example: at step 3 with s1 of 40 px, the first sample becomes 40 × 1.1 = 44 px.
                tx1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (s1 * mp));
                tx2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (s2 * mp));
                tx3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (s3 * mp));

                SharedPreferences sharedPreferences = getSharedPreferences("font", Context.MODE_PRIVATE);
                SharedPreferences.Editor e = sharedPreferences.edit();
                e.putFloat("mp", (float) mp);
                e.apply();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Example: width 1080 px, margin_normal 32 px and size_bars 200 px give 1080 - 128 - 200 =
        // 752 free pixels, so gap is 188.
        int freeWidth = width - getResources().getDimensionPixelSize(R.dimen.margin_normal) * 4 - getResources().getDimensionPixelSize(R.dimen.size_bars);
        int gap = freeWidth / 4;


        RelativeLayout all_part = (RelativeLayout) findViewById(R.id.rel);

        // Starts at index 1, so the first child keeps its place; every other child must carry
        // RelativeLayout.LayoutParams, or the cast throws.
        for (int i = 1; i < all_part.getChildCount(); i++) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) all_part.getChildAt(i).getLayoutParams();
            p.setMargins(gap, 0, 0, 0);
            all_part.getChildAt(i).setLayoutParams(p);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            onBackPressed();
        }

        if (id == R.id.action_search) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /// Spans

    private void setTitle() {
        // The TypefaceSpan covers the whole title string, from 0 to its length.
        SpannableString s = new SpannableString(getString(R.string.font_size));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);
    }


}
