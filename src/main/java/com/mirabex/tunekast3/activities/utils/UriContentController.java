/*
 * Routes a link string to a screen: http and https links start the configured web activity with
 * the URL, and optionally a title, as intent extras, while other schemes become an ACTION_VIEW
 * intent handed to whichever installed app resolves it. The constructor and setters only fill
 * fields, and resloverUrl reads them at call time. So the web activity and extra keys must be set
 * before an http link arrives, and resloverHttp can switch http handling off or on later.
 */
package com.mirabex.tunekast3.activities.utils;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.mirabex.tunekast3.activities.BaseActivity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;

/**
 * Opens a link inside the app: http(s) links in the configured web screen (while HTTP resolving
 * is on), other schemes (tel:, mailto:, market:...) in the app that handles them when
 * resolveSchemes is on.
 */
public class UriContentController {
    /**
     * Not final, unlike resolveSchemes, because resloverHttp can change it after construction.
     */
    private boolean resolveHttp;
    private final boolean resolveSchemes;
    private Class<?> webActivity;
    private String urlExtraKey;
    private String titleExtraKey;
    private String title;

    public UriContentController(boolean resolveHttp, boolean resolveSchemes, boolean resolveRedirects,
                                Class<?> webActivity, String urlExtraKey, String titleExtraKey, String title,
                                MirabexHttpUtils mirabexHttpUtils, HandlerWrapper handlerWrapper) {
        this.resolveHttp = resolveHttp;
        this.resolveSchemes = resolveSchemes;
        // Goes through the same setter the builder methods use, so titleExtraKey and title may be
        // null here too.
        setWebActiviy(webActivity, urlExtraKey, titleExtraKey, title);
    }

    /**
     * Returns this so calls chain with webActiviy and setWebActiviy.
     */
    public UriContentController resloverHttp(boolean resolveHttp) {
        this.resolveHttp = resolveHttp;
        return this;
    }

    /**
     * The web screen, with no title.
     */
    public UriContentController webActiviy(Class<?> webActivity, String urlExtraKey) {
        // Clears any title key and title set earlier, so later http links carry no title extra.
        return setWebActiviy(webActivity, urlExtraKey, null, null);
    }

    public UriContentController setWebActiviy(Class<?> webActivity, String urlExtraKey, String titleExtraKey, String title) {
        this.webActivity = webActivity;
        this.urlExtraKey = urlExtraKey;
        this.titleExtraKey = titleExtraKey;
        this.title = title;
        return this;
    }

    /**
     * True when the link was opened.
     */
    public boolean resloverUrl(String url, BaseActivity activity) {
        // Null and empty strings both count as not opened.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (!resolveHttp) {
                return false;
            }
            // The string exactly as given, not the parsed Uri, is passed under urlExtraKey.
            Intent intent = new Intent(activity, webActivity).putExtra(urlExtraKey, url);
            if (titleExtraKey != null) {
                intent.putExtra(titleExtraKey, title);
            }
            MirabexAppUtils.openActivity(activity, webActivity, intent);
            return true;
        }
        // A link without a scheme, such as "page.html", has a null scheme and falls through to
        // false.
        if (resolveSchemes && scheme != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // resolveActivity gives null when no installed app handles the intent; checking first
            // avoids the ActivityNotFoundException that startActivity would throw.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
                return true;
            }
        }
        return false;
    }
}
