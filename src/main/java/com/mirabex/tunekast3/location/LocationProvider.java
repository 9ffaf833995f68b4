package com.mirabex.tunekast3.location;

import com.google.inject.Singleton;

/**
 * Injected singleton, created at application start.
 */
@Singleton
public class LocationProvider {
}
