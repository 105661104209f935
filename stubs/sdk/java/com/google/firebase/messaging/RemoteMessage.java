// Stand-in for Firebase Cloud Messaging's RemoteMessage (com.google.firebase.messaging), written
// from the app's caller (CloudMessage.onMessageReceived reads getData()).
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteMessage {

    private final Map<String, String> data;

    /** A message carrying a copy of data. */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new LinkedHashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }
}
