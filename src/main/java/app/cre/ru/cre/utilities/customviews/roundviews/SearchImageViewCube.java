/*
 * Image view measured to a 100:83 width-to-height ratio whatever the drawable's shape. Height
 * comes from the height spec when a drawable with positive intrinsic width is set, otherwise from
 * the width spec's size. Width is height times 100 / 83.
 */
package app.cre.ru.cre.utilities.customviews.roundviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Кастомный View для изображения с соотношением сторон 100:83
 */

public class SearchImageViewCube extends AppCompatImageView {

    public SearchImageViewCube(Context context) {
        super(context);
    }

    public SearchImageViewCube(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchImageViewCube(Context context, AttributeSet attrs, int defStyle) {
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
                // For a height of 166 px: 166 / 83 * 100 = 200 px wide. The cast drops fractions,
                // so a height of 100 gives 120 (from 120.48).
                int width = (int) (height * 1.0 / 83.0 * 100.0);
                setMeasuredDimension(width, height);
            } else {
                // The fallback uses the width spec size as the height, so 300 px of available
                // width gives 300 high by 361 wide, which is wider than offered.
                height = MeasureSpec.getSize(widthMeasureSpec);
                int width = (int) (height * 1.0 / 83.0 * 100.0);
                setMeasuredDimension(width, height);
            }
        } else {
            int height = MeasureSpec.getSize(widthMeasureSpec);
            int width = (int) (height * 1.0 / 83.0 * 100.0);
            setMeasuredDimension(width, height);
        }
    }
}
