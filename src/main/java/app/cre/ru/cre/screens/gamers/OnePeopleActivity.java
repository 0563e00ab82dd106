package app.cre.ru.cre.screens.gamers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.Transfers;

/**
 * Карточка одного человека или компании (OnePeopleFragment). type - "people", "company" и их
 * варианты "_comments", "m_" (из push).
 */
public class OnePeopleActivity extends BaseAdsActivity {

    private static final String TAG_ONE_PEOPLE_FRAGMENT = OnePeopleFragment.class.getSimpleName();

    private OnePeopleFragment onePeopleFragment;

    public static void startActivity(Context context, Transfers section, long id, String type) {
        Intent intent = new Intent(context, OnePeopleActivity.class);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_card);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // заголовок выводит фрагмент в свой TextView тулбара
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        if (savedInstanceState != null) {
            onePeopleFragment = (OnePeopleFragment) getSupportFragmentManager().findFragmentByTag(TAG_ONE_PEOPLE_FRAGMENT);
        } else {
            Intent intent = getIntent();
            // CompanyFragment открывает карточку без раздела - тогда Default
            onePeopleFragment = OnePeopleFragment.newInstance(Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_ELEMENT)),
                    intent.getLongExtra("id", 0L), intent.getStringExtra("type"));
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, onePeopleFragment, TAG_ONE_PEOPLE_FRAGMENT).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onePeopleFragment.onActivityResult(requestCode, resultCode, data);
    }
}
