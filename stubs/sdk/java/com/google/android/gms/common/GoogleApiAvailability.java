// Stand-in for Play services' GoogleApiAvailability (com.google.android.gms.common), written from
// the app's caller StartActivity.checkPlayServices.
// The Play services stand-ins are always present, so they are reported available.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0: available. */
    public int isGooglePlayServicesAvailable(Context context) {
        return 0;
    }

    /** No error can be fixed by the user, since none is ever reported. */
    public boolean isUserResolvableError(int errorCode) {
        return false;
    }

    /** No dialog: there is never an error to resolve. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        return null;
    }
}
