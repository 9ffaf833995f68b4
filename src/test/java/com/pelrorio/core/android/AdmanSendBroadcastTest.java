/*
 * Gives an Adman a 5000 ms SilencePlayer, an ad with two companions and a 320 by 480 selector,
 * then checks the intents AdmanSendBroadcast broadcasts. Actions are the package name followed by
 * the adman, player or parameters event name. Adman events carry the type, voice flag, sender, ad
 * and fitting companion; player events carry state, total and position. Parameter requests are
 * answered only with the fields they ask for.
 */
package com.pelrorio.core.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.pelrorio.adman.Adman;
import com.pelrorio.adman.event.AdmanEvent;
import com.pelrorio.adman.event.PlayerEvent;
import com.pelrorio.player.IAudioPlayer;
import com.pelrorio.player.SilencePlayer;
import com.pelrorio.vast.VASTSelector;
import com.pelrorio.vast.model.VASTCompanion;
import com.pelrorio.vast.model.VASTInline;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdmanSendBroadcastTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final Adman adman = new Adman();
    private final AdmanSendBroadcast sender = new AdmanSendBroadcast(adman);
    private final VASTInline ad = new VASTInline();
    /**
     * This 300 by 250 companion is the one expected for the 320 by 480 selector; the 728 by 90 one
     * added next to it is never sent.
     */
    private final VASTCompanion fitting = new VASTCompanion(300, 250);

    @Before
    public void setUp() throws Exception {
        SilencePlayer player = new SilencePlayer(5000, false);
        // Waits up to 100 times 20 ms, about 2 s, for the player to become READY, since the
        // progress checks expect that state.
        for (int i = 0; i < 100 && player.getState() != IAudioPlayer.State.READY; i++) {
            Thread.sleep(20);
        }
        adman.setPlayer(player);
        ad.companions.add(new VASTCompanion(728, 90));
        ad.companions.add(fitting);
        adman.setCurrentAd(ad);
        adman.setSelector(new VASTSelector(320, 480));
        adman.setVoiceRecording(true);
    }

    private List<Intent> sent() {
        // Broadcasts are recorded in the order sent, so index 0 is the first event of the test.
        return shadowOf(context).getBroadcastIntents();
    }

    @Test
    public void sendsAdmanAndPlayerEventsWithTheFlavouredAction() {
        sender.admanEvent(context, AdmanEvent.Type.STARTED);
        sender.playerEvent(context, PlayerEvent.Type.PROGRESS);
        sender.playerEvent(context, PlayerEvent.Type.PAUSED);

        Intent admanEvent = sent().get(0);
        assertEquals(context.getPackageName() + ".com.pelrorio.adman.admanEvents", admanEvent.getAction());
        assertEquals(AdmanEvent.Type.STARTED, admanEvent.getSerializableExtra("type"));
        assertTrue(admanEvent.getBooleanExtra("voice_recording", false));
        assertEquals("adman", admanEvent.getStringExtra("sender"));
        // Of the two companions, the one 300 wide is sent.
        assertEquals(300, ((VASTCompanion) admanEvent.getSerializableExtra("VASTCompanion")).width);
        assertTrue(admanEvent.hasExtra("VASTInline"));

        Intent progress = sent().get(1);
        assertEquals(context.getPackageName() + ".com.pelrorio.adman.playerEvents", progress.getAction());
        assertEquals(IAudioPlayer.State.READY, progress.getSerializableExtra("player_state"));
        // PROGRESS carries total 5000 and position 0, since nothing has played, while PAUSED
        // carries no total.
        assertEquals(5000, progress.getIntExtra("player_total", -1));
        assertEquals(0, progress.getIntExtra("player_position", -1));
        assertFalse(sent().get(2).hasExtra("player_total"));
    }

    @Test
    public void companionOnlyWhenOneFitsAndNothingWithoutAd() {
        // With only the 728 by 90 companion left, none is sent, while the ad itself still is.
        ad.companions.remove(fitting);
        sender.admanEvent(context, AdmanEvent.Type.READY);
        assertTrue(sent().get(0).hasExtra("VASTInline"));
        assertFalse(sent().get(0).hasExtra("VASTCompanion"));

        // Without an ad or a player, the event is still broadcast, just without ad or player
        // extras.
        adman.setCurrentAd(null);
        adman.setPlayer(null);
        sender.playerEvent(context, PlayerEvent.Type.PROGRESS);
        assertFalse(sent().get(1).hasExtra("VASTInline"));
        assertFalse(sent().get(1).hasExtra("player_state"));
    }

    @Test
    public void parametersAnswerOnlyWhatIsAsked() {
        // The answer reports playing as false, echoes the method and leaves out the state and the
        // ad because they were not asked for.
        Intent request = new Intent().putExtra("playing", true).putExtra("method", "status");
        sender.parametersEvent(context, request);
        Intent answer = sent().get(0);
        assertEquals(context.getPackageName() + ".com.pelrorio.adman.parametersEvents", answer.getAction());
        assertFalse(answer.getBooleanExtra("playing", true));
        assertEquals("status", answer.getStringExtra("method"));
        assertNull(answer.getSerializableExtra("player_state"));
        assertFalse(answer.hasExtra("VASTInline"));

        // Asking for player_state and current_ad adds the READY state and the ad.
        sender.parametersEvent(context, new Intent().putExtra("player_state", true).putExtra("current_ad", true));
        assertEquals(IAudioPlayer.State.READY, sent().get(1).getSerializableExtra("player_state"));
        assertTrue(sent().get(1).hasExtra("VASTInline"));

        // A request whose playing flag is false gets no answer, so the count stays at two.
        sender.parametersEvent(context, new Intent().putExtra("playing", false).putExtra("method", "status"));
        assertEquals(2, sent().size());
    }
}
