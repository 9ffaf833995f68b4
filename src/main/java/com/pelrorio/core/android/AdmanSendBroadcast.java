/*
 * Turns an Adman instance's ad and player state into Android broadcasts. admanEvent and
 * playerEvent each send one intent per call, carrying the event type, the current ad with its
 * selected companion, and the voice-recording flag. playerEvent also adds the player state, plus
 * position and duration for PROGRESS. parametersEvent answers a request intent: its boolean extras
 * choose which values go into the reply, and the reply is sent only if at least one was requested.
 * Each action comes from AdmanBroadcastReceiver.getActionWithFlavor. appendPlayer and
 * appendCurrentAd leave out their extras when there is no player or no ad.
 */
package com.pelrorio.core.android;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrorio.adman.Adman;
import com.pelrorio.adman.event.AdmanEvent;
import com.pelrorio.adman.event.PlayerEvent;
import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.vast.VASTSelector;
import com.pelrorio.vast.model.VASTCompanion;
import com.pelrorio.vast.model.VASTInline;

public class AdmanSendBroadcast {
    private static final String TAG = "Adman." + AdmanSendBroadcast.class.getSimpleName();

    /**
     * Read at send time, so each broadcast reflects the Adman state at that moment.
     */
    private Adman adman;

    public AdmanSendBroadcast(Adman adman) {
        this.adman = adman;
    }

    public void admanEvent(Context context, AdmanEvent.Type type) {
        // A null context drops the event without logging.
        if (context == null) {
            return;
        }

        String action = AdmanBroadcastReceiver.getActionWithFlavor(context, "com.pelrorio.adman.admanEvents");

        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        appendCurrentAd(intent);
        intent.putExtra("voice_recording", adman.isVoiceRecording());
        intent.putExtra("sender", "adman");

        context.sendBroadcast(intent);
    }

    public void playerEvent(Context context, PlayerEvent.Type type) {
        if (context == null) {
            return;
        }

        String action = AdmanBroadcastReceiver.getActionWithFlavor(context, "com.pelrorio.adman.playerEvents");

        Intent intent = new Intent(action);
        intent.putExtra("type", type);
        // Only PROGRESS adds position and total. Other types carry just the state, and only when a
        // player exists.
        appendPlayer(intent, type == PlayerEvent.Type.PROGRESS);
        appendCurrentAd(intent);
        intent.putExtra("voice_recording", adman.isVoiceRecording());
        intent.putExtra("sender", "adman");

        context.sendBroadcast(intent);
    }

    public void parametersEvent(Context context, Intent in) {
        if (context == null || in == null) {
            Log.w(TAG, "parametersEvent: context or intent is null");
            return;
        }

        // Each flag stays false unless the request carries the extra. When present, the extra must
        // hold a Boolean, because the value is cast and unboxed.
        boolean hasPlaying = false;
        if (in.hasExtra("playing")) {
            hasPlaying = (boolean) in.getSerializableExtra("playing");
        }
        boolean hasPlayerState = false;
        if (in.hasExtra("player_state")) {
            hasPlayerState = (boolean) in.getSerializableExtra("player_state");
        }
        boolean hasCurrentAd = false;
        if (in.hasExtra("current_ad")) {
            hasCurrentAd = (boolean) in.getSerializableExtra("current_ad");
        }
        String method = null;
        if (in.hasExtra("method")) {
            // The method name is copied unchanged into the reply.
            method = (String) in.getSerializableExtra("method");
        }

        String action = AdmanBroadcastReceiver.getActionWithFlavor(context, "com.pelrorio.adman.parametersEvents");

        Intent intent = new Intent(action);
        if (hasPlaying) {
            // The playing value is read from Adman when the reply is built, not taken from the
            // request.
            intent.putExtra("playing", adman.isPlaying());
        }
        if (hasPlayerState) {
            appendPlayer(intent, false);
        }
        if (hasCurrentAd) {
            appendCurrentAd(intent);
        }
        if (method != null) {
            intent.putExtra("method", method);
        }

        Log.d(TAG, String.format("method: %s; hasPlaying %s; hasPlayerState %s;  hasCurrentAd %s", method, hasPlaying, hasPlayerState, hasCurrentAd));
        // A request that names only a method, or asks for nothing, gets no reply, because method
        // alone does not trigger a send.
        if (hasPlaying || hasPlayerState || hasCurrentAd) {
            intent.putExtra("sender", "adman");
            context.sendBroadcast(intent);
        }
    }

    private void appendPlayer(Intent intent, boolean progress) {
        IAudioPlayer player = adman.getPlayer();
        if (player == null) {
            return;
        }

        // The state is added whenever a player exists. Position and total are added only when
        // progress is requested.
        intent.putExtra("player_state", player.getState());
        if (progress) {
            intent.putExtra("player_position", player.getPosition());
            intent.putExtra("player_total", player.getDuration());
        }
    }

    private void appendCurrentAd(Intent intent) {
        VASTInline ad = adman.getCurrentAd();
        if (ad == null) {
            return;
        }

        // Extras are keyed by simple class name, so receivers look up "VASTInline" and
        // "VASTCompanion".
        intent.putExtra(VASTInline.class.getSimpleName(), ad);
        VASTCompanion companion = null;
        VASTSelector selector = adman.getSelector();
        if (selector != null) {
            // The selector chooses the companion from the ad's companions. With no selector, or if
            // it returns null, no companion extra is added.
            companion = selector.selectCompanion(ad.companions);
        }
        if (companion != null) {
            intent.putExtra(VASTCompanion.class.getSimpleName(), companion);
        }
    }
}
