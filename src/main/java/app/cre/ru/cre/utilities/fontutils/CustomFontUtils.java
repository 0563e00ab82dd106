/*
 * Applies a font from the app's assets to a TextView based on its XML attributes. applyCustomFont
 * reads the CustomFontTextView styleable and falls back to android:textStyle when the custom style
 * is zero. selectTypeface then maps the resulting integer to an asset path loaded through
 * FontCache.
 */
package app.cre.ru.cre.utilities.fontutils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import app.cre.ru.cre.R;

public class CustomFontUtils {
    /**
     * Namespace used to read the standard android:textStyle straight from the AttributeSet.
     */
    public static final String ANDROID_SCHEMA = "http://schemas.android.com/apk/res/android";

    public static void applyCustomFont(TextView customFontTextView, Context context, AttributeSet attrs) {
        TypedArray attributeArray = context.obtainStyledAttributes(
                attrs,
                R.styleable.CustomFontTextView);

        // Indices 0 and 1 are positions within the CustomFontTextView styleable, so reordering its
        // attributes changes what is read here.
        String fontName = attributeArray.getString(0);
        int textStyle = attributeArray.getInt(1, 0);

        // Zero means the custom style is absent or normal, so android:textStyle is checked
        // instead: bold (1) picks the bold font, and italic (2) falls to the default.
        if (textStyle == 0) {
            textStyle = attrs.getAttributeIntValue(ANDROID_SCHEMA, "textStyle", Typeface.NORMAL);
        }
        Typeface customFont = selectTypeface(context, fontName, textStyle);
        customFontTextView.setTypeface(customFont);

        // The TypedArray is recycled only after every value has been read.
        attributeArray.recycle();
    }

    private static Typeface selectTypeface(Context context, String fontName, int textStyle) {
        Typeface typeface;

        // Codes 10 to 19 are app-specific styles beyond the platform Typeface values. 10 and 16
        // both give Ultralight, 19 repeats Bold, and any unlisted value falls back to Regular.
        switch (textStyle) {

            case Typeface.BOLD:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Bold.ttf", context);
                break;
            case 10:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Ultralight.ttf", context);
                break;
            case 11:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Heavy.ttf", context);
                break;
            case 12:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Light.ttf", context);
                break;
            case 13:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Medium.ttf", context);
                break;
            case 14:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Semibold.ttf", context);
                break;
            case 15:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Thin.ttf", context);
                break;
            case 16:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Ultralight.ttf", context);
                break;
            case 17:
                typeface = FontCache.getTypeface("fonts/BebasNeue-Book.otf", context);
                break;
            case 18:
                typeface = FontCache.getTypeface("fonts/BebasNeue-Regular.otf", context);
                break;
            case 19:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Bold.ttf", context);
                break;


            case Typeface.NORMAL:
            default:
                typeface = FontCache.getTypeface("fonts/SF-UI-Display-Regular.ttf", context);
                break;
        }

        return typeface;
    }
}
