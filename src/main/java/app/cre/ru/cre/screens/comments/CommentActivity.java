package app.cre.ru.cre.screens.comments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;

/**
 * Комментарии к одному материалу. Запускается с кодом 1 и при выходе возвращает результат 1
 * с числом комментариев в extra "countComment".
 */
public class CommentActivity extends BaseAdsActivity {

    private static final String TAG_COMMENTS_FRAGMENT = CommentsFragment.class.getSimpleName();

    private CommentsFragment commentsFragment;
    private Transfers mFromScreen, mNewsType;
    private long id;

    public static void startActivity(AppCompatActivity activity, Transfers fromScreen, Transfers newsType, long id,
                                     String title, String text) {
        activity.startActivityForResult(newIntent(activity, fromScreen, newsType, id, title, text), 1);
    }

    public static void startActivity(AppCompatActivity activity, Fragment fragment, Transfers fromScreen, Transfers newsType,
                                     long id, String title, String text) {
        fragment.startActivityForResult(newIntent(activity, fromScreen, newsType, id, title, text), 1);
    }

    private static Intent newIntent(AppCompatActivity activity, Transfers fromScreen, Transfers newsType, long id,
                                    String title, String text) {
        Intent intent = new Intent(activity, CommentActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("title", title);
        intent.putExtra("text", text);
        intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, newsType.getStringValue());
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        id = intent.getLongExtra("id", 0L);
        mFromScreen = Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_FROM));
        mNewsType = Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_ELEMENT));

        if (savedInstanceState != null) {
            commentsFragment = (CommentsFragment) getSupportFragmentManager().findFragmentByTag(TAG_COMMENTS_FRAGMENT);
        } else {
            commentsFragment = CommentsFragment.newInstance(id, intent.getStringExtra("title"),
                    intent.getStringExtra("text"), mFromScreen, mNewsType);
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameMain_cm, commentsFragment, TAG_COMMENTS_FRAGMENT).commit();
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        // первый элемент списка - заголовок с темой, не комментарий
        if (commentsFragment.adapter != null)
            data.putExtra("countComment", commentsFragment.adapter.getItemCount() - 1);
        setResult(1, data);
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyAnalitics.newInstance().sendScreenComments(mFromScreen, mNewsType, id);
    }
}
