// Stand-in for html-textview's HtmlHttpImageGetter: loads each <img> (relative sources resolved
// against baseUrl) on a background thread, then shows it in the TextView, stretched to the
// TextView's width when matchParentWidth is set.
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView container;
    private final String baseUrl;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        container = textView;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(final String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        new Thread(() -> {
            // Unlike html-textview, which fetches the source as given when no base URL is set, a
            // null baseUrl here makes the URL constructor throw, so the image is only logged and
            // never shown.
            try (InputStream in = new URL(new URL(baseUrl), source).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap != null) container.post(() -> show(urlDrawable, bitmap));
            } catch (Exception e) {
                Log.e("HtmlHttpImageGetter", "image " + source + ": " + e);
            }
        }).start();
        return urlDrawable;
    }

    private void show(UrlDrawable urlDrawable, Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int viewWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
        if (matchParentWidth && viewWidth > 0) {
            height = height * viewWidth / width;
            width = viewWidth;
        }
        urlDrawable.drawable = new BitmapDrawable(container.getResources(), bitmap);
        urlDrawable.drawable.setBounds(0, 0, width, height);
        urlDrawable.setBounds(0, 0, width, height);
        // setting the text again lays it out with the image's size
        container.setText(container.getText());
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }
}
