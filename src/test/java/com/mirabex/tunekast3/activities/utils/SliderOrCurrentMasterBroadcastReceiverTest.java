/*
 * Sends MainActivity's slider-or-current-master broadcast with a given action_type and URL, and
 * checks which screen each type starts and the extras it carries. tap builds and sends the
 * broadcast, runs the main looper so the receiver acts, and returns the activity that was started.
 * Some tests then build that screen with the same intent to check its title, its loaded page or
 * its playback. Web types, song info, external links, audio, video and YouTube episodes are each
 * covered, as are empty and unknown input.
 */
package com.mirabex.tunekast3.activities.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mirabex.tunekast3.activities.EpisodeActivity;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.SongInfoActivity;
import com.mirabex.tunekast3.activities.VideoActivity;
import com.mirabex.tunekast3.activities.WebContentActivity;
import com.mirabex.tunekast3.activities.WebControlsActivity;
import com.mirabex.tunekast3.activities.WebInfoActivity;
import com.mirabex.tunekast3.activities.YoutubeEpisodeActivity;
import com.mirabex.tunekast3.controllers.AudioServiceController;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class SliderOrCurrentMasterBroadcastReceiverTest {
    /**
     * JUnit creates a new instance for each test, so every test gets its own freshly set-up
     * MainActivity to receive its broadcasts.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Extras come as alternating key and value pairs, so their count must be even. Integer values
     * become int extras and all others are cast to String: ("line3", "Title",
     * "EXTRA_PODCAST_PRE_ROLL_VIDEO_INTERVAL", 30) adds one string and one int.
     */
    private Intent tap(String type, String url, Object... extras) {
        Intent intent = new Intent(MainActivity.ACTION_SLIDER_OR_CURRENT_MASTER).putExtra("action_type", type).putExtra("action_url", url);
        for (int i = 0; i < extras.length; i += 2) {
            if (extras[i + 1] instanceof Integer) {
                // Unboxing to int picks the int overload of putExtra, which the screens'
                // getIntExtra reads back.
                intent.putExtra((String) extras[i], (int) (Integer) extras[i + 1]);
            } else {
                intent.putExtra((String) extras[i], (String) extras[i + 1]);
            }
        }
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        // Local broadcasts are delivered on the main looper, so it is idled to make the receiver
        // run before the result is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The started intent is consumed, so each tap sees only what its own broadcast started, or
        // null when nothing started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertScreen(Class<?> screen, Intent intent) {
        assertEquals(screen.getName(), intent.getComponent().getClassName());
    }

    /** The web screen started by the intent shows the page at the URL under the title. */
    public static void assertPage(String url, String title, Class<? extends WebInfoActivity> screen, Intent intent) {
        // Building the screen with the started intent runs its setup, which sets the title and
        // loads the page checked below.
        WebInfoActivity page = Robolectric.buildActivity(screen, intent).setup().get();
        assertEquals(title, page.getTitle());
        // The WebView is taken to be the first child of the screen's content root.
        WebView view = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(url, shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void eachActionTypeStartsItsScreen() {
        // The analytic extra is checked through the FlurryModule log, whose last entry must name
        // this event.
        Intent web = tap("web", "https://news.test/a", "com.mirabex.KBCYFM.EXTRA_ANALYTIC_EVENT", "slider_news");
        assertScreen(WebInfoActivity.class, web);
        assertEquals("https://news.test/a", web.getStringExtra("content_url"));
        List<ShadowLog.LogItem> flurry = ShadowLog.getLogsForTag("FlurryModule");
        assertEquals("Send event: slider_news", flurry.get(flurry.size() - 1).msg);
        assertScreen(WebControlsActivity.class, tap("web1", "https://news.test/b"));
        assertScreen(WebControlsActivity.class, tap("webview", "https://news.test/b"));
        Intent web2 = tap("web2", "https://news.test/c", "line3", "Title");
        assertPage("https://news.test/c", "Title", WebContentActivity.class, web2);
        // The type is given in upper case here and still opens WebControlsActivity, with line3
        // passed on as content_title.
        Intent web4 = tap("WEB4", "https://news.test/d", "line3", "Four");
        assertScreen(WebControlsActivity.class, web4);
        assertEquals("Four", web4.getStringExtra("content_title"));
        Intent song = tap("song_info", "https://news.test/song", "line3", "Song");
        assertPage("https://news.test/song", "Song", SongInfoActivity.class, song);
        // "normal" opens the same song screen as "song_info".
        assertScreen(SongInfoActivity.class, tap("normal", "https://news.test/song"));
        Intent external = tap("external", "https://shop.test/");
        assertEquals(Intent.ACTION_VIEW, external.getAction());
        assertEquals("https://shop.test/", external.getDataString());
        // action_guid becomes the video id, and the screen is asked to show an ad video.
        Intent youtube = tap("video_episode", "https://video.test/", "action_guid", "abc");
        assertScreen(YoutubeEpisodeActivity.class, youtube);
        assertEquals("abc", youtube.getStringExtra("EXTRA_VIDEO_ID"));
        assertTrue(youtube.getBooleanExtra("EXTRA_NEED_TO_SHOW_AD_VIDEO", false));
    }

    @Test
    public void web3FallsBackToTheBrowserAndEmptyInputDoesNothing() {
        Intent browser = tap("web3", "news.test/page");
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://news.test/page", browser.getDataString());
        assertEquals("https://news.test/", tap("web3", "https://news.test/").getDataString());

        // An empty URL, an empty type or an unknown type starts nothing, so tap returns null.
        assertNull(tap("web", ""));
        assertNull(tap("", "https://news.test/"));
        assertNull(tap("unknown", "https://news.test/"));
    }

    @Test
    public void audioCarriesTheItemWithItsIdAndPreRollOnlyWhenSent() throws Exception {
        // line1 and line2 become the show and episode titles; the pre-roll parameters are a JSON
        // string and the interval is sent as an int.
        Intent first = tap("audio", "https://pod.test/1.mp3", "line1", "Show", "line2", "Ep", "podcast_id", "p7",
                "EXTRA_PODCAST_PRE_ROLL_VIDEO_PARAMS", "{\"videoUrl\":\"https://ads.test/v.mp4\"}", "EXTRA_PODCAST_PRE_ROLL_VIDEO_INTERVAL", 30);
        assertScreen(EpisodeActivity.class, first);
        assertFalse(first.getBooleanExtra("EXTRA_USE_DOWNLOADS", true));
        // The item travels as JSON in the DownloadItem extra; with these inputs its pre-roll state
        // is -1 and its video period is 30.
        JSONObject item = new JSONObject(first.getStringExtra("DownloadItem"));
        JSONObject episode = item.getJSONObject("episode");
        assertEquals("p7", item.getString("podcastId"));
        assertEquals("Show", episode.getString("podcastTitle"));
        assertEquals("https://ads.test/v.mp4", item.getJSONObject("adInterstitialData").getString("videoUrl"));
        assertEquals(-1, item.getInt("podcastPreRollAudioVideoState"));
        assertEquals(30, item.getInt("podcastPreRollVideoPeriod"));

        // A one-slot array lets the create listener hand back the shadow of the player the screen
        // creates.
        ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((created, shadow) -> player[0] = shadow);
        // Registering media info for the URL, with 1000 ms duration and no preparation delay,
        // gives the shadow player data to prepare.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://pod.test/1.mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ActivityController<EpisodeActivity> screen = Robolectric.buildActivity(EpisodeActivity.class, first).setup();
        // The two titles are read from the first two TextViews of the content root's first child.
        ViewGroup titles = (ViewGroup) ((ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Show", ((TextView) titles.getChildAt(0)).getText().toString());
        assertEquals("Ep", ((TextView) titles.getChildAt(1)).getText().toString());
        assertEquals(DataSource.toDataSource("https://pod.test/1.mp3"), player[0].getDataSource());
        // Idling runs the queued preparation, after which the player is started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());
        AudioServiceController audio = RoboGuice.getInjector(activity).getInstance(AudioServiceController.class);
        assertTrue(audio.isEpisode() && audio.isPlaying());
        // Destroying the screen ends the player and the controller no longer reports playing.
        screen.destroy();
        assertEquals(ShadowMediaPlayer.State.END, player[0].getState());
        assertFalse(audio.isPlaying());

        // The same URL sent as play_audio yields the same episode id, and with no pre-roll
        // parameters the item has no adInterstitialData.
        JSONObject again = new JSONObject(tap("play_audio", "https://pod.test/1.mp3").getStringExtra("DownloadItem"));
        assertEquals(episode.getString("id"), again.getJSONObject("episode").getString("id"));
        assertFalse(again.has("adInterstitialData"));
        // A different URL gives a different episode id unless item_id is sent, which becomes the
        // id as given.
        JSONObject other = new JSONObject(tap("audio", "https://pod.test/2.mp3").getStringExtra("DownloadItem"));
        assertFalse(episode.getString("id").equals(other.getJSONObject("episode").getString("id")));
        JSONObject guid = new JSONObject(tap("audio", "https://pod.test/2.mp3", "item_id", "guid-1").getStringExtra("DownloadItem"));
        assertEquals("guid-1", guid.getJSONObject("episode").getString("id"));
    }

    @Test
    public void videoAddsPreRollExtrasOnlyWhenSent() {
        // A plain video finishes on completion and carries no pre-roll extras.
        Intent plain = tap("video", "https://video.test/v.mp4");
        assertScreen(VideoActivity.class, plain);
        assertTrue(plain.getBooleanExtra("finish_on_completion", false));
        assertFalse(plain.hasExtra("PREROLL_VIDEO_TYPE"));
        assertFalse(plain.hasExtra("PREROLL_VIDEO_PARAMETERS"));

        // Pre-roll state 2 becomes PREROLL_VIDEO_TYPE, the parameters pass through unchanged and
        // the reset timeout is 0.
        Intent preRoll = tap("play_video", "https://video.test/v.mp4", "EXTRA_PODCAST_PRE_ROLL_STATE", 2,
                "EXTRA_PODCAST_PRE_ROLL_VIDEO_PARAMS", "{}");
        assertEquals(2, preRoll.getIntExtra("PREROLL_VIDEO_TYPE", -1));
        assertEquals(0, preRoll.getIntExtra("PREROLL_VIDEO_RESET_TIMEOUT", -1));
        assertEquals("{}", preRoll.getStringExtra("PREROLL_VIDEO_PARAMETERS"));
    }
}
