/*
 * Checks how GhLocationService reports GPS fixes to a Lua function. Setup grants the location
 * permissions, builds AppActivity and enables the GPS provider, and the test then simulates fixes.
 * Each fix reaches Lua as "unknown,lon,lat,alt,accuracy,0,0", and a lost provider is reported as
 * "error,null". Updates start with setStartLocation, pause with the activity and end with
 * setStopLocation.
 */
package org.talvinex.ccservice.locationManager;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.LuaCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GhLocationServiceTest {
    private ActivityController<AppActivity> controller;
    private ShadowLocationManager gps;

    @Before
    public void setUp() throws Exception {
        LuaCalls.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        gps = shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    /**
     * Both the wall-clock time and the elapsed-realtime time are set to now, so a fix counts as
     * fresh.
     */
    private static Location fix(double lon, double lat) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLongitude(lon);
        location.setLatitude(lat);
        location.setAltitude(50.0);
        location.setAccuracy(12.0f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    @Test
    public void startSendsTheFreshCachedFixThenEachNewFixToTheLuaFunction() {
        gps.simulateLocation(fix(116.4, 39.9));
        GhLocationService.setStartLocation(7);
        // A fresh last-known fix is sent at once when updates start, before any new fix arrives.
        assertEquals(Collections.singletonList("function 7 unknown,116.4,39.9,50.0,12.0,0,0"), LuaCalls.calls());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        gps.simulateLocation(fix(117.0, 40.0));
        assertEquals(Arrays.asList("function 7 unknown,116.4,39.9,50.0,12.0,0,0",
                "function 7 unknown,117.0,40.0,50.0,12.0,0,0"), LuaCalls.calls());
        // getVersion answers "1".
        assertEquals("1", GhLocationService.getVersion());
    }

    @Test
    public void aStaleCachedFixIsNotSentAndALostProviderSendsAnError() {
        gps.simulateLocation(fix(116.4, 39.9));
        // Six seconds is enough for the cached fix to count as too old, so starting sends nothing.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        GhLocationService.setStartLocation(7);
        assertEquals(Collections.emptyList(), LuaCalls.calls());

        // Disabling the provider while updates run sends "error,null".
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertEquals(Collections.singletonList("function 7 error,null"), LuaCalls.calls());
    }

    @Test
    public void updatesPauseWithTheGameAndEndOnStop() {
        GhLocationService.setStartLocation(7);
        controller.pause();
        // While paused, a new fix reaches nothing.
        gps.simulateLocation(fix(116.4, 39.9));
        assertEquals(Collections.emptyList(), LuaCalls.calls());

        controller.resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        gps.simulateLocation(fix(117.0, 40.0));
        List<String> started = Arrays.asList("function 7 unknown,116.4,39.9,50.0,12.0,0,0",
                "function 7 unknown,117.0,40.0,50.0,12.0,0,0");
        // On resume, the fix that arrived during the pause is sent first as the last-known fix,
        // then the new one.
        assertEquals(started, LuaCalls.calls());

        GhLocationService.setStopLocation();
        controller.pause().resume();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5));
        gps.simulateLocation(fix(118.0, 41.0));
        // After setStopLocation, a pause and resume does not restart updates, so the list is
        // unchanged.
        assertEquals(started, LuaCalls.calls());
    }
}
