/*
 * Stand-in for Firebase Cloud Messaging (com.google.firebase.messaging.FirebaseMessaging), a push
 * service that is not rebuilt and reached over no network: the topics subscribed to are kept in
 * the SharedPreferences "firebase_messaging" (key "topics"), where getTopics() reads them.
 */
package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public final class FirebaseMessaging {
    private final SharedPreferences prefs;

    private FirebaseMessaging(Context context) {
        prefs = context.getSharedPreferences("firebase_messaging", Context.MODE_PRIVATE);
    }

    public static FirebaseMessaging getInstance() {
        return new FirebaseMessaging(ActivityThread.currentApplication());
    }

    public void subscribeToTopic(String topic) {
        Set<String> topics = getTopics();
        topics.add(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    public void unsubscribeFromTopic(String topic) {
        Set<String> topics = getTopics();
        topics.remove(topic);
        prefs.edit().putStringSet("topics", topics).commit();
    }

    public Set<String> getTopics() {
        return new HashSet<String>(prefs.getStringSet("topics", new HashSet<String>()));
    }
}
