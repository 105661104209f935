// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService
// (com.google.firebase.messaging), written from the app's caller (CloudMessage, which extends it).
// Nothing delivers messages here on its own: a caller hands a RemoteMessage to a service instance
// by calling onMessageReceived.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    /** Called with each message that is handed to the service. Does nothing here. */
    public void onMessageReceived(RemoteMessage message) {
    }

    /** Called with a new registration token. Does nothing here. */
    public void onNewToken(String token) {
    }

    /** The service is started, not bound. */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
