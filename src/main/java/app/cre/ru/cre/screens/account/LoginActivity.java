package app.cre.ru.cre.screens.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import app.cre.ru.cre.R;
import app.cre.ru.cre.screens.BaseActivity;
import app.cre.ru.cre.utilities.Transfers;

/**
 * Вход с экранов материала и стартового экрана. После входа возвращает 890.
 */
public class LoginActivity extends BaseActivity {

    private static final String TAG_LOGIN_FRAGMENT = LoginFragment.class.getSimpleName();

    private LoginFragment loginFragment;

    /**
     * fromScreen может быть null (Users.showAlertAuth) - тогда после входа, как с экрана материала,
     * возвращаем 890 спросившему экрану.
     */
    public static void startActivity(Activity activity, Transfers fromScreen) {
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(Transfers.TRANF_TYPE_FROM, (fromScreen != null ? fromScreen : Transfers.AboutOneNews).getStringValue());
        activity.startActivityForResult(intent, 890);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_to_fragment);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (savedInstanceState != null) {
            loginFragment = (LoginFragment) getSupportFragmentManager().findFragmentByTag(TAG_LOGIN_FRAGMENT);
        } else {
            Transfers fromScreen = Transfers.getEnum(getIntent().getStringExtra(Transfers.TRANF_TYPE_FROM));
            loginFragment = LoginFragment.newInstance(fromScreen);
            getSupportFragmentManager().beginTransaction().replace(R.id.frameMain_cm, loginFragment, TAG_LOGIN_FRAGMENT).commit();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // все результаты (VK, Facebook, подписка) обрабатывает фрагмент, как в MainActivity
        if (loginFragment != null) loginFragment.onActivityResult(requestCode, resultCode, data);
        // новый пользователь заполнил профиль (EditAccountActivity вернула 890) - вход выполнен
        if (resultCode == 890) {
            setResult(890);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
