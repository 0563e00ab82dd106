package app.cre.ru.cre.screens.papers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.AddToFavorites;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.papers.GetOnePaper;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.listeners.DownloadPaperListener;
import app.cre.ru.cre.screens.BaseActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.radio.RadioPlayer;

import com.squareup.picasso.Picasso;

/**
 * Один радиовыпуск: загружается по id, звук играет RadioPlayer (с рекламной вставкой).
 * Из списка (фрагмента) запускается с кодом 1 и, как PaperActivity, возвращает id,
 * если материал убрали из избранного.
 */
public class RadioActivity extends BaseActivity implements DownloadPaperListener, RequestListenerJustObject,
        RadioPlayer.PlayerTimer, RadioPlayer.PreparedIndicator {

    private long id;
    private Transfers mFromScreen;
    private ItemNews itemNews;
    private GetOnePaper getOnePaper;
    private RadioPlayer radioPlayer;
    private boolean isPlay = false;

    private ImageButton btnPlay;
    private SeekBar seekBar;
    private TextView tvTime;

    public static void startActivity(AppCompatActivity activity, long id, Transfers fromScreen) {
        activity.startActivity(newIntent(activity, id, fromScreen));
    }

    public static void startActivity(AppCompatActivity activity, Fragment fragment, long id, Transfers fromScreen) {
        fragment.startActivityForResult(newIntent(activity, id, fromScreen), 1);
    }

    private static Intent newIntent(AppCompatActivity activity, long id, Transfers fromScreen) {
        Intent intent = new Intent(activity, RadioActivity.class);
        intent.putExtra("id", id);
        intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_radio);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        setTitle("");

        id = getIntent().getLongExtra("id", 0L);
        mFromScreen = Transfers.getEnum(getIntent().getStringExtra(Transfers.TRANF_TYPE_FROM));

        btnPlay = (ImageButton) findViewById(R.id.btn_play_radio);
        seekBar = (SeekBar) findViewById(R.id.seek_radio);
        tvTime = (TextView) findViewById(R.id.tv_time_radio);

        btnPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isPlay) radioPlayer.getPlayerState().onPause();
                else radioPlayer.getPlayerState().onPlay();
                isPlay = !isPlay;
                btnPlay.setImageResource(isPlay ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) radioPlayer.getPlayerState().onSeekTo(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        getOnePaper = new GetOnePaper(this, id, Transfers.Radio);
        getOnePaper.execute();
    }

    @Override
    public void finishDownloadPaper(int error, String textError, ItemNews itemNews) {
        findViewById(R.id.progressBar_radio).setVisibility(View.GONE);
        if (error != 0 || itemNews == null) {
            String text = error != 0 ? textError : getString(R.string.error);
            TextView tvError = (TextView) findViewById(R.id.tv_error_radio);
            tvError.setText(text);
            tvError.setVisibility(View.VISIBLE);
            Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
            return;
        }
        this.itemNews = itemNews;
        if (!Utils.see.contains(itemNews.getId())) {
            Utils.see.add(itemNews.getId());
        }
        MyAnalitics.newInstance().sendScreenOneRadio(mFromScreen, id, itemNews.getTitle());
        invalidateOptionsMenu();

        ((TextView) findViewById(R.id.tv_title_radio)).setText(itemNews.getTitle());
        ((TextView) findViewById(R.id.tv_date_radio)).setText(itemNews.getDate());
        ((TextView) findViewById(R.id.tv_descr_radio)).setText(Html.fromHtml(itemNews.getDescription()));
        tvTime.setText(itemNews.getRadioTime());
        ImageView imageView = (ImageView) findViewById(R.id.img_radio);
        // пустой адрес Picasso не принимает
        if (itemNews.getImage().isEmpty())
            Picasso.with(this).load(R.drawable.nophoto).into(imageView);
        else
            Picasso.with(this).load(itemNews.getImage()).placeholder(R.drawable.nophoto).into(imageView);
        findViewById(R.id.scroll_radio).setVisibility(View.VISIBLE);

        radioPlayer = new RadioPlayer(itemNews.getRadioFile(), Utils.getAdvertLink(), this, this);
    }

    @Override
    public void onMediaChanged(long current, long max, int buffer) {
        seekBar.setMax((int) max);
        seekBar.setProgress((int) current);
        seekBar.setSecondaryProgress((int) (max * buffer / 100));
        tvTime.setText(formatTime(current) + " / " + formatTime(max));
    }

    private static String formatTime(long ms) {
        return String.format("%d:%02d", ms / 60000, ms / 1000 % 60);
    }

    // пока выпуск не подготовлен к проигрыванию, крутится индикатор
    @Override
    public void onPrepared(boolean ready) {
        findViewById(R.id.pr_radio).setVisibility(ready ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.action_search).setVisible(false);
        if (itemNews != null) {
            menu.findItem(R.id.action_share).setVisible(true);
            MenuItem mFavorites = menu.findItem(R.id.action_favorites);
            mFavorites.setVisible(true);
            mFavorites.setIcon(itemNews.isFavorite ? R.drawable.ic_fav_act : R.drawable.ic_fav);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
        } else if (itemId == R.id.action_share) {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, itemNews.getTitle() + "\n" + itemNews.getUrl() + "\n\n" +
                    getString(R.string.share_text));
            MyAnalitics.newInstance().sendEventShareRadio(itemNews.getId());
            startActivity(Intent.createChooser(intent, getString(R.string.just_share)));
        } else if (itemId == R.id.action_favorites && Users.showAlertAuth(this, null)) {
            itemNews.isFavorite = !itemNews.isFavorite;
            invalidateOptionsMenu();
            new AddToFavorites(this, itemNews.isFavorite ? AddToFavorites.TypeFavoritesRequest.ADD
                    : AddToFavorites.TypeFavoritesRequest.DELETE, "" + itemNews.getId()).execute();
        }
        return super.onOptionsItemSelected(item);
    }

    // ответ на добавление / удаление из избранного: при ошибке возвращаем прежнее состояние
    @Override
    public void queryJustResultObj(int error, String message, Object data, String type) {
        if (error != 0) {
            itemNews.isFavorite = !itemNews.isFavorite;
            invalidateOptionsMenu();
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBackPressed() {
        if (itemNews != null && !itemNews.isFavorite) {
            Intent intent = new Intent();
            intent.putExtra("id", itemNews.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getOnePaper.setListenerToNull();
        if (radioPlayer != null) radioPlayer.getPlayerState().onRelease();
    }
}
