package com.jalrera.MetricConversion;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test-side stand-in for the device's Google Play services, which Robolectric's device lacks: the
 * availability check reports them present.
 */
@Implements(GoogleApiAvailabilityLight.class)
public class PlayServicesAvailable {
    /**
     * Both overloads report SUCCESS, so the check passes whichever one the app calls.
     */
    @Implementation
    public int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    @Implementation
    public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
        return ConnectionResult.SUCCESS;
    }
}
