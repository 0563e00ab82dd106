/*
 * Shows one material fetched by id and handles what the reader can do with it: share, favorite,
 * open comments, open the rubric, open the image slider, or follow a related item. The static
 * starters pack the id, element type and optional source screen into the intent. onCreate reads
 * them, binds the views and calls startDownload, which runs GetOnePaper and shows only the
 * progress view. The result comes back through finishDownloadPaper: on success it stores itemNews,
 * fills the screen and redraws the menu; on error 2 it asks GetTextPages for a subscription text,
 * and that reply, like favorites replies, arrives in queryJustResultObj.
 */
package app.cre.ru.cre.screens.papers;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.adapters.AdapterSeeAlso;
import app.cre.ru.cre.internet.AddToFavorites;
import app.cre.ru.cre.internet.GetTextPages;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.papers.GetOnePaper;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.items.ItemTextPages;
import app.cre.ru.cre.listeners.DownloadPaperListener;
import app.cre.ru.cre.screens.BaseAdsActivity;
import app.cre.ru.cre.screens.MainActivity;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.comments.CommentActivity;
import app.cre.ru.cre.screens.media.SliderImageActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.GlideImageGetter;
import app.cre.ru.cre.utilities.GridSpacingItemDecoration;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.ads.AdViews;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.analytics.ScreenKey;
import app.cre.ru.cre.utilities.customviews.ProgressImage;
import app.cre.ru.cre.utilities.customviews.fontviews.CustomFontTextView;

import com.squareup.picasso.Picasso;

/**
 * Acts as the listener for three callbacks: the paper download, clicks in the related-items grid,
 * and generic request results (text pages and favorites).
 */
public class PaperActivity extends BaseAdsActivity implements DownloadPaperListener,
        AdapterSeeAlso.OnItemClickListener, RequestListenerJustObject {

    private CustomFontTextView tvName, tvAuthor, tvRubric, tvDate, tvDescription, tvAnnouncement;
    private ImageView imageView;
    private ProgressImage progressBar;
    private TextView tvError;
    private NestedScrollView scrollView;
    /**
     * Null until a download succeeds; the menu, the back result and the comment-count update all
     * read it once it is set.
     */
    private ItemNews itemNews;
    /**
     * Overwritten in onCreate by whatever Transfers.getEnum returns for the source extra, which
     * may be absent.
     */
    private Transfers mFromScreen = Transfers.Default;
    /**
     * Stays null when the element-type extra is missing or empty; it is passed as is to the
     * request and to analytics.
     */
    private Transfers mScreenType;
    private long id;
    /**
     * Kept so onDestroy can detach this activity from a request that is still running.
     */
    private GetOnePaper getPaperScreen;
    private LinearLayout ltRubric;
    private AdapterSeeAlso adapterSeeAlso;
    private RecyclerView rvSeeAlso;
    /**
     * Panel shown instead of the content when the material is behind the subscription limit.
     */
    private LinearLayout limitView;

    /**
     * Launches without expecting a result; fromScreen may be null and is then left out, but
     * screenType must be non-null because getStringValue is called on it.
     */
    public static void startActivity(AppCompatActivity activity, long id, Transfers fromScreen, Transfers screenType) {
        Intent intent = new Intent(activity, PaperActivity.class);
        intent.putExtra("id", id);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, screenType.getStringValue());
        if (fromScreen != null) {
            intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        }
        activity.startActivity(intent);
    }

    /**
     * Same extras, but started through the fragment with request code 1, so the fragment receives
     * the id that onBackPressed returns.
     */
    public static void startActivity(AppCompatActivity activity, Fragment fragment, long id, Transfers fromScreen, Transfers screenType) {
        Intent intent = new Intent(activity, PaperActivity.class);
        intent.putExtra("id", id);
        intent.putExtra(Transfers.TRANF_TYPE_ELEMENT, screenType.getStringValue());
        if (fromScreen != null) {
            intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        }
        fragment.startActivityForResult(intent, 1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paper);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);//вернем себе кнопку назад
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent = getIntent();
        // Falls back to 0 when no id extra was sent.
        id = intent.getLongExtra("id", 0L);
        mFromScreen = Transfers.getEnum(intent.getStringExtra(Transfers.TRANF_TYPE_FROM));
        String sectionType = intent.getStringExtra(Transfers.TRANF_TYPE_ELEMENT);

        // The type is parsed only when a non-empty string was sent.
        if (!(sectionType == null || sectionType.isEmpty()))
            mScreenType = Transfers.getEnum(sectionType);

        setTitle("");

        progressBar = (ProgressImage) findViewById(R.id.progressBar_act_paper);
        scrollView = (NestedScrollView) findViewById(R.id.scrollView_act_news);
        tvError = (TextView) findViewById(R.id.tv_error_act_paper);
        limitView = (LinearLayout) findViewById(R.id.lay_limit);
        tvName = (CustomFontTextView) findViewById(R.id.tvTitle_act_paper);
        tvName.setChangeSizeTrue(this);
        tvDate = (CustomFontTextView) findViewById(R.id.tvDate_act_paper);
        tvDate.setChangeSizeTrue(this);
        imageView = (ImageView) findViewById(R.id.myImageView_item_news);
        tvAuthor = (CustomFontTextView) findViewById(R.id.tvAuthor_act_paper);
        tvAuthor.setChangeSizeTrue(this);
        tvRubric = (CustomFontTextView) findViewById(R.id.tvRubric_act_paper);
        tvRubric.setChangeSizeTrue(this);
        tvDescription = (CustomFontTextView) findViewById(R.id.tvDescr_act_paper);
        tvDescription.setChangeSizeTrue(this);
        tvAnnouncement = findViewById(R.id.tvAnnouncement_act_paper);
        tvAnnouncement.setChangeSizeTrue(this);
        rvSeeAlso = (RecyclerView) findViewById(R.id.rv_seeAlso_act_paper);
        // Column count comes from a resource integer, so it can differ by screen size; the spacing
        // decoration below uses the same count so the gaps match the grid.
        rvSeeAlso.setLayoutManager(new GridLayoutManager(this, getSpanCountByScreen()));
        rvSeeAlso.addItemDecoration(new GridSpacingItemDecoration(getSpanCountByScreen(), getResources().getDimensionPixelOffset(R.dimen.margin_normal), true));
        ltRubric = (LinearLayout) findViewById(R.id.lt_rubric_act_paper);
        ltRubric.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the rubric list with the item type, the rubric text as shown and a filter
                // built from the rubric id.
                RubricActivity.startActivity(PaperActivity.this, itemNews.getType(), tvRubric.getText().toString(), "rubric_id=" + itemNews.getRubricId(), "-1");
            }
        });

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The slider opens only when the item has a non-empty image address.
                if (!itemNews.getImage().equals(""))
                    SliderImageActivity.startActivity(PaperActivity.this, itemNews.getImage(), itemNews.getType(), id, "-1");
            }
        });

        // Called last because startDownload switches the visibility of views bound above.
        startDownload();
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // All four action items start hidden; onPrepareOptionsMenu reveals share, favorites and
        // comment once itemNews is loaded, while search stays hidden.
        getMenuInflater().inflate(R.menu.main, menu);
        MenuItem mSearch = menu.findItem(R.id.action_search);
        mSearch.setVisible(false);
        MenuItem mShare = menu.findItem(R.id.action_share);
        mShare.setVisible(false);
        MenuItem mFavorites = menu.findItem(R.id.action_favorites);
        mFavorites.setVisible(false);
        final MenuItem mComment = menu.findItem(R.id.action_comment);
        mComment.setVisible(false);
        // The comment item uses a custom action view, so its taps are forwarded by hand to the
        // normal menu handler.
        mComment.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onOptionsItemSelected(mComment);
            }
        });

        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        if (itemNews != null) {
            MenuItem mShare = menu.findItem(R.id.action_share);
            mShare.setVisible(true);

            MenuItem mFavorites = menu.findItem(R.id.action_favorites);
            mFavorites.setVisible(true);

            MenuItem mComment = menu.findItem(R.id.action_comment);
            mComment.setVisible(true);
            // Badge example: 5 comments with 2 new shows "5" and makes the "2" container visible;
            // with 0 new that container is gone, and with 0 comments the count view is hidden too.
            if (itemNews.getCountComment() != 0) {
                View actionView = mComment.getActionView();
                TextView countComment = actionView.findViewById(R.id.tvCountComment1);
                countComment.setText("" + itemNews.getCountComment());
                countComment.setVisibility(View.VISIBLE);
                TextView tx_count = actionView.findViewById(R.id.tx_count);
                if (itemNews.getNewCountComment() == 0)
                    ((View) tx_count.getParent()).setVisibility(View.GONE);
                else {
                    tx_count.setText(itemNews.getNewCountComment() + "");
                    ((View) tx_count.getParent()).setVisibility(View.VISIBLE);
                }

            } else {
                View actionView = mComment.getActionView();
                TextView countComment = actionView.findViewById(R.id.tvCountComment1);
                countComment.setVisibility(View.GONE);
            }

            // The icon follows the local flag, which the favorites action flips before the server
            // answers.
            if (itemNews.isFavorite) {
                mFavorites.setIcon(getResources().getDrawable(R.drawable.ic_fav_act));

            } else {
                mFavorites.setIcon(getResources().getDrawable(R.drawable.ic_fav));
            }

        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // This local id shadows the field holding the material id.
        int id = item.getItemId();
        if (id == android.R.id.home) {//кнопка назад
            onBackPressed();
        } else if (id == R.id.action_share) {


            Intent intent = new Intent(android.content.Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(android.content.Intent.EXTRA_TEXT, itemNews.getTitle() + "\n" + itemNews.getUrl() + "\n\n" +
                    getString(R.string.share_text));
            // Analytics picks the journal or news share event from the screen key for the item
            // type.
            if (ScreenKey.getKeyByTypeName(itemNews.getType().getStringValue()).equals("Journal"))
                MyAnalitics.newInstance().sendEventShareJournal(mScreenType, itemNews.getId());
            else
                MyAnalitics.newInstance().sendEventShareNews(mScreenType, itemNews.getId());
            startActivity(Intent.createChooser(intent, getString(R.string.just_share)));

        } else if (id == R.id.action_favorites) {
            // When showAlertAuth returns false nothing is toggled and the call falls through to
            // super.
            if (!Users.showAlertAuth(this, null))
                return super.onOptionsItemSelected(item);
            // Optimistic toggle: flip the flag, redraw the icon, then send the request; a failed
            // reply flips it back in queryJustResultObj.
            if (itemNews.isFavorite) {
                itemNews.isFavorite = false;
                invalidateOptionsMenu();
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.DELETE, "" + itemNews.getId()).execute();
            } else {
                itemNews.isFavorite = true;
                invalidateOptionsMenu();
                new AddToFavorites(this, AddToFavorites.TypeFavoritesRequest.ADD, "" + itemNews.getId()).execute();
            }


        } else if (id == R.id.action_comment) {
            if (!Users.showAlertAuth(this, null))
                return super.onOptionsItemSelected(item);
            itemNews.setNewCountComment(0);//прочел комментарии
            CommentActivity.startActivity(this, mFromScreen, itemNews.getType(), itemNews.getId(), itemNews.getTitle(),
                    itemNews.getAnnouncement());
            // Redraws the menu so the new-comments badge disappears after the count was reset to
            // 0.
            invalidateOptionsMenu();
        }

        return super.onOptionsItemSelected(item);
    }

    private void startDownload() {
        // The request starts first; then the content, error and limit views are hidden and only
        // the progress view is shown until a callback arrives.
        getPaperScreen = new GetOnePaper(this, id, mScreenType);
        getPaperScreen.execute();
        scrollView.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        limitView.setVisibility(View.GONE);
    }

    /**
     * Leaves the content hidden and shows the error label together with a short toast.
     */
    public void showError(String text_error) {
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), text_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void finishDownloadPaper(int error, String textError, ItemNews itemNews) {
        // error 2: the material is behind the subscription limit
        if (error == 2)
            startLoadLimit();
        else {
            progressBar.setVisibility(View.GONE);
            if (error != 0) {
                showError(textError);
            } else {
                // Utils.see records the ids of viewed materials, each added once.
                if (!Utils.see.contains(itemNews.getId())) {
                    Utils.see.add(itemNews.getId());
                }
                setupAds();
                scrollView.setVisibility(View.VISIBLE);
                // Set before invalidateOptionsMenu and fillScreen, since both read this field.
                this.itemNews = itemNews;
                MyAnalitics.newInstance().sendScreenOneNews(mFromScreen, mScreenType, id, itemNews.getTitle(),
                        itemNews.getJournalNumber());
                invalidateOptionsMenu();
                fillScreen();
                getOnDownloadListener().onDownload();

                // Clears the inherited showAds flag once the ad for this material has been placed.
                showAds = false;

            }
        }

    }

    private void fillScreen() {

        if (itemNews != null) {
            tvName.setText("                   " + itemNews.getTitle());
            // Without a journal number the plain date is shown; with one, for example number 12,
            // the text becomes "#12 " followed by the month and year.
            if (itemNews.getJournalNumber() == null || itemNews.getJournalNumber().isEmpty())
                tvDate.setText(itemNews.getDate());
            else
                tvDate.setText("#" + itemNews.getJournalNumber() + " "+itemNews.getMounth() + " " + itemNews.getYear());
            if (!TextUtils.isEmpty(itemNews.getAuthor())) {
                tvAuthor.setText(String.valueOf(itemNews.getAuthor()));
            } else {
                tvAuthor.setVisibility(View.GONE);
            }
            tvAuthor.setText(String.valueOf(itemNews.getAuthor()));
            // An empty rubric hides its row as INVISIBLE, so the row keeps its space in the
            // layout.
            if (!itemNews.getRubric().equals("")) {
                tvRubric.setText(String.valueOf(itemNews.getRubric()));
            } else {
                ltRubric.setVisibility(View.INVISIBLE);
            }

            // Picasso's load throws IllegalArgumentException for an empty path; the catch then
            // shows the placeholder drawable fitted and center-cropped.
            try {
                Picasso.with(this)
                        .load(itemNews.getImage())
                        .placeholder(R.drawable.nophoto)
                        .into(imageView);
            } catch (IllegalArgumentException e) {
                Picasso.with(this).load(R.drawable.nophoto).fit().centerCrop().into(imageView);
            }
            if (itemNews.getAnnouncement() != null && !itemNews.getAnnouncement().isEmpty()) {
                // The announcement HTML is turned into plain text and trimmed, so the markup and
                // the spacing around it are dropped.
                Spanned spAnnoun = Html.fromHtml(itemNews.getAnnouncement());
                tvAnnouncement.setText(new String(spAnnoun.toString()).trim());
            } else {
                tvAnnouncement.setVisibility(View.GONE);
            }
            // The description is rendered as HTML with its images loaded by GlideImageGetter, and
            // LinkMovementMethod makes the links in it clickable.
            tvDescription.setHtml(itemNews.getDescription(), new GlideImageGetter(tvDescription, "http://media.example", true));
            tvDescription.setMovementMethod(LinkMovementMethod.getInstance());
            scrollView.setVisibility(View.VISIBLE);

            // The whole see-also container, the parent of the grid, is hidden when the related
            // list is null or empty.
            if (itemNews.getArrayListOthers() == null || itemNews.getArrayListOthers().size() == 0) {
                ((View) rvSeeAlso.getParent()).setVisibility(View.GONE);
            } else {
                adapterSeeAlso = new AdapterSeeAlso(this, itemNews.getArrayListOthers());
                adapterSeeAlso.setOnItemClickListener(this);
                rvSeeAlso.setAdapter(adapterSeeAlso);
                ((View) rvSeeAlso.getParent()).setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(this, getString(R.string.error), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the request's listener so a late result is not delivered to this destroyed
        // activity.
        if (getPaperScreen != null)
            getPaperScreen.setListenerToNull();
    }

    @Override
    public void onBackPressed() {
        // A loaded item that is not a favorite returns RESULT_OK with its id and finishes;
        // otherwise the normal back path runs and no result is set here.
        if (itemNews != null && !itemNews.isFavorite) {
            Intent intent = new Intent();
            intent.putExtra("id", itemNews.getId());
            setResult(RESULT_OK, intent);
            finish();
        } else
            super.onBackPressed();
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the same related list that was handed to the adapter in fillScreen.
        ItemNews item = itemNews.getArrayListOthers().get(position);
        MainActivity.openScreenOneMaterial(this, null, Transfers.Default, item.getType(), item.getId(), item.getTitle(), item.getUrl());
    }

    private void startLoadLimit() {
        // The text page key depends on login state: the buy text for signed-in users, the
        // registration text otherwise.
        if (Users.checkUserAuth())
            new GetTextPages(this, "subscribe-buy").execute();
        else
            new GetTextPages(this, "subscribe-reg").execute();
    }

    @Override
    public void queryJustResultObj(int error, String message, Object data, String type) {
        // Receives both the text-page reply and favorites replies and tells them apart by the type
        // string.
        progressBar.setVisibility(View.GONE);
        // Favorites errors skip showError; they are handled below by reverting the toggle.
        if (error != 0 && !type.equals("ADD_FAVORITES")) {
            showError(message);
        } else {
            if (type.equals("GET_PAGES ")) {
                ItemTextPages itemTextPages = (ItemTextPages) data;
                ((TextView) limitView.findViewById(R.id.tx_info)).setText(Html.fromHtml(itemTextPages.text));

                // Signed-in users get the subscribe button; others get the register button, and
                // the unused one is hidden.
                if (Users.checkUserAuth()) {
                    limitView.findViewById(R.id.btn_reg).setVisibility(View.GONE);
                    Button btn = limitView.findViewById(R.id.btn_sub);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SubscribeActivity.startActivity(PaperActivity.this, Transfers.AboutOneNews, true);
                        }
                    });
                } else {
                    limitView.findViewById(R.id.btn_sub).setVisibility(View.GONE);
                    Button btn = limitView.findViewById(R.id.btn_reg);
                    btn.setVisibility(View.VISIBLE);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            LoginActivity.startActivity(PaperActivity.this, Transfers.AboutOneNews);
                        }
                    });
                }
                limitView.setVisibility(View.VISIBLE);
            }
            if (type.equals("ADD_FAVORITES")) {
                if (error != 0) {// обратно изменим
                    // Here data is the item id as a string; the flag is reverted only if it
                    // matches the material on screen, while the menu is redrawn and the toast
                    // shown either way.
                    if (itemNews.getId() == Long.parseLong((String) data))
                        itemNews.isFavorite = !itemNews.isFavorite;
                    invalidateOptionsMenu();
                    Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Branches on resultCode, not requestCode: code 1 carries an updated comment count, where
        // -1 means the extra was absent.
        switch (resultCode) {
            case 1:
                if (data != null) {//вернулись из комментариев
                    int count_comment = data.getIntExtra("countComment", -1);
                    if (count_comment > -1) {
                        itemNews.setCountComment(count_comment);
                        invalidateOptionsMenu();
                    }
                }
                break;
            case 890:
                // Result code 890 loads the material again from the start.
                startDownload();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * An existing ad is replaced only when a new ad view is available; a null view leaves the
     * container as it was.
     */
    private void setupAds() {
        LinearLayout linearLayout = findViewById(R.id.ads_container);
        View view = AdViews.getInstance().getMaterialAd(this);
        if (view != null) {
            if (linearLayout.getChildCount() != 0)
                linearLayout.removeAllViews();
            linearLayout.addView(view);
        }
    }

    /**
     * Read from resources so the grid and its spacing decoration use the same column count.
     */
    private int getSpanCountByScreen() {
        return getResources().getInteger(R.integer.see_also_span_count);
    }
}
