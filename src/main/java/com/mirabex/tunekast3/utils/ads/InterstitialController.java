package com.mirabex.tunekast3.utils.ads;

import com.google.inject.Singleton;

/**
 * Injected singleton, created at application start.
 */
@Singleton
public class InterstitialController {
}
