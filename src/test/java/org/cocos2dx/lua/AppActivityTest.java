/*
 * Checks how AppActivity connects the services and how RequestResultActivity dispatches to a
 * module. A dynamic-proxy GhService records the name of each method the manager calls on it, which
 * shows both the forwarding and its order. A module named by class name in an intent extra must be
 * started and receive its result. A missing or unknown name must make the activity finish.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.talvinex.ccservice.context.GhService;
import org.talvinex.ccservice.context.GhServiceManager;
import org.talvinex.ccservice.locationManager.GhLocationService;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Before
    public void setUp() throws Exception {
        LuaCalls.reset();
    }

    @Test
    public void startHandsTheActivityToEveryServiceAndForwardsItsLifecycleInOrder() {
        final List<String> events = new ArrayList<>();
        // The handler returns null for every call, which fits callbacks with no result.
        GhService recorder = (GhService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {GhService.class}, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        // The recorder is added before the activity is built, so it also receives onCreate.
        GhServiceManager.getInstance().addService(recorder);

        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        AppActivity activity = controller.get();
        assertSame(activity, AppActivity.getInstance());
        assertSame(activity, GhServiceManager.getInstance().getServiceContext().getActivity());
        assertSame(activity, WechatUtils.getInstance().m_context);
        // A non-null getMe shows that onCreate added the location service.
        assertTrue(GhLocationService.getMe() != null);

        controller.newIntent(new Intent("again"));
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        activity.onRequestPermissionsResult(2, new String[0], new int[0]);
        controller.pause().stop().destroy();

        // setup gives onCreate, onStart and onResume. The later calls follow, and pause, stop and
        // destroy close the list in that order.
        assertEquals(Arrays.asList("onCreate", "onStart", "onResume", "onNewIntent", "onActivityResult",
                "onRequestPermissionsResult", "onPause", "onStop", "onDestroy"), events);
        // Destroying the only instance clears getInstance.
        assertNull(AppActivity.getInstance());
    }

    /** A module of another part of the game, named by the caller. */
    public static class PickModule implements RequestResultActivity.Module {
        /**
         * These are static because RequestResultActivity creates the module from its class name,
         * so the test never holds the instance.
         */
        static RequestResultActivity started;
        static int resultCode;

        @Override
        public void start(RequestResultActivity activity, Intent intent) {
            started = activity;
            activity.startActivityForResult(new Intent(Intent.ACTION_PICK), 7);
        }

        @Override
        public void onActivityResult(RequestResultActivity activity, int requestCode, int resultCode, Intent data) {
            // -100 marks a result for an unexpected request code, so the assertion fails unless 7
            // is passed through.
            PickModule.resultCode = requestCode == 7 ? resultCode : -100;
        }
    }

    @Test
    public void requestResultActivityStartsTheNamedModuleAndHandsItTheResult() {
        Intent intent = new Intent().putExtra(RequestResultActivity.KEY_MODULE_NAME, PickModule.class.getName());
        RequestResultActivity activity = Robolectric.buildActivity(RequestResultActivity.class, intent).setup().get();
        assertSame(activity, PickModule.started);

        ShadowActivity shadow = shadowOf(activity);
        // Delivers RESULT_OK for the intent that the module started with request code 7.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertEquals(Activity.RESULT_OK, PickModule.resultCode);
    }

    @Test
    public void requestResultActivityWithoutAModuleFinishes() {
        // A missing module name and one whose class does not exist both end with the activity
        // finishing.
        assertTrue(Robolectric.buildActivity(RequestResultActivity.class, new Intent()).setup().get().isFinishing());
        Intent unknown = new Intent().putExtra(RequestResultActivity.KEY_MODULE_NAME, "org.cocos2dx.lua.NoSuchModule");
        assertTrue(Robolectric.buildActivity(RequestResultActivity.class, unknown).setup().get().isFinishing());
    }
}
