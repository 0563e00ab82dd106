/*
 * Spinner that shows or hides an error marker by switching the visibility of every ImageView
 * sibling in its parent FrameLayout. The spinner draws no icon itself, so the error icon must sit
 * as an ImageView beside it in the same FrameLayout.
 */
package app.cre.ru.cre.utilities.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatSpinner;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Кастомный спинер с возможностью показа ошибки
 */

public class ErrorSpinner extends android.support.v7.widget.AppCompatSpinner {

    public ErrorSpinner(Context context) {
        super(context);
    }

    public ErrorSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ErrorSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ErrorSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    /**
     * Устанавливаем показать или скрыть ошибку
     *
     * @param isError
     */
    public void setError(boolean isError) {
        // The parent must be a FrameLayout, because any other parent type makes this cast throw;
        // call this only once the view is placed in its layout.
        FrameLayout frameLayout = (FrameLayout) getParent();

        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            if (frameLayout.getChildAt(i) instanceof ImageView) {
                // GONE rather than INVISIBLE, so a hidden icon takes no space; only ImageView
                // children change, and the spinner and other siblings keep their visibility.
                frameLayout.getChildAt(i).setVisibility(isError ? VISIBLE : GONE);
            }
        }
    }
}
