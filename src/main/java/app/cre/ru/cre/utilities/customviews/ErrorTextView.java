/*
 * TextView with the same sibling scan as ErrorSpinner: it shows or hides every ImageView in its
 * parent FrameLayout, so an error icon placed beside the text can be switched on and off.
 */
package app.cre.ru.cre.utilities.customviews;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Кастомный TextView с добавлением ошибки
 */

public class ErrorTextView extends android.support.v7.widget.AppCompatTextView {

    public ErrorTextView(Context context) {
        super(context);
    }

    public ErrorTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Устанавливаем показать или скрыть ошибку
     * @param isError
     */
    public void setError(boolean isError){
        // The parent must be a FrameLayout, or this cast throws. Only ImageView siblings are
        // switched, between VISIBLE and GONE.
        FrameLayout frameLayout = (FrameLayout) getParent();

        for (int i = 0; i < frameLayout.getChildCount(); i++){
            if (frameLayout.getChildAt(i) instanceof ImageView){
                frameLayout.getChildAt(i).setVisibility(isError ? VISIBLE : GONE);
            }
        }
    }
}
