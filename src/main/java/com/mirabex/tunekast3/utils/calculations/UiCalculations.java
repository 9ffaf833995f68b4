/*
 * Converts dp to pixels by the screen density, e.g. 16 dp at density 2.0 gives 32 px.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.content.Context;

import com.google.inject.Singleton;

/**
 * Screen size calculations.
 */
@Singleton
public class UiCalculations {
    public static float dpToPx(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
