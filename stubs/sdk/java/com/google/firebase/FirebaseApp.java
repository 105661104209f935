// Stand-in for Firebase's FirebaseApp (com.google.firebase), written from the app's caller
// (AppBase.initFirebase); the Firebase SDK is not available here and there is no project to
// connect to.
package com.google.firebase;

import android.content.Context;

public final class FirebaseApp {

    private static FirebaseApp instance;

    private FirebaseApp() {
    }

    /** Nothing to set up: returns the one app instance. */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
