package com.mirabex.tunekast3.activities;

/**
 * A screen that the slider, the current track or the menu opens: the page at its URL extra.
 */
public class WebContentActivity extends WebInfoActivity {
}
