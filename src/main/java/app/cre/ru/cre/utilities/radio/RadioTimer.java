/*
 * Repeats a TimerTask on a Handler. start posts the runnable after mDelay, and each run calls
 * onTick and then reposts itself, so ticks continue until pause removes the callback. pause also
 * calls onStopTick. setupTimer must be called before the first tick or pause.
 */
package app.cre.ru.cre.utilities.radio;

import android.os.Handler;

public class RadioTimer {

    private Handler mHandler;
    private long mDelay;
    private boolean isRunning = false;

    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mTimerTask.onTick();
            callBack();
        }
    };

    private TimerTask mTimerTask;

    RadioTimer() {
        // The Handler binds to the looper of the thread that constructs the timer, so ticks run on
        // that thread.
        mHandler = new Handler();
    }

    void setupTimer(TimerTask timerTask, long delay) {
        mDelay = delay;
        mTimerTask = timerTask;
    }

    void start() {
        // Removing the callback first stops a repeated start from running two tick chains at once.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, mDelay);
        isRunning = true;
    }

    void pause() {
        mHandler.removeCallbacks(mRunnable);
        mTimerTask.onStopTick();
        isRunning = false;
    }

    void destroy() {
        pause();
        mHandler = null;
        mTimerTask = null;
    }

    public boolean isRunning() {
        return isRunning;
    }

    private void callBack(){
        mHandler.postDelayed(mRunnable, mDelay);
    }

    interface TimerTask {
        void onTick();
        void onStopTick();
    }
}
