package com.axhive.logging;

import android.content.Context;

/**
 * Gives the logging setup the application context.
 */
public interface ContextGetter {
    /**
     * Must give a usable context before LogFactory reads preferences or builds the file logger.
     */
    Context getContext();
}
