package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talvinex.iab.IABUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowLog;
import org.talvinex.ccservice.context.GhServiceManager;

/**
 * Test side of the Lua bridge: what Lua received, read from the engine stand-in's log, and fresh
 * singletons for each test, as a new process would have.
 */
public final class LuaCalls {
    private LuaCalls() {}

    /** Runs the posted GL-thread work, then lists the calls as "function ID ARG" or "global NAME ARG". */
    public static List<String> calls() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG)) {
            calls.add(item.msg);
        }
        return calls;
    }

    /** The argument of the last call to target ("global NAME" or "function ID"), as JSON; null when none. */
    public static JSONObject json(String target) throws JSONException {
        JSONObject found = null;
        for (String call : calls()) {
            if (call.startsWith(target + " ")) {
                found = new JSONObject(call.substring(target.length() + 1));
            }
        }
        return found;
    }

    public static void reset() throws Exception {
        Field services = GhServiceManager.class.getDeclaredField("mAllServices");
        services.setAccessible(true);
        ((List<?>) services.get(GhServiceManager.getInstance())).clear();
        clearStatic(IABUtils.class, "ms_utils");
        clearStatic(WechatUtils.class, "m_s_instance");
    }

    private static void clearStatic(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
