package com.axhive.utils;

/**
 * The app's toasts; in car mode they are left to the car's screen.
 */
public class CustomToast {
    /**
     * Tells whether the phone is driving a car's screen.
     */
    public interface CarModeInformationProvider {
        boolean isCarMode();
    }

    /**
     * Static, and null until the app assigns a provider.
     */
    public static CarModeInformationProvider carModeInformationProvider;
}
