/*
 * Extends the platform player so several prepared listeners can share one callback, the last
 * buffering percentage can be read back, and errors reach a simpler callback that receives this
 * player. The constructor installs three internal listeners on the superclass. Callers register
 * through addOnPrepareListener or setOnPreparedListener, and both of these only feed the internal
 * list. A string tag lets one shared error handler tell players apart.
 */
package app.cre.ru.cre.utilities.radio;

import java.util.ArrayList;
import java.util.List;

public class MediaPlayer extends android.media.MediaPlayer {

    private String tag;
    private int bufferedPercent = 0;

    // Fans the single platform callback out to every registered listener
    private OnPreparedListener mOnPreparedListener = new OnPreparedListener() {
        @Override
        public void onPrepared(android.media.MediaPlayer mp) {
            for (OnPreparedListener onPreparedListener : list) {
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(mp);
                }
            }
        }
    };

    private OnBufferingUpdateListener mOnBufferingUpdateListener = new OnBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
            // Holds the latest percent reported by the platform and stays 0 until the first update
            // arrives.
            bufferedPercent = percent;
        }
    };

    private OnErrorListener mOnErrorListener = new OnErrorListener() {
        @Override
        public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
            if (mErrorListener != null) {
                mErrorListener.onError(MediaPlayer.this, what);
            }
            // Returning false marks the error as unhandled, so the platform goes on to call a
            // completion listener if one is set.
            return false;
        }
    };

    private List<MediaPlayer.OnPreparedListener> list = new ArrayList<>();

    private ErrorListener mErrorListener;

    public MediaPlayer() {
        super();
        super.setOnPreparedListener(mOnPreparedListener);
        setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        setOnErrorListener(mOnErrorListener);
    }

    public void addOnPrepareListener(MediaPlayer.OnPreparedListener onPreparedListener) {
        list.add(onPreparedListener);
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(mOnPreparedListener);
        // The listener is kept only when the list is empty, so later calls are ignored. Use
        // addOnPrepareListener to register more than one.
        if (list.size() == 0) list.add(listener);
    }

    public int getBufferedPercent() {
        return bufferedPercent;
    }



    public void setErrorListener(ErrorListener errorListener) {
        mErrorListener = errorListener;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    interface ErrorListener {
        void onError(MediaPlayer media, int what);
    }
}
