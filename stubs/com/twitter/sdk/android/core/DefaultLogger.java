// Stand-in for Twitter Kit, which no registry serves: it keeps the configuration it is given.
package com.twitter.sdk.android.core;

public class DefaultLogger implements Logger {
    final int logLevel;

    public DefaultLogger(int logLevel) {
        this.logLevel = logLevel;
    }
}
