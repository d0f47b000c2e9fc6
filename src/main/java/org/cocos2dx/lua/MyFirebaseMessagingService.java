/*
 * Bridges Firebase Cloud Messaging events into the Lua side of a Cocos2d-x game. Token refreshes
 * and data messages are packed into JSON objects and passed as strings to named global Lua
 * functions. Lua code can also ask for the current token and receive the answer through a Lua
 * function handle. Every Lua call is posted to the GL thread of the running AppActivity. When no
 * activity instance exists, the call is dropped without notice.
 */
package org.cocos2dx.lua;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

        public static String TAG = "MyFirebaseMessagingService";

        @Override
        public void onNewToken(String newToken) {
            Log.d(TAG, "Refreshed token: " + newToken);
            try
            {
                // Lua receives a string such as {"fcmToken":"..."}. If the activity is not up when
                // the refresh arrives, callGlobalLuaFunction returns early and this token is not
                // passed on from here.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("fcmToken", newToken);
                callGlobalLuaFunction("__etopoker_android_fcm_onNewToken", jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "onMessageReceived ");

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
            try
            {
                JSONObject jsonObject = new JSONObject();
                // The data map holds strings, so each value reaches Lua as a JSON string. For
                // example, a payload entry score=10 arrives as {"score":"10"}.
                for(String key: remoteMessage.getData().keySet()){
                    jsonObject.put(key, remoteMessage.getData().get(key));
                }
                callGlobalLuaFunction("__etopoker_android_onMessageReceived", jsonObject);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }


    /**
     * These overloads serialize the JSONObject before delegating. A null object is passed on as a
     * null string, not as the text "null".
     */
    public static void callLuaFunction(final int handle, JSONObject jsonObj){
        callLuaFunction(handle, jsonObj!=null ? jsonObj.toString() : null);
    }

    public static void callGlobalLuaFunction(final String funcName, JSONObject jsonObj){
        callGlobalLuaFunction(funcName, jsonObj!=null ? jsonObj.toString() : null);
    }

    /**
     * Calls the Lua function held by the handle on the GL thread and then releases the handle.
     * Because of the release, each handle can be answered only once through this path.
     */
    public static void callLuaFunction(final int handle, final String argString){
        AppActivity instance = AppActivity.getInstance();
        if (instance == null) {
            return;
        }
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handle, argString);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(handle);
            }
        });
    }


    /**
     * Unlike callLuaFunction, this looks the function up by its global name and releases nothing,
     * so it can be called any number of times.
     */
    public static void callGlobalLuaFunction(final String funcName, final String argString){
        AppActivity instance = AppActivity.getInstance();
        if (instance == null) {
            return;
        }
        Log.d(TAG, "call global lua function "+funcName);
        Log.d(TAG, "argString = "+argString);
        instance.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaGlobalFunctionWithString(funcName, argString);
            }
        });
    }

    // luaFunction args = jasonString
    public static void luaGetFirebaseTokenAsync(final int luaFunc)
    {
        // Asks Firebase for the current registration token. When the task finishes, the listener
        // answers the Lua handle with {"fcmToken":...} on success or {"errorStr":...} on failure,
        // never both. The handle is released after that single reply.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "getInstanceId failed", task.getException());
                        }

                        String fcmToken;
                        String errorStr;
                        fcmToken = task.isSuccessful() ? task.getResult() : null;
                        errorStr = task.isSuccessful() ? null : task.getException().getLocalizedMessage();

                        boolean isError = !task.isSuccessful();

                        try{
                            JSONObject jsonObject = new JSONObject();
                            if(isError){
                                if(isError)
                                    jsonObject.put("errorStr", errorStr);
                                else
                                    jsonObject.put("errorStr", "error");
                            }else{
                                jsonObject.put("fcmToken", fcmToken);
                            }

                            MyFirebaseMessagingService.callLuaFunction(luaFunc, jsonObject);
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                });
    }
}
