package com.mirabex.tunekast3.activities;

/**
 * The current track's page, which the slider or the current track opens.
 */
public class SongInfoActivity extends WebInfoActivity {
    public SongInfoActivity() {
        // Reads the nxt_scrn_url and nxt_scrn_title extras instead of the default keys.
        super("nxt_scrn_url", "nxt_scrn_title");
    }
}
