/*
 * Span that sets one font from the assets' fonts folder, loaded through FontCache, on the paint
 * for measuring and drawing alike.
 */
package app.cre.ru.cre.utilities.fontutils;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Span со шрифтом из assets/fonts (например для заголовков экранов)
 */
public class TypefaceSpan extends MetricAffectingSpan {

    private Typeface typeface;

    public TypefaceSpan(Context context, String fontName) {
        typeface = FontCache.getTypeface("fonts/" + fontName, context);
    }

    /**
     * Measuring with the drawn font keeps line widths and breaks matching the glyphs.
     */
    @Override
    public void updateMeasureState(TextPaint p) {
        p.setTypeface(typeface);
    }

    @Override
    public void updateDrawState(TextPaint tp) {
        tp.setTypeface(typeface);
    }
}
