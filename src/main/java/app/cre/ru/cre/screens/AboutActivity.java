/*
 * Shows a server text page. onCreate sets the screen title from the intent in a custom typeface,
 * then starts a GetTextPages request for the page id, passing this activity as its listener, and
 * queryJustResultObj handles the outcome. On error the progress view is hidden and the message
 * shown; on success an optional image is loaded, the HTML text is rendered with clickable links
 * and the scroll view is revealed. onResume sends one of two analytics screen events depending on
 * the page id.
 */
package app.cre.ru.cre.screens;

import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.GetTextPages;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.items.ItemTextPages;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.fontutils.TypefaceSpan;

import com.squareup.picasso.Picasso;

/**
 * Текстовая страница сервера (alias в extra "id") под заголовком из extra "title".
 */
public class AboutActivity extends BaseActivity implements RequestListenerJustObject {

    private String pageId;
    private GetTextPages getTextPages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // SpannableString throws on a null source, so the intent must carry a "title" extra.
        SpannableString s = new SpannableString(getIntent().getStringExtra("title"));
        // The span runs from 0 to the full length, so the whole title uses the custom typeface.
        s.setSpan(new TypefaceSpan(this, "SF-UI-Display-Regular.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        setTitle(s);

        pageId = getIntent().getStringExtra("id");
        getTextPages = new GetTextPages(this, pageId);
        getTextPages.execute();
    }

    @Override
    public void queryJustResultObj(int error, String message, Object obj, String tag) {
        // Hidden before branching so that neither the error nor the success path leaves the
        // progress view visible.
        findViewById(R.id.pr_about).setVisibility(View.GONE);
        // Any non-zero code counts as failure; only the error text is shown and the scroll view is
        // not revealed.
        if (error != 0) {
            TextView tvError = (TextView) findViewById(R.id.tv_error_about);
            tvError.setText(message);
            tvError.setVisibility(View.VISIBLE);
            return;
        }
        ItemTextPages page = (ItemTextPages) obj;
        // Testing null and empty first keeps the image view hidden when there is no image and
        // keeps an empty path away from Picasso, which rejects it.
        if (page.image != null && !page.image.isEmpty()) {
            ImageView imageView = (ImageView) findViewById(R.id.img_about);
            imageView.setVisibility(View.VISIBLE);
            Picasso.with(this).load(page.image).placeholder(R.drawable.nophoto).into(imageView);
        }
        TextView tvText = (TextView) findViewById(R.id.tx_about);
        // A null text leaves the view's text as laid out; the movement method is still set.
        if (page.text != null) tvText.setText(Html.fromHtml(page.text));
        // Without LinkMovementMethod the links produced by Html.fromHtml would show but not
        // respond to taps.
        tvText.setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.scroll_about).setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow acts as the back button, then the call still falls through to
        // super and returns its result.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Calling equals on the constant means a null pageId simply matches neither event instead
        // of throwing.
        if ("about".equals(pageId)) MyAnalitics.newInstance().sendScreenAbout();
        else if ("advert_opps".equals(pageId)) MyAnalitics.newInstance().sendScreenAdvOp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getTextPages.setListenerToNull();
    }
}
