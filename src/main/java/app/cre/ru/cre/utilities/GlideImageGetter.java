package app.cre.ru.cre.utilities;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Загрузка картинок из HTML в TextView через Glide. Относительные адреса дополняются baseUrl,
 * при matchParentWidth картинка растягивается по ширине TextView.
 */
public class GlideImageGetter implements Html.ImageGetter {

    private TextView textView;
    private String baseUrl;
    private boolean matchParentWidth;

    public GlideImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.textView = textView;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable urlDrawable = new UrlDrawable();
        String url = source.startsWith("http") ? source : baseUrl + source;

        Glide.with(textView.getContext()).load(url).asBitmap().into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();
                int viewWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                if (matchParentWidth && viewWidth > 0) {
                    height = height * viewWidth / width;
                    width = viewWidth;
                }
                urlDrawable.drawable = new BitmapDrawable(textView.getResources(), bitmap);
                urlDrawable.drawable.setBounds(0, 0, width, height);
                urlDrawable.setBounds(0, 0, width, height);
                // переустановка текста пересчитывает разметку с новым размером картинки
                textView.setText(textView.getText());
            }
        });
        return urlDrawable;
    }

    private static class UrlDrawable extends BitmapDrawable {
        Drawable drawable;

        @Override
        public void draw(Canvas canvas) {
            if (drawable != null) drawable.draw(canvas);
        }
    }
}
