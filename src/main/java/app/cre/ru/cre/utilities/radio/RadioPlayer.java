/*
 * Plays a media stream and a separate advert stream, both driven by a RadioTimer tick every 350
 * ms. Callers control playback through the PlayerState from getPlayerState. onPlay starts the
 * timer once the right player is prepared. Each tick reports the media position to PlayerTimer and
 * starts whichever player should be sounding. When the media position reaches MUSIC_TIMER, the
 * advert takes over and the media pauses. Both players report errors to one listener, which
 * rebuilds the player named by its tag.
 */
package app.cre.ru.cre.utilities.radio;

import android.media.AudioManager;
import android.util.Log;

import java.io.IOException;

public class RadioPlayer {

    private static final String TAG = "radio_player";
    private MediaPlayer mMediaPlayer;
    private MediaPlayer mAdvertPlayer;
    private PrepareListener mAdvertPrepareListener;
    private RadioTimer mRadioTimer;

    private PlayerTimer mPlayerTimer;
    private PreparedIndicator mPreparedIndicator;

    /**
     * Milliseconds of media before the advert; onSeekTo never moves the media past this point.
     */
    private int MUSIC_TIMER = 30000;
    private String mLink, mAdvertLink;

    private PrepareListener mMediaPrepareListener = new PrepareListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            super.onPrepared(mp);
            if (mPreparedIndicator != null) {
                mPreparedIndicator.onPrepared(true);
            }
        }
    };

    private RadioTimer.TimerTask mTimerTask = new RadioTimer.TimerTask() {
        @Override
        public void onTick() {

            if (isAdvert()) {
                sendMediaChange();

                // When the advert ends, the media position is still at or past MUSIC_TIMER, so the
                // next tick restarts the advert from 0.
                if (!mAdvertPlayer.isPlaying() && mAdvertPrepareListener.isPrepare()) {
                    playAdvert();
                }
            } else {
                sendMediaChange();

                // Below MUSIC_TIMER, any tick that finds the media stopped starts it again.
                if (!mMediaPlayer.isPlaying()) {
                    playMedia();
                }
            }
        }

        @Override
        public void onStopTick() {
            pauseMedia();
            pauseAdvert();
        }
    };

    private PlayerState mPlayerState = new PlayerState() {
        @Override
        public void onSeekTo(int msec) {

            // Example: seeking to 45000 parks the media at 30000 and, while the timer runs, starts
            // the advert at once.
            if (msec >= MUSIC_TIMER) {
                mMediaPlayer.seekTo(MUSIC_TIMER);
                if (mRadioTimer.isRunning()) playAdvert();
            } else {
                mMediaPlayer.seekTo(msec);
            }
            sendMediaChange();
        }

        @Override
        public boolean onPlay() {

            // && binds tighter than ||, so this asks whether the player that should sound now is
            // prepared.
            if (isAdvert() && mAdvertPrepareListener.isPrepare()
                    || !isAdvert() && mMediaPrepareListener.isPrepare()) {
                mRadioTimer.start();
                return true;
            } else {
                // When that player is not prepared, a one-off listener on the media player starts
                // the timer after preparation, and the call returns false.
                mMediaPlayer.addOnPrepareListener(new PrepareListener() {
                    @Override
                    public void onPrepared(android.media.MediaPlayer mp) {
                        super.onPrepared(mp);
                        mRadioTimer.start();
                    }
                });
            }
            return false;
        }

        @Override
        public void onPause() {
            // Pausing the timer also pauses both players through onStopTick.
            mRadioTimer.pause();
        }

        @Override
        public void onRelease() {
            // The timer is destroyed first so that no pending tick reaches the released players.
            mRadioTimer.destroy();
            mMediaPlayer.release();
            mAdvertPlayer.release();
        }
    };

    // Error -38 means the player is in a bad state; rebuild the affected player
    private MediaPlayer.ErrorListener mErrorListener = (media, what) -> {
        if (what == -38) {
            media.release();
            // Only the media and advert tags occur. The rebuilt player replaces its field and
            // starts preparing again.
            switch (media.getTag()) {
                case "media":
                    initMedia();
                    break;
                case "advert":
                    initAdvert();
                    break;
            }
        }
    };

    public RadioPlayer(String link, String advertLink, PlayerTimer playerTimer
            , PreparedIndicator preparedIndicator) {
        mPreparedIndicator = preparedIndicator;
        mLink = link;
        mAdvertLink = advertLink;
        mPlayerTimer = playerTimer;
        init();
    }

    private void init() {
        mRadioTimer = new RadioTimer();
        mRadioTimer.setupTimer(mTimerTask, 350);
        initAdvert();
        initMedia();
    }

    private void initAdvert() {
        mAdvertPlayer = new MediaPlayer();
        mAdvertPlayer.setTag("advert");
        mAdvertPrepareListener = new PrepareListener();
        try {
            mAdvertPlayer.setDataSource(mAdvertLink);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mAdvertPlayer.setErrorListener(mErrorListener);
        mAdvertPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mAdvertPlayer.prepareAsync();
        // This works after prepareAsync because the constructor already installed the fan-out, so
        // a later prepared callback still reaches this listener.
        mAdvertPlayer.setOnPreparedListener(mAdvertPrepareListener);
    }

    private void initMedia() {
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setTag("media");
        try {
            mMediaPlayer.setDataSource(mLink);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mMediaPlayer.setErrorListener(mErrorListener);
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mMediaPlayer.prepareAsync();
        // mMediaPrepareListener becomes the first entry in the fan-out list; listeners added by
        // onPlay run after it. It is reused, so it forgets the earlier player's preparation.
        mMediaPrepareListener.reset();
        mMediaPlayer.setOnPreparedListener(mMediaPrepareListener);

        if (mPreparedIndicator != null) {
            // Tells the UI the new media player is not ready yet; mMediaPrepareListener sends true
            // once it prepares.
            mPreparedIndicator.onPrepared(false);
        }
    }

    private void sendMediaChange() {
        // Always reports the media player's values, even while the advert plays.
        mPlayerTimer.onMediaChanged(mMediaPlayer.getCurrentPosition()
                , mMediaPlayer.getDuration(), mMediaPlayer.getBufferedPercent());
    }

    private void playAdvert() {
        if (mMediaPlayer.isPlaying()) pauseMedia();
        mAdvertPlayer.seekTo(0);
        mAdvertPlayer.start();
        Log.i(TAG, "playAdvert: ");
    }

    private void pauseAdvert() {
        mAdvertPlayer.pause();
    }

    private void playMedia() {
        if (mAdvertPlayer.isPlaying()) pauseAdvert();
        mMediaPlayer.start();
        Log.i(TAG, "playMedia: ");
    }

    public boolean isPlaying() {
        return mAdvertPlayer.isPlaying() || mMediaPlayer.isPlaying();
    }

    private void pauseMedia() {
        mMediaPlayer.pause();
    }

    // Past MUSIC_TIMER milliseconds of media the advert takes over
    private boolean isAdvert() {
        return mMediaPlayer.getCurrentPosition() >= MUSIC_TIMER;
    }

    public PlayerState getPlayerState() {
        return mPlayerState;
    }

    public interface PlayerState {

        void onSeekTo(int msec);

        boolean onPlay();

        void onPause();

        void onRelease();
    }

    public interface PlayerTimer {
        void onMediaChanged(long current, long max, int buffer);
    }

    public interface PreparedIndicator {
        void onPrepared(boolean ready);
    }
}
