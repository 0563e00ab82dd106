package app.cre.ru.cre.utilities.customviews.fontviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;

import app.cre.ru.cre.utilities.fontutils.CustomFontUtils;

import org.sufficientlysecure.htmltextview.HtmlTextView;

/**
 * TextView (с поддержкой HTML) со шрифтом из атрибутов разметки, см. CustomFontUtils
 */
public class CustomFontTextView extends HtmlTextView {

    public CustomFontTextView(Context context) {
        super(context);
    }

    public CustomFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    public CustomFontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        CustomFontUtils.applyCustomFont(this, context, attrs);
    }

    /**
     * Масштабирует текущий размер текста на множитель, выбранный пользователем
     * в ActivityFontSize (ключ "mp" настроек "font", по умолчанию 1)
     */
    public void setChangeSizeTrue(Context context) {
        float mp = context.getSharedPreferences("font", Context.MODE_PRIVATE).getFloat("mp", 1);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, getTextSize() * mp);
    }
}
