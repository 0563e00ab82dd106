package app.cre.ru.cre.screens;

import android.support.v7.app.AppCompatActivity;

/**
 * Общий предок экранов приложения.
 */
public class BaseActivity extends AppCompatActivity {
}
