/*
 * Adapts the receiver's static connection flag into a CarModeInformationProvider by method
 * reference, so each query reads the current value.
 */
package com.mirabex.tunekast3.auto;

import com.axhive.utils.CustomToast;
import com.google.inject.Singleton;

/**
 * Android Auto support.
 */
@Singleton
public class AutoHelper {
    public static CustomToast.CarModeInformationProvider getCarModeInformationProvider() {
        return AndroidAutoConnectedReceiver::isConnected;
    }
}
