package com.mirabex.tunekast3.activities;

import android.app.Activity;

/**
 * A screen that the slider, the current track or the menu opens.
 */
public class VideoActivity extends Activity {
}
