package app.cre.ru.cre.utilities.customviews;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Кастомный EditText с возможностью показа ошибки
 */

public class ErrorEditText extends AppCompatEditText {

    public ErrorEditText(Context context) {
        super(context);
    }

    public ErrorEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ErrorEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Устанавливаем показать или скрыть ошибку
     * @param isError
     */
    public void setError(boolean isError) {
        // Same contract as ErrorTextView.setError: the direct parent must be a FrameLayout.
        FrameLayout frameLayout = (FrameLayout) getParent();

        for (int i = 0; i < frameLayout.getChildCount(); i++) {
            if (frameLayout.getChildAt(i) instanceof ImageView) {
                frameLayout.getChildAt(i).setVisibility(isError ? VISIBLE : GONE);
            }
        }
    }
}
