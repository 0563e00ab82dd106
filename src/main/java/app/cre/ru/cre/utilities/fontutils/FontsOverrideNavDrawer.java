package app.cre.ru.cre.utilities.fontutils;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/**
 * Подменяет один из стандартных шрифтов (Typeface.MONOSPACE и т.п.) шрифтом из assets,
 * так пункты меню навигации с этим шрифтом получают свой шрифт
 */
public class FontsOverrideNavDrawer {

    public static void setDefaultFont(Context context, String staticTypefaceFieldName, String fontAssetName) {
        Typeface typeface = FontCache.getTypeface(fontAssetName, context);
        try {
            Field field = Typeface.class.getDeclaredField(staticTypefaceFieldName);
            field.setAccessible(true);
            field.set(null, typeface);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
