// Stand-in for SafeDK's DexBridge (com.safedk.android.internal), written from the app's caller
// (AppDT.onCreate passes the Application). SafeDK is not in the build, so it does nothing.
package com.safedk.android.internal;

import android.content.Context;

public final class DexBridge {

    private DexBridge() {
    }

    public static void appClassOnCreateBefore(Context context) {
    }
}
