/*
 * Checks that MyFirebaseMessagingService passes tokens and data messages to Lua only while the
 * game activity exists. Messages are built from Bundles of string pairs, and answers are read back
 * from the Lua bridge log.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {
    private static final String MESSAGE = "global __etopoker_android_onMessageReceived";

    private ActivityController<AppActivity> game;
    private MyFirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        LuaCalls.reset();
        game = Robolectric.buildActivity(AppActivity.class).setup();
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * Takes alternating keys and values. An odd count would throw on the missing value.
     */
    private static RemoteMessage message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(bundle);
    }

    @Test
    public void newTokensAndTheTokenAskedForReachLua() throws Exception {
        service.onNewToken("t1");
        assertEquals("t1", LuaCalls.json("global __etopoker_android_fcm_onNewToken").getString("fcmToken"));

        // Lua function 9 asks for the token. It receives the token as JSON, and its reference is
        // then released as the last call in the log.
        MyFirebaseMessagingService.luaGetFirebaseTokenAsync(9);
        List<String> calls = LuaCalls.calls();
        assertFalse(LuaCalls.json("function 9").getString("fcmToken").isEmpty());
        assertEquals("release 9", calls.get(calls.size() - 1));
    }

    @Test
    public void dataMessagesReachLuaAsFlatJsonAndNotificationsAloneDoNot() throws Exception {
        service.onMessageReceived(message("count", "3", "kind", "bonus"));
        JSONObject data = LuaCalls.json(MESSAGE);
        assertEquals("3", data.getString("count"));
        assertEquals("bonus", data.getString("kind"));
        // Each data pair becomes one flat key, so two pairs give exactly two keys and no extra
        // fields.
        assertEquals(2, data.length());

        int before = LuaCalls.calls().size();
        // A bundle holding only a gcm.notification key is a notification with no data, so nothing
        // reaches Lua.
        service.onMessageReceived(message("gcm.notification.body", "Your chips are waiting"));
        assertEquals(before, LuaCalls.calls().size());
    }

    @Test
    public void withoutTheGameRunningEverythingIsDropped() {
        // Destroying the only activity clears AppActivity.getInstance. The new-token, message and
        // token-request paths then send nothing.
        game.pause().stop().destroy();
        service.onNewToken("t2");
        service.onMessageReceived(message("count", "3"));
        MyFirebaseMessagingService.luaGetFirebaseTokenAsync(9);
        assertEquals(Collections.emptyList(), LuaCalls.calls());
        assertTrue(AppActivity.getInstance() == null);
    }
}
