// Stand-in for Google Mobile Ads (an ad service): the legacy custom-event API that AdMob mediation
// calls the APS adapter through.
package com.google.android.gms.ads.mediation;

public interface MediationAdRequest {
}
