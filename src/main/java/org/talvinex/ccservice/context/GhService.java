/*
 * Lifecycle callbacks mirrored from the hosting activity; GhServiceManager forwards each one to
 * every registered service in registration order.
 */
package org.talvinex.ccservice.context;

import android.content.Intent;

public interface GhService {
    void onCreate();
    void onStart();
    void onStop();
    void onResume();
    void onPause();
    void onDestroy();
    void onNewIntent(Intent intent);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
