// Stand-in for the ad SDK's engine (an ad service that is not rebuilt here): it only holds the
// player, the current ad, the companion selector and the voice-recording flag.
package com.pelrorio.adman;

import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.vast.VASTSelector;
import com.pelrorio.vast.model.VASTInline;

public class Adman {
    private IAudioPlayer player;
    private VASTInline currentAd;
    private VASTSelector selector;
    private boolean voiceRecording;

    public IAudioPlayer getPlayer() {
        return player;
    }

    public void setPlayer(IAudioPlayer player) {
        this.player = player;
    }

    public VASTInline getCurrentAd() {
        return currentAd;
    }

    public void setCurrentAd(VASTInline currentAd) {
        this.currentAd = currentAd;
    }

    public VASTSelector getSelector() {
        return selector;
    }

    public void setSelector(VASTSelector selector) {
        this.selector = selector;
    }

    public boolean isVoiceRecording() {
        return voiceRecording;
    }

    public void setVoiceRecording(boolean voiceRecording) {
        this.voiceRecording = voiceRecording;
    }

    public boolean isPlaying() {
        return player != null && player.getState() == IAudioPlayer.State.PLAYING;
    }
}
