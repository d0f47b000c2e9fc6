/*
 * Runs the Cocos2d-x game activity and connects it to the native services. On create it records
 * itself as the current instance, gives itself to GhServiceManager, adds a GhLocationService and
 * hands itself to WechatUtils. After that, each lifecycle, new-intent, activity-result and
 * permission-result callback goes to the manager, always after the superclass has handled it. On
 * resume, WechatUtils is also told to deliver any cached answer.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.talvinex.ccservice.context.GhServiceManager;
import org.talvinex.ccservice.locationManager.GhLocationService;

/**
 * The game's activity: it hands itself to the services and forwards every lifecycle event to
 * them.
 */
public class AppActivity extends Cocos2dxActivity {
    /**
     * Static so other classes can reach the live game without holding a reference. It points at
     * the last created instance until that same instance is destroyed.
     */
    private static AppActivity mInstance = null;

    /**
     * The running activity, null when there is none.
     */
    public static AppActivity getInstance() {return mInstance;}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A second created activity overwrites the first here, which is why onDestroy compares
        // identity before clearing.
        mInstance = this;
        // The manager receives the activity before the location service is added, so services
        // reach it through the shared service context.
        GhServiceManager.getInstance().onCreateWithCocos2dActivity(this);
        GhServiceManager.getInstance().addService(new GhLocationService());
        WechatUtils.getInstance().initContext(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        GhServiceManager.getInstance().onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GhServiceManager.getInstance().onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GhServiceManager.getInstance().onResume();
        // A WeChat answer that arrived while the game was in the background reaches Lua now.
        WechatUtils.getInstance().handleCacheIntent();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GhServiceManager.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GhServiceManager.getInstance().onDestroy();
        // Clears the field only while it still points at this activity, so destroying an older
        // instance cannot null out a newer one that replaced it.
        if (mInstance == this) {
            mInstance = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GhServiceManager.getInstance().onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GhServiceManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GhServiceManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
