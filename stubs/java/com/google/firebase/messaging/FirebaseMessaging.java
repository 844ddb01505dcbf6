/*
 * Plain stand-in for Firebase Cloud Messaging, a push service that is not rebuilt here: it keeps
 * the topics this device subscribed to and delivers nothing.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();
    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getTopics() {
        return topics;
    }
}
