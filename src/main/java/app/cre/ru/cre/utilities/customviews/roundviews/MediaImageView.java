/*
 * Image view whose measured height always follows its width at 16:9, whatever height the parent
 * offers.
 */
package app.cre.ru.cre.utilities.customviews.roundviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * Кастомный View для обложки фото/видео галереи с соотношением сторон 16:9
 */

public class MediaImageView extends AppCompatImageView {

    public MediaImageView(Context context) {
        super(context);
    }

    public MediaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first so the view completes its own measuring; its height is then replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Height follows the width: width 320 gives height 180.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Integer division truncates: width 100 gives height 56.
        setMeasuredDimension(width, width * 9 / 16);
    }
}
