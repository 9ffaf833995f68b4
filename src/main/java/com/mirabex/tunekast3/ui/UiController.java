package com.mirabex.tunekast3.ui;

import android.app.Activity;
import android.util.SparseArray;
import android.view.View;

/**
 * A part of a screen with its own view and controls, which are kept by key.
 */
public abstract class UiController {
    /**
     * Keyed by int. getControls returns this same instance, so changes go straight into it.
     */
    private final SparseArray<Object> controls = new SparseArray<>();

    public abstract void setView(View view);

    public abstract View getView();

    /**
     * Empty by default; subclasses override it when their view needs setup.
     */
    public void setupView() {
    }

    /**
     * What the back press did; e.g. MenuController gives 3 when it closed the menu, 1 otherwise.
     */
    public abstract int handleBackPressed(Activity activity);

    public abstract int getCategory();

    public SparseArray<Object> getControls() {
        return controls;
    }

    @Override
    public void finalize() {
    }
}
