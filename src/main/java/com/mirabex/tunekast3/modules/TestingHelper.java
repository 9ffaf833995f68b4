/*
 * Holds test hooks: static fake coordinates shared across the class, and a per-instance tester
 * built by reflection from a class name. getInstance goes through the RoboGuice injector, so with
 * @Singleton each call on the same injector yields the same TestingHelper and tester.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;

import com.google.inject.Singleton;

import roboguice.RoboGuice;

/**
 * Test support: a fake location and a tester object created by class name.
 */
@Singleton
public class TestingHelper {
    /**
     * Static and package-private, so set through setFakeLocation and readable by any class in this
     * package.
     */
    static String fakeLatitude;
    static String fakeLongitude;
    private Object tester;

    public static void setFakeLocation(String latitude, String longitude) {
        fakeLatitude = latitude;
        fakeLongitude = longitude;
    }

    public static TestingHelper getInstance(Context context) {
        return RoboGuice.getInjector(context).getInstance(TestingHelper.class);
    }

    public void createAndSetTesterForName(Context context, String className) throws ReflectiveOperationException {
        // Needs an accessible no-argument constructor; a missing class or constructor throws a
        // ReflectiveOperationException to the caller and leaves the previous tester in place.
        tester = Class.forName(className).getDeclaredConstructor().newInstance();
    }
}
