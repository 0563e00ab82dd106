package app.cre.ru.cre.screens.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.utilities.CommonUtilities;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Фото на весь экран, по одному на страницу. Либо одно фото по адресу, либо список
 * CommonUtilities.arrayListGallery с заданной позиции.
 */
public class SliderImageActivity extends AppCompatActivity {

    private ArrayList<String> images = new ArrayList<>();
    private Transfers sectionType;
    private long id;
    private ViewPager viewPager;

    /**
     * sex выбирает заглушку: "1" мужчина, "0" женщина, "3" компания, иначе (-1) обычная.
     */
    public static void startActivity(Context context, String url, Transfers section, long id, String sex) {
        Intent intent = new Intent(context, SliderImageActivity.class);
        intent.putExtra("url", url);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        intent.putExtra("id", id);
        intent.putExtra("sex", sex);
        context.startActivity(intent);
    }

    /**
     * Список фото вызывающий кладёт в CommonUtilities.arrayListGallery до вызова.
     */
    public static void startActivity(Context context, Transfers section, long id, int position) {
        Intent intent = new Intent(context, SliderImageActivity.class);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        intent.putExtra("id", id);
        intent.putExtra("position", position);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider_image);

        Intent intent = getIntent();
        sectionType = Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_ELEMENT));
        id = intent.getLongExtra("id", 0L);
        String url = intent.getStringExtra("url");
        if (url != null) images.add(url);
        else images.addAll(CommonUtilities.arrayListGallery);
        final int placeholder = getPlaceholder(intent.getStringExtra("sex"));

        viewPager = (ViewPager) findViewById(R.id.vp_slider_image);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(SliderImageActivity.this);
                Picasso.with(SliderImageActivity.this).load(images.get(position)).placeholder(placeholder).into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        viewPager.setCurrentItem(intent.getIntExtra("position", 0));

        findViewById(R.id.img_close_slider).setOnClickListener(v -> finish());
        findViewById(R.id.img_share_slider).setOnClickListener(v -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, images.get(viewPager.getCurrentItem()) + "\n\n" + getString(R.string.share_text));
            MyAnalitics.newInstance().sendEventSharePhoto(sectionType, id);
            startActivity(Intent.createChooser(share, getString(R.string.just_share)));
        });

        MyAnalitics.newInstance().sendScreenOnePhoto(sectionType, id);
    }

    private int getPlaceholder(String sex) {
        if ("1".equals(sex)) return R.drawable.no_photo_gamers_man;
        if ("0".equals(sex)) return R.drawable.no_photo_gamers_woman;
        if ("3".equals(sex)) return R.drawable.not_photo_company;
        return R.drawable.nophoto;
    }
}
