/*
 * Prepared listener that records whether onPrepared has fired. Subclasses must call super, and
 * reset clears the flag so the listener can be reused for a new player.
 */
package app.cre.ru.cre.utilities.radio;

import android.support.annotation.CallSuper;

class PrepareListener implements android.media.MediaPlayer.OnPreparedListener {

    private boolean isPrepare = false;

    @CallSuper
    @Override
    public void onPrepared(android.media.MediaPlayer mp) {
        isPrepare = true;
    }

    public final boolean isPrepare() {
        return isPrepare;
    }

    final void reset() {
        isPrepare = false;
    }
}
