package org.talvinex.ccservice.context;

import android.content.Intent;

/**
 * Base of the services that GhServiceManager drives: every lifecycle callback is empty, so a
 * service overrides only what it needs.
 */
public abstract class GhBaseService implements GhService {
    private static GhBaseService mMySelf;

    public GhBaseService() {
        mMySelf = this;
    }

    public static GhServiceContext getServiceContext() {
        return GhServiceManager.getInstance().getServiceContext();
    }

    /**
     * The service instance created last.
     */
    public static GhBaseService getMySelf() {return mMySelf;}

    @Override public void onCreate() {}
    @Override public void onStart() {}
    @Override public void onStop() {}
    @Override public void onResume() {}
    @Override public void onPause() {}
    @Override public void onDestroy() {}
    @Override public void onNewIntent(Intent intent) {}
    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    @Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}
}
