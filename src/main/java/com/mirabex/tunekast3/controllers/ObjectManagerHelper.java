package com.mirabex.tunekast3.controllers;

import com.google.inject.Singleton;

/**
 * Injected singleton, created at application start.
 */
@Singleton
public class ObjectManagerHelper {
}
