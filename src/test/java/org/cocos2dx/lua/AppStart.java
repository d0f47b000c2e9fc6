package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.talvinex.ccservice.locationManager.GhLocationService;

/**
 * The start command (see README): Robolectric is the Android host that launches the game's
 * activity through create, start and resume, with the app's log on the console.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        ShadowLog.stream = System.out;
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).create().start().resume().get();
        System.out.println(activity + " resumed, location service added: " + GhLocationService.getMe());
    }
}
