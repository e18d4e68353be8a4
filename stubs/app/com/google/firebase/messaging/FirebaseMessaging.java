// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (firebase-messaging is not served here):
// topic (un)subscribe succeeds at once and only changes the kept set of topics.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        // The topic name is not checked here, while Firebase rejects names outside its allowed
        // pattern.
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }

    /** Test hook: the topics subscribed now (the live set; a test may clear it). */
    public synchronized Set<String> getTopics() {
        return topics;
    }
}
