/*
 * Plays one video item. It loads the item's details, takes the YouTube video id from the item's
 * url, and shows the player with a comment counter, or else a limit panel with a login or
 * subscribe button. startDownload runs GetOnePaper for itemId. finishDownloadPaper then either
 * fetches the limit text through GetTextPages when the result is 2, shows an error, or fills
 * itemNews and starts playback. Player setup is asynchronous, so startPlayVideo and
 * onInitializationSuccess share player and isPlay, and whichever runs second loads videoId unless
 * the player was restored. Returning with result code 1 updates the comment count, and returning
 * with 890 reloads the item.
 */
package app.cre.ru.cre.screens.media;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.cre.ru.cre.R;
import app.cre.ru.cre.internet.GetTextPages;
import app.cre.ru.cre.internet.just.RequestListenerJustObject;
import app.cre.ru.cre.internet.papers.GetOnePaper;
import app.cre.ru.cre.items.ItemNews;
import app.cre.ru.cre.items.ItemTextPages;
import app.cre.ru.cre.listeners.DownloadPaperListener;
import app.cre.ru.cre.screens.account.LoginActivity;
import app.cre.ru.cre.screens.comments.CommentActivity;
import app.cre.ru.cre.screens.subscribe.SubscribeActivity;
import app.cre.ru.cre.utilities.Transfers;
import app.cre.ru.cre.utilities.Users;
import app.cre.ru.cre.utilities.Utils;
import app.cre.ru.cre.utilities.analytics.MyAnalitics;
import app.cre.ru.cre.utilities.customviews.ProgressImage;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;

public class VideoPlayerActivity extends AppCompatActivity implements YouTubePlayer.OnInitializedListener,
        DownloadPaperListener, RequestListenerJustObject {
    private ProgressImage progressBar;
    private TextView tvError;
    private LinearLayout limitView;
    private YouTubePlayerSupportFragment playerFragment;
    /**
     * Null until onInitializationSuccess; startPlayVideo checks it to choose between loading now
     * and deferring.
     */
    private YouTubePlayer player;
    private FrameLayout youtubeFragment;
    /**
     * Starts as the intent extra named videoId and is replaced by the item's url after a
     * successful load. The share button uses whichever value it holds at the time.
     */
    private String videoUrl;
    /**
     * The part of videoUrl after its last '='.
     */
    private String videoId;
    private String name;
    /**
     * Stays 0 when the intent carries no itemId extra.
     */
    private long itemId = 0;
    private GetOnePaper getPaperScreen;
    /**
     * Set when playback was asked for before the player existed.
     */
    private boolean isPlay = false;
    /**
     * Null until a successful load. The comment counter and its click handler read it.
     */
    private ItemNews itemNews = null;
    private Transfers mFromScreen = Transfers.Default;

    public static void startActivity(Activity activity, Transfers fromScreen, String url, long id, String title) {
        Intent intent = new Intent(activity, VideoPlayerActivity.class);
        // The url argument travels under the extra named videoId, which onCreate reads back into
        // videoUrl.
        intent.putExtra("videoId", url).putExtra("itemId", id).putExtra("name", title);
        intent.putExtra(Transfers.TRANF_TYPE_FROM, fromScreen.getStringValue());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        progressBar = (ProgressImage) findViewById(R.id.progressBar_act_paper);
        tvError = (TextView) findViewById(R.id.tv_error_act_paper);
        limitView = (LinearLayout) findViewById(R.id.lay_limit);
        youtubeFragment = (FrameLayout) findViewById(R.id.youtube_fragment);
        Intent intent = getIntent();
        itemId = intent.getLongExtra("itemId", 0);
        videoUrl = intent.getStringExtra("videoId");
        name = intent.getStringExtra("name");
        // The source screen is only passed on to analytics and the comments screen.
        mFromScreen = Transfers.getEnum(getIntent().getStringExtra(Transfers.TRANF_TYPE_FROM));
        findViewById(R.id.ic_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.ic_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, name + "\n" + videoUrl + "\n\n"
                        + VideoPlayerActivity.this.getString(R.string.share_text));
                MyAnalitics.newInstance().sendEventShareVideo(itemId);
                VideoPlayerActivity.this.startActivity(Intent.createChooser(share, VideoPlayerActivity.this.getString(R.string.just_share)));
            }
        });
        startDownload();
    }

    private void startDownload() {
        // The answer arrives in finishDownloadPaper. Until then only the progress image and the
        // share icon are visible, which also clears a limit panel or player left from an earlier
        // load.
        getPaperScreen = new GetOnePaper(this, itemId, Transfers.Default);
        getPaperScreen.execute();
        youtubeFragment.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        limitView.setVisibility(View.GONE);
        findViewById(R.id.ic_share).setVisibility(View.VISIBLE);
    }

    /**
     * If the player is not ready yet, the request is kept in isPlay for onInitializationSuccess to
     * act on.
     */
    public void startPlayVideo() {
        limitView.setVisibility(View.GONE);
        findViewById(R.id.ic_share).setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.GONE);
        youtubeFragment.setVisibility(View.VISIBLE);
        if (player != null) {
            player.loadVideo(videoId);
        } else isPlay = true;
    }

    @Override
    public void finishDownloadPaper(int result, String text_error, ItemNews item) {
        // Result 2 means the item is behind a limit, so the limit page text is fetched instead.
        // Any other non-zero result is an error, and 0 is success.
        if (result == 2) startLoadLimit();
        else {
            progressBar.setVisibility(View.GONE);
            if (result != 0) {
                showError(text_error);
            } else {
                // Records the id in the shared Utils.see list once, with no duplicates.
                if (!Utils.see.contains(itemId))
                    Utils.see.add(itemId);
                itemNews = item;
                name = item.getTitle();
                videoUrl = item.getUrl();
                if (videoUrl != null && !videoUrl.isEmpty()) {
                    // The id is whatever follows the last '=', so a url ending in ?v=abc123 gives
                    // abc123. A url with no '=' gives -1 here, and the whole url is used.
                    int lastEquals = videoUrl.lastIndexOf("=");
                    videoId = videoUrl.substring(lastEquals + 1);
                    initYouTube(videoId);
                }
                startPlayVideo();
                // Depends on itemNews, which is set a few lines above.
                setViewComment();
                setOnClickViewComments();
                MyAnalitics.newInstance().sendScreenOneVideo(mFromScreen, name, itemId);
            }
        }
    }

    private void setViewComment() {
        // Any exception, such as a null itemNews, is caught and ignored, so the counters keep
        // their previous state.
        try {
            TextView tvCountComment = (TextView) findViewById(R.id.tvCountComment1);
            // With zero comments the counter is hidden. Otherwise the total is shown, and the
            // badge's parent is visible only when the new count is non-zero. For example, 5 total
            // and 0 new shows 5 with no badge.
            if (itemNews.getCountComment() != 0) {
                tvCountComment.setText("" + itemNews.getCountComment());
                tvCountComment.setVisibility(View.VISIBLE);
                TextView tx_count = (TextView) findViewById(R.id.tx_count);
                if (itemNews.getNewCountComment() == 0) {
                    ((View) tx_count.getParent()).setVisibility(View.GONE);
                } else {
                    tx_count.setText(itemNews.getNewCountComment() + "");
                    ((View) tx_count.getParent()).setVisibility(View.VISIBLE);
                }
            } else tvCountComment.setVisibility(View.GONE);
        } catch (Exception e) {
        }
    }

    /**
     * The listener is attached to the counter's parent view. Before the comments open, the new
     * count on itemNews is reset to 0, so the badge is hidden the next time setViewComment runs.
     */
    private void setOnClickViewComments() {
        TextView tvCountComment = (TextView) findViewById(R.id.tvCountComment1);
        View parent = (View) tvCountComment.getParent();
        parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Users.showAlertAuth(VideoPlayerActivity.this, null)) {
                    itemNews.setNewCountComment(0);
                    CommentActivity.startActivity(VideoPlayerActivity.this, mFromScreen, Transfers.VideoOne, itemNews.getId()
                            , itemNews.getTitle(), itemNews.getAnnouncement());
                }
            }
        });
    }

    public void showError(String text_error) {
        progressBar.setVisibility(View.GONE);
        tvError.setVisibility(View.VISIBLE);
        Toast.makeText(getApplicationContext(), text_error, Toast.LENGTH_SHORT).show();
    }

    /**
     * Logged-in users get the purchase page text and others get the registration page text. The
     * answer arrives in queryJustResultObj.
     */
    private void startLoadLimit() {
        if (Users.checkUserAuth())
            new GetTextPages(this, "subscribe-buy").execute();
        else
            new GetTextPages(this, "subscribe-reg").execute();
    }

    @Override
    public void queryJustResultObj(int result, String text_error, Object mObj, String typeMetod) {
        // The progress image is hidden for every outcome. On success the page text is rendered as
        // HTML, and only one button is shown: subscribe when the user is logged in, login
        // otherwise. The panel appears and the share icon is hidden.
        progressBar.setVisibility(View.GONE);
        if (result != 0)
            showError(text_error);
        else if (typeMetod.equals("GET_PAGES ")) {
            ItemTextPages itemTextPages = (ItemTextPages) mObj;
            TextView tx_info = (TextView) limitView.findViewById(R.id.tx_info);
            tx_info.setText(Html.fromHtml(itemTextPages.text));
            if (Users.checkUserAuth()) {
                limitView.findViewById(R.id.btn_reg).setVisibility(View.GONE);
                Button subscr_limit = (Button) limitView.findViewById(R.id.btn_sub);
                subscr_limit.setVisibility(View.VISIBLE);
                subscr_limit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SubscribeActivity.startActivity(VideoPlayerActivity.this, Transfers.VideoOne, true);
                    }
                });
            } else {
                limitView.findViewById(R.id.btn_sub).setVisibility(View.GONE);
                Button login_limit = (Button) limitView.findViewById(R.id.btn_reg);
                login_limit.setVisibility(View.VISIBLE);
                login_limit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LoginActivity.startActivity(VideoPlayerActivity.this, Transfers.VideoOne);
                    }
                });
            }
            limitView.setVisibility(View.VISIBLE);
            findViewById(R.id.ic_share).setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Switches on resultCode, not requestCode. Code 1 returns the updated comment count, and a
        // missing extra yields -1, which is ignored. Code 890 (login or subscription) loads the item again.
        switch (resultCode) {
            case 1:
                if (data != null) {
                    int count_comment = data.getIntExtra("countComment", -1);
                    if (count_comment > -1) {
                        itemNews.setCountComment(count_comment);
                        setViewComment();
                    }
                }
                break;
            case 890://вернулись после входа или подписки - загружаем заново
                startDownload();
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initYouTube(String video_id) {
        // An empty id skips player setup entirely.
        if (!TextUtils.isEmpty(video_id)) {
            // An existing player fragment in the container is reused. Otherwise a new one is
            // added, and executePendingTransactions applies the add before initialize is called.
            // Both paths register this activity as the listener.
            playerFragment = (YouTubePlayerSupportFragment) getSupportFragmentManager().findFragmentById(R.id.youtube_fragment);
            if (playerFragment == null) {
                playerFragment = YouTubePlayerSupportFragment.newInstance();
                getSupportFragmentManager().beginTransaction().add(R.id.youtube_fragment, playerFragment).commit();
                getSupportFragmentManager().executePendingTransactions();
                playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
            } else
                playerFragment.initialize("YOUR_YOUTUBE_API_KEY", this);
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {

        // The player is kept for later loads from startPlayVideo. Passing 0 clears all fullscreen
        // control flags.
        this.player = player;
        this.player.setFullscreenControlFlags(0);
        if (isPlay) {
        }
        player.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
            }
        });
        // если плеер восстановлен системой (wasRestored), видео заново не загружаем
        if (!wasRestored && isPlay)
            player.loadVideo(videoId);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
        //здесь нужно добавить если не удалось загрузить видео youtube, нужно попроаить установить его сервисы!!!!
    }


}
