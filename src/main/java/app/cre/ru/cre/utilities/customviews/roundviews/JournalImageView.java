/*
 * Image view that sizes itself to a fixed width-to-height ratio instead of the drawable's
 * proportions. When the drawable has a positive intrinsic width, height comes from the height spec
 * and width is 0.77 of it, or 0.68 in portrait when is_tablet_7 or is_tablet_10 is true. Otherwise
 * the width spec's size is used as the height.
 */
package app.cre.ru.cre.utilities.customviews.roundviews;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.cre.ru.cre.R;

/**
 * Кастомный View для изображения с заданными пропорциями
 * На телефонах и планшетах на 7" 10" вывод изображения разный
 */

public class JournalImageView extends AppCompatImageView {

    public JournalImageView(Context context) {
        super(context);
    }

    public JournalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public JournalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Drawable drawable = getDrawable();
        if (drawable != null) {
            int height = MeasureSpec.getSize(heightMeasureSpec);
            int diw = drawable.getIntrinsicWidth();
            if (diw > 0) {
                // Default ratio, used on phones and in tablet landscape: a height of 1000 px gives
                // a width of 770 px, while tablet portrait gives 680 px.
                int width = (int) (height * 0.77);

                boolean is7inch = getResources().getBoolean(R.bool.is_tablet_7);
                boolean is10inch = getResources().getBoolean(R.bool.is_tablet_10);

                if (is7inch) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = (int) (height * 0.68);
                    } else {
                        width = (int) (height * 0.77);
                    }
                } else if (is10inch) {
                    if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        width = (int) (height * 0.68);
                    } else {
                        width = (int) (height * 0.77);
                    }
                }

                setMeasuredDimension(width, height);
            } else {
                // Without a usable intrinsic width (a color drawable reports -1), the available
                // width becomes the height: a 500 px width spec gives 500 high by 385 wide.
                height = MeasureSpec.getSize(widthMeasureSpec);
                int width = (int) (height * 0.77);
                setMeasuredDimension(width, height);
            }
        } else {
            int height = MeasureSpec.getSize(widthMeasureSpec);
            int width = (int) (height * 0.77);
            setMeasuredDimension(width, height);
        }
    }
}
