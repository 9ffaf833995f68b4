package com.mirabex.tunekast3.modules;

/**
 * The user's Gigya sign-in. Gigya is a sign-in service with no module here, so the user is
 * always signed out.
 */
public class GigyaHelper {
    public static final int STATUS_SIGNED_OUT = 0;
    public static final int STATUS_SIGNED_IN = 1;

    /**
     * Always signed out; callers never get STATUS_SIGNED_IN from here.
     */
    public int getUserStatusWithoutOfSkipFlag() {
        return STATUS_SIGNED_OUT;
    }
}
