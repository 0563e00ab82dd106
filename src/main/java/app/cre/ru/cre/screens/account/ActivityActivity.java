/*
 * Lets the user pick account activities from a list: it hosts ActivityListFragment, which
 * pre-checks the ids passed in the "ids" extra. On Save it takes the fragment's full item list,
 * with its checked flags, and returns it with RESULT_OK; Up and Back simply leave without a
 * result.
 */
package app.cre.ru.cre.screens.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.items.ItemAccountData;
import app.cre.ru.cre.items.ItemActivityList;
import app.cre.ru.cre.screens.BaseAdsActivity;

import java.util.ArrayList;

public class ActivityActivity extends BaseAdsActivity {

    public ArrayList<ItemActivityList> arrayList;
    public ArrayList<String> arrayListIDs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity);
        showAds = false;

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // The ids go to the fragment, which marks the matching list items as checked; this list
        // must not be null, because the fragment iterates it.
        arrayListIDs = getIntent().getStringArrayListExtra("ids");

        getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm,
                ActivityListFragment.newInstance(arrayListIDs)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.user_activity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        } else if (id == R.id.action_save) {
            // Reads from the fragment currently in frameMain_cm, which onCreate placed there.
            ActivityListFragment f = (ActivityListFragment) getSupportFragmentManager().
                    findFragmentById(R.id.frameMain_cm);
            // This is the whole list, checked and unchecked, so the caller has to filter by the
            // checked flag.
            arrayList = f.getArrayList();

            Intent mIntent = new Intent();
            // The key is ItemAccountData's canonical class name, so the receiver must read the
            // extra with that same key.
            mIntent.putParcelableArrayListExtra(ItemAccountData.class.getCanonicalName(), arrayList);

            setResult(RESULT_OK, mIntent);
            finish();
        }
        // Still runs after finish or onBackPressed, letting the base class see the item as well.
        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
