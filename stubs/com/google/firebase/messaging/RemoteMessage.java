package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Cloud Messaging's message, built from the Bundle that FCM hands in. Keys
 * under "gcm.notification." make up the notification; every other string is data.
 */
public class RemoteMessage {
    private static final String NOTIFICATION_PREFIX = "gcm.notification.";

    private final Map<String, String> mData = new HashMap<>();
    private final Notification mNotification;

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith(NOTIFICATION_PREFIX)) {
                mData.put(key, (String) value);
            }
        }
        String body = bundle.getString(NOTIFICATION_PREFIX + "body");
        mNotification = body != null ? new Notification(body) : null;
    }

    public Map<String, String> getData() {return mData;}

    public Notification getNotification() {return mNotification;}

    public static class Notification {
        private final String mBody;

        Notification(String body) {
            mBody = body;
        }

        public String getBody() {return mBody;}
    }
}
