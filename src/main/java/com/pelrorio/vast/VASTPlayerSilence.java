/*
 * Drives a silent player of fixed length and reports VAST tracking events to a dispatcher. State
 * changes become impression and start, pause, resume or error. Progress callbacks become
 * per-second and per-percent notifications. Completion sends complete. Dispatch starts enabled
 * only when a dispatcher is given.
 */
package com.pelrorio.vast;

import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.player.SilencePlayer;
import com.pelrorio.vast.model.VASTEvent;

public class VASTPlayerSilence extends SilencePlayer  {
    protected final VASTDispatcher dispatcher;

    private int positionValue;
    private int positionPValue;

    private boolean dispatchEnabled;

    public VASTPlayerSilence(long duration, VASTDispatcher dispatcher, boolean loop,
                             IAudioPlayer.StateListener listenerState,
                             IAudioPlayer.ProgressListener listenerProgress,
                             IAudioPlayer.CompleteListener listenerComplete) {
        super(duration, loop, listenerState, listenerProgress, listenerComplete);

        this.dispatcher = dispatcher;
        positionValue = 0;
        positionPValue = 0;
        dispatchEnabled = (dispatcher != null);
    }

    @Override
    public boolean isDispatchEnabled() {
        return dispatchEnabled;
    }

    @Override
    public void setDispatchEnabled(boolean value) {
        dispatchEnabled = value;
    }

    @Override
    protected void onChangeState(State oldState, State newState) {
        super.onChangeState(oldState, newState);

        if (dispatchEnabled) {
            // Impression and start go out together, only on the READY to PLAYING step.
            if (oldState == State.READY && newState == State.PLAYING) {
                dispatcher.dispatch(VASTEvent.impression);
                dispatcher.dispatch(VASTEvent.start);
            }
            if (oldState == State.PLAYING && newState == State.PAUSED)
                dispatcher.dispatch(VASTEvent.pause);
            if (oldState == State.PAUSED && newState == State.PLAYING)
                dispatcher.dispatch(VASTEvent.resume);
            if (newState == State.ERROR)
                dispatcher.dispatch(VASTEvent.error);
        }
    }

    @Override
    protected void onChangeProgress(int position, int duration) {
        super.onChangeProgress(position, duration);

        int prevValue = positionValue;
        int prevPValue = positionPValue;
        // Whole seconds played.
        int currValue = Math.round( getPosition() / 1000);
        // Whole percent played, e.g. 2500 of 10000 gives 25.
        int currPValue = Math.round(getPosition() / (float) getDuration() * 100);

        if (dispatchEnabled) {
            // Reports every value after the last stored one, so a jump from 3 to 6 seconds calls
            // onProgress for 4, 5 and 6. A backward seek fires nothing, but it lowers the stored
            // value, so those values repeat later.
            while (++prevValue <= currValue)
                dispatcher.onProgress(prevValue);
            while (++prevPValue <= currPValue)
                dispatcher.onProgressPercent(prevPValue);
        }

        // Stored even while dispatch is off, so turning it back on does not replay the values
        // skipped meanwhile.
        positionValue = currValue;
        positionPValue = currPValue;
    }

    @Override
    public void onCompletion() {
        super.onCompletion();

        if (dispatchEnabled)
            dispatcher.dispatch(VASTEvent.complete);
    }
}
