package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * A screen that the slider, the current track or the menu opens: the page at its URL extra, titled
 * by its title extra when one is given.
 */
public class WebInfoActivity extends Activity {
    private final String urlExtra;
    private final String titleExtra;

    public WebInfoActivity() {
        // These defaults are the extras MenuBroadcastReceiver puts for web items.
        this("content_url", "content_title");
    }

    protected WebInfoActivity(String urlExtra, String titleExtra) {
        this.urlExtra = urlExtra;
        this.titleExtra = titleExtra;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String title = getIntent().getStringExtra(titleExtra);
        // A null or empty title keeps the activity's own title.
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        WebView webView = new WebView(this);
        setContentView(webView);
        // The URL is loaded exactly as given in the extra.
        webView.loadUrl(getIntent().getStringExtra(urlExtra));
    }
}
