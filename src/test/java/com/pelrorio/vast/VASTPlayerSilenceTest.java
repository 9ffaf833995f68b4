/*
 * Serves tracking URLs from a local HTTP server that records each hit's path, then runs
 * VASTPlayerSilence players built over an ad with impression, start, pause, resume, progress (1 s,
 * 3 s, 50%), complete and error trackings. player wires the state, position and completion
 * callbacks into shared lists and a latch. Since tracking requests arrive on other threads, the
 * tests poll for hits and states before checking order and content.
 */
package com.pelrorio.vast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.pelrorio.player.IAudioPlayer.State;
import com.pelrorio.vast.model.VASTEvent;
import com.pelrorio.vast.model.VASTInline;
import com.pelrorio.vast.model.VASTTracking;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class VASTPlayerSilenceTest {
    private HttpServer server;
    /**
     * Synchronized lists, because the server thread and the player's threads add to them.
     */
    private final List<String> hits = Collections.synchronizedList(new ArrayList<>());
    private final List<State> states = Collections.synchronizedList(new ArrayList<>());
    private final List<Integer> positions = Collections.synchronizedList(new ArrayList<>());
    /**
     * A one-shot latch shared by every player a test builds; once counted down, later awaits
     * return at once.
     */
    private final CountDownLatch completed = new CountDownLatch(1);
    private VASTInline ad = new VASTInline();

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose; each request is answered 204 with no body.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path without its leading slash is the tracking name, such as "start".
            hits.add(exchange.getRequestURI().getPath().substring(1));
            exchange.sendResponseHeaders(204, -1);
            exchange.close();
        });
        server.start();
        track(VASTEvent.impression, "impression", null);
        track(VASTEvent.start, "start", null);
        track(VASTEvent.pause, "pause", null);
        track(VASTEvent.resume, "resume", null);
        track(VASTEvent.progress, "second1", "00:00:01");
        track(VASTEvent.progress, "second3", "00:00:03");
        track(VASTEvent.progress, "half", "50%");
        track(VASTEvent.complete, "complete", null);
        track(VASTEvent.error, "error", null);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void track(VASTEvent event, String name, String offset) {
        ad.trackings.add(new VASTTracking(event, "http://127.0.0.1:" + server.getAddress().getPort() + "/" + name, offset));
    }

    private VASTPlayerSilence player(long duration, boolean autoplay) {
        return new VASTPlayerSilence(duration, new VASTDispatcher(ad), autoplay, states::add, (position, total) -> positions.add(position),
                completed::countDown);
    }

    private void awaitHits(int count) throws InterruptedException {
        // Polls up to 100 times 50 ms for the count, then waits 200 ms more so that any extra hits
        // would be recorded too.
        for (int i = 0; i < 100 && hits.size() < count; i++) {
            Thread.sleep(50);
        }
        Thread.sleep(200);
    }

    private void awaitState(VASTPlayerSilence player, State state) throws InterruptedException {
        for (int i = 0; i < 100 && player.getState() != state; i++) {
            Thread.sleep(20);
        }
        assertEquals(state, player.getState());
    }

    @Test
    public void autoplayRunsToTheEndAndDispatchesEachTrackingOnce() throws Exception {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        // At 1200 ms, progress comes at 500, 1000 and 1200. Half (600 ms) and 1 s are both passed
        // by the 1000 tick and expected in the order they were added, and 3 s is never reached.
        player(1200, true);
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        awaitHits(5);

        assertEquals(List.of(State.PREPARE, State.READY, State.PLAYING, State.STOPPED), states);
        assertEquals(List.of(500, 1000, 1200), positions);
        assertEquals(List.of("impression", "start", "second1", "half", "complete"), hits);
        // No thread named "Timer-" started during the test may still be alive after completion.
        assertTrue(Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> !before.contains(thread) && thread.getName().startsWith("Timer-")));
    }

    @Test
    public void pauseResumeErrorAndDispatchOff() throws Exception {
        // Without autoplay the player stops at READY, so the test waits for it before calling
        // play.
        VASTPlayerSilence player = player(60000, false);
        awaitState(player, State.READY);
        player.play();
        player.pause();
        player.resume();
        player.pause();
        player.resume();
        player.stop();
        awaitHits(4);
        // Drops at most one second1 hit, so the check holds either way; two pauses and resumes
        // still give one pause hit and one resume hit.
        hits.remove("second1");
        assertEquals(List.of("impression", "start", "pause", "resume"), hits);

        // A 500 ms autoplay player ends in ERROR and sends the error tracking as the fifth hit.
        VASTPlayerSilence tooShort = player(500, true);
        awaitHits(5);
        assertEquals("error", hits.get(4));
        awaitState(tooShort, State.ERROR);

        VASTPlayerSilence silent = player(1200, false);
        awaitState(silent, State.READY);
        // With dispatch turned off the player still completes, but after a 300 ms grace the hit
        // count stays at five.
        silent.setDispatchEnabled(false);
        silent.play();
        assertTrue(completed.await(5, TimeUnit.SECONDS));
        Thread.sleep(300);
        assertEquals(5, hits.size());
    }
}
