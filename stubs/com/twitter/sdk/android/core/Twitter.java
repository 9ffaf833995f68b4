// Stand-in for Twitter Kit, which no registry serves: it keeps the configuration it is given.
package com.twitter.sdk.android.core;

public class Twitter {
    private static TwitterConfig config;

    public static void initialize(TwitterConfig twitterConfig) {
        config = twitterConfig;
    }
}
