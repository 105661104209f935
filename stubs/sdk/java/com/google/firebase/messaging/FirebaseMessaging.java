// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (com.google.firebase.messaging),
// written from the app's callers (AppBase topics, CloudMessage.initialize,
// StartActivity.initServices). There is no messaging server here: topics are kept in a set and
// the token is made locally.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public final class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    /** Made once per process, so every getToken() gives the same value. */
    private final String token = "fcm-" + UUID.randomUUID();
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public Task<Void> subscribeToTopic(String topic) {
        synchronized (topics) {
            topics.add(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        synchronized (topics) {
            topics.remove(topic);
        }
        return Tasks.forResult(null);
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }

    /**
     * Not called by the app: the one reader of the topic set, so that tests can see what the app
     * subscribed to.
     */
    public Set<String> getSubscribedTopics() {
        synchronized (topics) {
            return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
        }
    }
}
