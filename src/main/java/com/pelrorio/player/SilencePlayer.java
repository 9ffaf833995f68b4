/*
 * Imitates audio playback with no sound: a java.util.Timer moves a position counter forward 500 ms
 * per tick up to a given duration, and reports progress, state changes and completion to optional
 * listeners. The constructor starts a thread that runs initScheduler. That method creates the
 * timer, moves the state from null through PREPARE to READY, and plays if autoplay was set. Until
 * then, play, pause, rewind and stop find no matching state and do nothing. These calls, complete,
 * dispose and every timer tick all synchronize on the player. Each tick also checks that its task
 * is still the current one, so cancelled ticks stay inert.
 */
package com.pelrorio.player;

import android.media.MediaPlayer;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SilencePlayer implements IAudioPlayer {
    private static final String TAG = "Adman." + SilencePlayer.class.getSimpleName();

    /**
     * Volatile because getState reads it without the lock, while the setup thread and the timer
     * thread write it.
     */
    volatile State state;
    /**
     * Created once by initScheduler. It stays null if the player is disposed before setup runs.
     */
    Timer timer;
    /**
     * The task that is currently ticking. stopScheduler nulls it, and each tick compares itself
     * against it.
     */
    TimerTask tTask;

    private boolean autoplay;
    private boolean disposed;
    private long duration;
    /**
     * Tick interval in milliseconds, and also the amount the position moves forward per tick.
     */
    private long period = 500;
    /**
     * Kept across pause and stop; only rewind resets it. A play after pause therefore continues
     * from where it stopped.
     */
    private long position;

    private StateListener stateListener;
    private ProgressListener progressListener;
    private CompleteListener completeListener;

    public SilencePlayer(long duration, boolean autoplay) {
        this(duration, autoplay, null, null, null);
    }

    public SilencePlayer(long duration, boolean autoplay, StateListener stateListener, ProgressListener progressListener, CompleteListener completeListener) {
        this.autoplay = autoplay;

        state = null;
        this.duration = duration;
        position = 0;

        this.stateListener = stateListener;
        this.progressListener = progressListener;
        this.completeListener = completeListener;

        new Thread(new Runnable() {
            public void run() {
                initScheduler();
            }
        }).start();
    }

    public void setStateListener(StateListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
    }

    public void setCompleteListener(CompleteListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public boolean isDispatchEnabled() {
        return false;
    }

    @Override
    public void setDispatchEnabled(boolean enabled) {

    }

    @Override
    public State getState() {
        return state;
    }

    @Override
    public void setVolume(float volume) {

    }

    @Override
    public float getVolume() {
        return 0.0F;
    }

    @Override
    public MediaPlayer getMediaPlayer() {
        return null;
    }

    /**
     * Position in milliseconds
     */
    @Override
    public int getPosition() {
        return (int) position;
    }

    /**
     * Duration in milliseconds
     */
    @Override
    public int getDuration() {
        return (int) duration;
    }

    @Override
    public synchronized void play() {
        Log.d(TAG, "play, state: " + state);

        // Only READY or PAUSED starts; a call before setup finishes or after stop does nothing.
        // A duration the scheduler refuses leaves the player in ERROR.
        if (state == State.PAUSED || state == State.READY) {
            startScheduler();
            if (state != State.ERROR) {
                changeState(State.PLAYING);
            }
        }
    }

    @Override
    public synchronized void pause() {
        if (state == State.PLAYING) {
            // A cancelled TimerTask cannot be scheduled again, so the next play builds a fresh
            // task in startScheduler.
            stopScheduler();
            changeState(State.PAUSED);
        }
    }

    @Override
    public void resume() {
        play();
    }

    @Override
    public synchronized void rewind() {
        if (state == State.PLAYING || state == State.PAUSED) {
            // Only the counter is reset. If playing at 1000, the next tick reports 500.
            position = 0;
        }
    }

    @Override
    public synchronized void stop() {
        if (state == State.PLAYING || state == State.PAUSED) {
            stopScheduler();
            // The position is kept, but play ignores the STOPPED state, so a stopped player cannot
            // restart.
            changeState(State.STOPPED);
        }
    }

    @Override
    public synchronized void complete() {
        // Stops ticking, and ends the timer's thread, before onCompletion so the task does not
        // fire again once the listener has been told.
        stopScheduler();
        if (timer != null) {
            timer.cancel();
        }
        // Works from any state, even before setup, when timer is null. onCompletion moves the
        // state to STOPPED before notifying the listener.
        onCompletion();
    }

    @Override
    public synchronized void dispose() {
        // Set before anything else so that a setup thread that has not yet run will skip
        // initScheduler. The listeners are cleared before stop, so stop's STOPPED change notifies
        // nobody.
        disposed = true;
        stateListener = null;
        progressListener = null;
        completeListener = null;

        stop();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Subclass hook. It is called before the field changes, so it receives both the old and the
     * new state.
     */
    protected void onChangeState(State oldState, State newState) {

    }


    protected void onChangeProgress(final int position, final int duration) {
        if (progressListener != null) {
            progressListener.onProgressChange(position, duration);
        }
    }

    protected void changeState(State newState) {
        Log.d(TAG, "changeState: " + newState);
        // Repeating the current state is ignored, and no listener call is made.
        if (state != newState) {
            onChangeState(state, newState);

            state = newState;
            if (stateListener != null) {
                stateListener.onStateChange(newState);
            }
        }
    }

    /**
     * Public and unsynchronized. complete calls it while holding the player lock.
     */
    public void onCompletion() {
        changeState(State.STOPPED);

        if (completeListener != null) {
            completeListener.onComplete();
        }
    }

    private synchronized void initScheduler() {
        // A player disposed before its setup thread got here stays unset.
        if (disposed) {
            return;
        }
        changeState(State.PREPARE);

        // The timer exists before READY is set, so every play that passes the state check has a
        // timer to schedule on.
        timer = new Timer();

        changeState(State.READY);

        if (autoplay) {
            // Runs under the same lock; play's synchronized entry is reentrant.
            play();
        }
    }

    private void startScheduler() {
        // With duration 500 and period 500, the check fails because period must be strictly less
        // than duration, and the player goes to ERROR. A duration of 0 fails the same way.
        if (!checkValidParameter()) {
            Log.w(TAG, "duration: " + duration + "; period: " + period);
            changeState(State.ERROR);
            return;
        }

        // Advances the silent position by one period per tick until the duration is reached.
        tTask = new TimerTask() {
            @Override
            public void run() {
                // Ticks under the player's lock, so none runs before play has set PLAYING, and a
                // tick that pause or stop cancelled while it waited does nothing.
                synchronized (SilencePlayer.this) {
                    if (tTask != this) {
                        return;
                    }
                    // The last tick stops at the duration; with duration 1200 and period 500 it
                    // goes 500, 1000, 1200, then completes.
                    if (position >= duration) {
                        complete();
                        return;
                    }

                    position = Math.min(position + period, duration);

                    onChangeProgress(getPosition(), getDuration());
                }
            }
        };

        // With zero delay the first tick follows right after play releases the lock, so the first
        // progress report is 500. Fixed-rate scheduling catches up on late ticks in bursts.
        timer.scheduleAtFixedRate(tTask, 0, period);
    }

    private void stopScheduler() {
        if (tTask != null) {
            // Cancelling does not stop a tick that is already waiting for the lock. Nulling tTask
            // makes that tick return without advancing.
            tTask.cancel();
            tTask = null;
        }
    }

    private boolean checkValidParameter() {
        if (duration > 0 && period > 0 && period < duration) {
            return true;
        }
        return false;
    }

}
