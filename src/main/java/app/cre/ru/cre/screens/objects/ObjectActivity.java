package app.cre.ru.cre.screens.objects;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.utilities.Transfers;

/**
 * Страница одного объекта (ObjectFragment).
 */
public class ObjectActivity extends BaseAdsActivity {

    private static final String TAG_OBJECT_FRAGMENT = ObjectFragment.class.getSimpleName();

    private ObjectFragment objectFragment;

    public static void startActivity(BaseAdsActivity activity, Transfers section, long id, String type) {
        Intent intent = new Intent(activity, ObjectActivity.class);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, section.getStringValue());
        intent.putExtra("id", id);
        intent.putExtra("type", type);
        activity.startActivity(intent);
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
            objectFragment = (ObjectFragment) getSupportFragmentManager().findFragmentByTag(TAG_OBJECT_FRAGMENT);
        } else {
            Intent intent = getIntent();
            objectFragment = ObjectFragment.newInstance(Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_ELEMENT)),
                    intent.getLongExtra("id", 0L), intent.getStringExtra("type"));
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, objectFragment, TAG_OBJECT_FRAGMENT).commit();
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
        objectFragment.onActivityResult(requestCode, resultCode, data);
    }
}
