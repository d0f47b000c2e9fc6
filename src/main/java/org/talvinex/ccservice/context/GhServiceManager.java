/*
 * Process-wide registry that passes activity lifecycle events on to plugin services. The host
 * first calls onCreateWithCocos2dActivity to build the shared context, then registers services
 * with addService, then forwards each lifecycle callback. Each callback is relayed to every
 * service in the order the services were added.
 */
package org.talvinex.ccservice.context;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;

public class GhServiceManager {
    private static final GhServiceManager mInstance = new GhServiceManager();
    private GhServiceContext mServiceContext;
    private List<GhService> mAllServices = new ArrayList<>();

    public static GhServiceManager getInstance() {return mInstance;}
    private GhServiceManager(){}

    /**
     * Must run before addService for any service whose onCreate reads the service context, because
     * addService calls onCreate at once; calling it again replaces the context.
     */
    public void onCreateWithCocos2dActivity(Cocos2dxActivity cocos2dActivity) {
        mServiceContext = new GhServiceContext(cocos2dActivity);
    }

    public GhServiceContext getServiceContext() {return mServiceContext;}

    public void addService(GhService service) {
        // There is no duplicate check, so adding the same service twice makes it receive every
        // callback twice.
        mAllServices.add(service);
        service.onCreate();
    }

    public void onStart() {
        for (GhService service : mAllServices) {service.onStart();}
    }

    public void onStop() {
        for (GhService service : mAllServices) {service.onStop();}
    }

    public void onResume() {
        for (GhService service : mAllServices) {service.onResume();}
    }

    public void onPause() {
        for (GhService service : mAllServices) {service.onPause();}
    }

    public void onDestroy() {
        for (GhService service : mAllServices) {service.onDestroy();}
    }

    public void onNewIntent(Intent intent) {
        for (GhService service : mAllServices) {service.onNewIntent(intent);}
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (GhService service : mAllServices) {service.onActivityResult(requestCode, resultCode, data);}
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (GhService service : mAllServices) {service.onRequestPermissionsResult(requestCode, permissions, grantResults);}
    }
}
