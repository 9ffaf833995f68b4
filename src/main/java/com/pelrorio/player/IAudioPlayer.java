/*
 * Declares a player contract that exposes the wrapped Android MediaPlayer, its current State and
 * volume, plus listener types for state changes, progress and completion.
 */
package com.pelrorio.player;

import android.media.MediaPlayer;

/**
 * An ad's audio player: state, position and duration in milliseconds, and the transport calls.
 */
public interface IAudioPlayer {

    enum State {
        PREPARE, READY, PLAYING, PAUSED, STOPPED, ERROR
    }

    interface StateListener {
        void onStateChange(State state);
    }

    interface ProgressListener {
        /**
         * Both values use the same units as getPosition and getDuration.
         */
        void onProgressChange(int position, int duration);
    }

    interface CompleteListener {
        void onComplete();
    }

    /**
     * Read and written by the pair of methods below; the shown code gives the flag no other
     * meaning.
     */
    boolean isDispatchEnabled();

    void setDispatchEnabled(boolean enabled);

    State getState();

    void setVolume(float volume);

    float getVolume();

    MediaPlayer getMediaPlayer();

    int getPosition();

    int getDuration();

    void play();

    void pause();

    void resume();

    void rewind();

    void stop();

    void complete();

    void dispose();
}
