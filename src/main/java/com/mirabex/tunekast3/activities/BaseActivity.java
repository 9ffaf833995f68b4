/*
 * Base for the app's screens. RoboGuice fills the injected fields while RoboActivity handles
 * onCreate. The lifecycle callbacks are mapped onto three hooks: onRestore, then onLoad after
 * creation completes, and onSave when state is saved. Each resume tells every added module and
 * then starts the analytics session when that helper exists; each pause undoes this in reverse
 * order before the platform's own pause.
 */
package com.mirabex.tunekast3.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.AnalyticsHelper;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.FlurryHelper;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * The app's screens: injected members, and the added modules told of each pause and resume, the
 * Flurry session running while a screen is in front.
 */
public abstract class BaseActivity extends RoboActivity {
    /**
     * These are set only once RoboActivity's onCreate has run, so subclasses may use them from
     * their own onCreate after the super call.
     */
    @Inject
    protected StorageDAO storageDAO;

    @Inject
    protected AudioServiceController audioServiceController;

    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    @Inject
    private AnalyticsHelper analyticsHelper;

    @Inject
    protected ApplicationModuleFactory moduleFactory;

    /**
     * Each screen owns its own wrapper, created together with the activity.
     */
    private final HandlerWrapper handlerWrapper = new HandlerWrapper();

    protected abstract void onSave();

    protected abstract void onRestore();

    protected abstract void onLoad();

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onCreate, onStart and any onRestoreInstanceState, so onLoad sees
        // the finished views and comes after onRestore when state is restored.
        super.onPostCreate(savedInstanceState);
        onLoad();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The super call stores the views' state first; onSave receives no Bundle.
        onSave();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        onRestore();
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ApplicationModule module : moduleFactory.getModules()) {
            module.onResume(this);
        }
        FlurryHelper.FlurryExtension flurry = FlurryHelper.get(moduleFactory);
        if (flurry != null) {
            flurry.startSession();
        }
    }

    @Override
    protected void onPause() {
        // Pause reverses resume: the session stops first, then the modules are told, and the
        // platform's pause comes last.
        FlurryHelper.FlurryExtension flurry = FlurryHelper.get(moduleFactory);
        if (flurry != null) {
            flurry.stopSession();
        }
        for (ApplicationModule module : moduleFactory.getModules()) {
            module.onPause(this);
        }
        super.onPause();
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    public MirabexHttpUtils getMirabexHttpUtils() {
        return mirabexHttpUtils;
    }

    public AnalyticsHelper getAnalyticsHelper() {
        return analyticsHelper;
    }

    /**
     * Spins the progress view until hideIndicator.
     */
    public void showIndicator(View indicator) {
        // Pivots at half the view's width and height, so the view turns about its centre: one full
        // turn every 1000 ms, at a constant speed, with no end.
        RotateAnimation rotation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotation.setDuration(1000);
        rotation.setRepeatCount(Animation.INFINITE);
        rotation.setInterpolator(new LinearInterpolator());
        indicator.setVisibility(View.VISIBLE);
        indicator.startAnimation(rotation);
    }

    public void hideIndicator(View indicator) {
        // Clearing the animation stops the endless rotation; GONE also frees the indicator's space
        // in the layout.
        indicator.clearAnimation();
        indicator.setVisibility(View.GONE);
    }
}
