/*
 * Shows an episode's podcast and episode titles and streams its audio while the screen exists.
 * onCreate takes the controller and a parser from the application's injector, parses the episode
 * from the intent, builds a two-line layout and starts asynchronous preparation that plays the
 * audio once ready. onDestroy releases the player and stops audio through the controller.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.axhive.logging.LogFactory;
import com.google.inject.Injector;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.Episode;
import com.mirabex.tunekast3.parsers.Parser;
import com.mirabex.tunekast3.parsers.ParserFactory;

import java.io.IOException;

import roboguice.RoboGuice;

/**
 * An episode that the slider or the current track opens: its podcast and episode titles, and its
 * audio played until the screen is gone.
 */
public class EpisodeActivity extends Activity {
    private AudioServiceController audioServiceController;
    private MediaPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The screen extends plain Activity rather than BaseActivity, so it fetches its objects
        // from the application's injector itself.
        Injector injector = RoboGuice.getInjector(getApplicationContext());
        audioServiceController = injector.getInstance(AudioServiceController.class);
        Parser<DownloadItem> parser = injector.getInstance(ParserFactory.class).getParser(DownloadItem.class);
        // The item comes from the extra keyed by the class's simple name, "DownloadItem".
        Episode episode = parser.parse(getIntent().getStringExtra(DownloadItem.class.getSimpleName())).getEpisode();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (String title : new String[]{episode.getPodcastTitle(), episode.getEpisodeTitle()}) {
            TextView view = new TextView(this);
            view.setText(title);
            layout.addView(view);
        }
        setContentView(layout);

        player = new MediaPlayer();
        // The listener receives the prepared player, so the method reference starts playback as
        // soon as asynchronous preparation finishes.
        player.setOnPreparedListener(MediaPlayer::start);
        try {
            player.setDataSource(episode.getAudioUrl());
            player.prepareAsync();
            // This runs right after preparation is queued, before any sound plays. When
            // setDataSource throws, it is skipped and the failure is only logged.
            audioServiceController.playEpisode(true);
        } catch (IOException e) {
            LogFactory.get().e(EpisodeActivity.class, "fail to play episode: " + episode.getAudioUrl(), e);
        }
    }

    @Override
    protected void onDestroy() {
        // release is allowed in any player state, including a failed or unprepared one.
        player.release();
        audioServiceController.stopAnyAudio();
        super.onDestroy();
    }
}
