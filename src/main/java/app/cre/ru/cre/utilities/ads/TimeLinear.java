/*
 * LinearLayout that runs a countdown on a Handler, one tick per second, and reports each value to
 * a Timer callback. Call setTimer and setTime before init. init saves the starting value, and
 * restartTimer reruns the countdown from that saved value.
 */
package app.cre.ru.cre.utilities.ads;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.concurrent.TimeUnit;

public class TimeLinear extends LinearLayout {

    public interface Timer {
        void onNextTime(int time);
    }

    private static final String TAG = "TimeLinearTag";

    private int mTime;
    private int startTime;
    private Handler mHandler;
    private Timer mTimer;

    public TimeLinear(Context context) {
        super(context);
    }

    public TimeLinear(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public TimeLinear(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The same runnable instance is both posted and passed to removeCallbacks, so cancelling works
     * only because it stays this one field.
     */
    private Runnable mRunnable = () -> startCount();

    /**
     * Puts mTime back to the value saved by the last init and starts over; init then saves that
     * same value again.
     */
    public void restartTimer() {
        killTimer();
        mTime = startTime;
        init();
    }

    public void init() {
        Log.i(TAG, "init: ");
        startTime = mTime;
        killTimer();
        // A Handler built this way uses the calling thread's Looper, so init must run on a thread
        // that has one, such as the main thread.
        mHandler = new Handler();
        if (mTimer != null)
            startCount();
    }

    private void killTimer() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
        }
    }

    /**
     * Reports first, then decrements. Example with time 2: it reports 2, 1 and 0, and after
     * reporting 0 mTime becomes -1, so the countdown stops.
     */
    private void startCount() {
        mTimer.onNextTime(mTime);
        Log.i(TAG, "startCount: mTime " + mTime);
        mTime--;
        // The post comes before the check so that killTimer cancels this very post on the last
        // tick.
        mHandler.postDelayed(mRunnable, TimeUnit.SECONDS.toMillis(1));
        if (mTime < 0) {
            killTimer();
        }
    }

    public void setTimer(Timer timer) {
        mTimer = timer;
    }

    public void setTime(int time) {
        this.mTime = time;
    }
}
