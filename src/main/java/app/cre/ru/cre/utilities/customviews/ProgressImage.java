/*
 * Image view that, from each constructor, has Glide load the loader drawable into itself, scaled
 * to a square of size_progress_image pixels and center-cropped. onMeasure then forces the view to
 * that same square, whatever measure specs the parent gives.
 */
package app.cre.ru.cre.utilities.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import app.cre.ru.cre.R;

import com.bumptech.glide.Glide;

public class ProgressImage extends AppCompatImageView {

    /**
     * Side of the square in pixels, set in startLoad; every constructor calls startLoad, so the
     * value is in place before the first measure.
     */
    private int size = 0;

    public ProgressImage(Context context) {
        super(context);
        startLoad(context);
    }

    public ProgressImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        startLoad(context);
    }

    public ProgressImage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        startLoad(context);
    }

    private void startLoad(Context context) {
        size = context.getResources().getDimensionPixelSize(R.dimen.size_progress_image);
        Glide.with(context)
                .load(R.drawable.loader)
                .override(size, size)
                .centerCrop()
                .into(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Replaces the size computed by super, so layout_width and layout_height given in XML have
        // no effect on the final size.
        setMeasuredDimension(size, size);
    }
}
