package com.mirabex.tunekast3.controllers;

import com.google.inject.Singleton;

/**
 * What the app plays, the station's radio or an episode, and whether it plays or is paused.
 */
@Singleton
public class AudioServiceController {
    /**
     * NONE means nothing is loaded; then isPlaying and isPaused are both false.
     */
    private enum Source { NONE, RADIO, EPISODE }

    private Source source = Source.NONE;
    private boolean playing;

    public synchronized boolean isPlaying() {
        return source != Source.NONE && playing;
    }

    public synchronized boolean isPaused() {
        return source != Source.NONE && !playing;
    }

    public synchronized boolean isRadio() {
        return source == Source.RADIO;
    }

    public synchronized boolean isEpisode() {
        return source == Source.EPISODE;
    }

    public synchronized void playRadio() {
        source = Source.RADIO;
        playing = true;
    }

    /**
     * The radio's pause button: pauses the radio, or plays it again when it is paused.
     */
    public synchronized void pauseRadio() {
        // Ignored unless the radio is the source; a paused radio plays again.
        if (source == Source.RADIO) {
            playing = !playing;
        }
    }

    public synchronized void playEpisode(boolean fromStart) {
        source = Source.EPISODE;
        playing = true;
    }

    public synchronized void pauseEpisode() {
        // Ignored unless an episode is the source, so it never pauses the radio.
        if (source == Source.EPISODE) {
            playing = false;
        }
    }

    public synchronized void stopAnyAudio() {
        source = Source.NONE;
        playing = false;
    }
}
