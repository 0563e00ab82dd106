package app.cre.ru.cre.screens.search;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

/**
 * Результаты поиска по строке из extra "searchString". Поиск в тулбаре остаётся открытым:
 * SearchFragment сам настраивает его и перезагружается по новому запросу.
 */
public class SearchActivity extends BaseAdsActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SpannableString s = new SpannableString(getString(R.string.action_search));
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        // после пересоздания фрагмент восстанавливает менеджер фрагментов
        if (savedInstanceState == null) {
            SearchFragment searchFragment = SearchFragment.newInstance(getString(R.string.action_search),
                    getIntent().getStringExtra("searchString"));
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.frameMain_cm, searchFragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // пункт поиска с SearchView; остальные пункты меню скрыты в разметке
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (android.R.id.home == id) {
            onBackPressed();
        }
        if (R.id.action_search == id) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
