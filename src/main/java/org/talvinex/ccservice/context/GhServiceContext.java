/*
 * Holds the Cocos2d-x activity for services and forwards work to its GL or UI thread. The
 * constructor is package-private, so only classes in this package, such as GhServiceManager,
 * create it.
 */
package org.talvinex.ccservice.context;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GhServiceContext {
    private Cocos2dxActivity mCocos2dActivity;

    GhServiceContext(Cocos2dxActivity cocos2dActivity) {
        mCocos2dActivity = cocos2dActivity;
    }

    public Cocos2dxActivity getActivity() {return mCocos2dActivity;}

    public void runOnGLThread(Runnable runnable) {
        mCocos2dActivity.runOnGLThread(runnable);
    }

    public void runOnUiThread(Runnable action) {
        mCocos2dActivity.runOnUiThread(action);
    }
}
