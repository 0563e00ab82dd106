/*
 * Creates each asset font once per path and hands back that same Typeface afterwards.
 */
package app.cre.ru.cre.utilities.fontutils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Шрифты из assets создаются один раз и дальше берутся из кэша
 */
public class FontCache {

    private static HashMap<String, Typeface> fontCache = new HashMap<>();

    /**
     * synchronized so two threads asking for a new path cannot both create it; nothing is ever
     * removed.
     */
    public static synchronized Typeface getTypeface(String fontPath, Context context) {
        Typeface typeface = fontCache.get(fontPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            fontCache.put(fontPath, typeface);
        }
        return typeface;
    }
}
