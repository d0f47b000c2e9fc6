/*
 * Supplies device location to Lua scripts through the fused location provider. Lua calls
 * setStartLocation with a callback id, and on the UI thread startLocation first answers with a
 * recent cached fix. It then requests high-accuracy updates every 5 seconds, and each fix, or a
 * loss of availability, is posted to the GL thread as a comma-separated string for that Lua
 * function. The request flag survives onPause, which drops the updates, so onResume restarts them
 * until setStopLocation clears the flag.
 */
package org.talvinex.ccservice.locationManager;

import android.location.Location;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.Granularity;
import com.google.android.gms.location.LastLocationRequest;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

import org.talvinex.ccservice.context.GhBaseService;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GhLocationService extends GhBaseService
{
    public static String TAG = "GhLocationService";

    private FusedLocationProviderClient fusedLocationProviderClient;  //定位数据
    private boolean isRequestingLocationUpdates = false; //是否开始定位
    /**
     * Lua function id that every callback reads when it fires, so a later startLocation redirects
     * all pending and future deliveries to the newest id.
     */
    private int callLuaFunctionId;
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);
            Log.d(TAG, "定位返回--> locationAvailability = " + locationAvailability.isLocationAvailable());
            // Sends "error,null" only when the provider reports location unavailable; an available
            // state sends nothing.
            if(!locationAvailability.isLocationAvailable()) {
                Log.i(TAG, "定位失败--, 返回null");
                getServiceContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callLuaFunctionId,"error,null");
                    }
                });
            }
        }

        @Override
        public void onLocationResult(LocationResult locationResult) {
            if (locationResult == null) {
                Log.d(TAG, "定位返回--> LocationResult = 空");
                return;
            }
            Location location = locationResult.getLastLocation();
            // Prefers the final entry of the batch and falls back to getLastLocation when the list
            // is null or empty.
            if (locationResult.getLocations() != null && !locationResult.getLocations().isEmpty()) {
                // 取列表中最后一个位置
                location = locationResult.getLocations().get(locationResult.getLocations().size() - 1);
            }
            if (location != null) {
                // Field order is longitude, latitude, altitude, accuracy; for example longitude
                // 116.4, latitude 39.9, altitude 50.0 and accuracy 12.5 give
                // "unknown,116.4,39.9,50.0,12.5,0,0". The first and last two fields are fixed.
                final String backPath = "unknown," + location.getLongitude() + "," + location.getLatitude()
                        + "," + location.getAltitude() + "," + location.getAccuracy() + ",0,0";
                Log.d(TAG,"定位返回-->" + backPath);
                // Lua is invoked on the GL thread through the bridge, while this callback itself
                // runs on the main looper passed to requestLocationUpdates.
                getServiceContext().runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callLuaFunctionId,backPath);
                    }
                });
            } else {
                Log.d(TAG, "定位返回--> 无位置信息");
            }
        }
    };


    @Override
    public void onCreate()
    {
        super.onCreate();
        // The service context must already be set, because the manager calls this from inside
        // addService.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getServiceContext().getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes with the stored Lua id, so the flag and id left by the last startLocation decide
        // whether updates restart.
        if (isRequestingLocationUpdates) {
            startLocation(callLuaFunctionId);
        }
    }

    @Override
    public void onPause()
    {
        if (isRequestingLocationUpdates) {
            // 暂停更新但保留请求状态，以便恢复时重新开始定位
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    void startLocation(int callLuaFunctionId)
    {
        Log.d(TAG, "开始进行定位");
        // The flag is set before any request, so onPause and onResume track this session even
        // while the cached-fix lookup is still pending.
        isRequestingLocationUpdates = true;
        this.callLuaFunctionId = callLuaFunctionId;
        // Accepts a cached fix only if it is at most 5000 ms old and of fine granularity; a null
        // result sends nothing, and the update stream supplies the first answer.
        LastLocationRequest lastLocationRequest = new LastLocationRequest.Builder().setMaxUpdateAgeMillis(5 * 1000).setGranularity(Granularity.GRANULARITY_FINE).build();
        fusedLocationProviderClient.getLastLocation(lastLocationRequest)
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // 如果获取到之前的定位信息，则返回
                        if (location != null) {
                            final String backPath = "unknown," + location.getLongitude() + "," + location.getLatitude()
                                    + "," + location.getAltitude() + "," + location.getAccuracy() + ",0,0";
                            Log.d(TAG, "上次位置返回--> " + backPath);
                            getServiceContext().runOnGLThread(new Runnable() {
                                @Override
                                public void run() {
                                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(GhLocationService.this.callLuaFunctionId, backPath);
                                }
                            });
                        }
                    }
                });

        // The 5 * 1000 is the desired update interval in milliseconds.
        LocationRequest locationRequest = new LocationRequest.Builder(5 * 1000)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
                .build();
        // Removing the callback first means a restart from onResume or a repeated Lua call
        // re-registers it instead of stacking registrations.
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        fusedLocationProviderClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }



    void stopLocation()
    {
        Log.d(TAG, "正在结束定位");
        // Clearing the flag keeps onResume from restarting updates.
        isRequestingLocationUpdates = false;
        fusedLocationProviderClient.removeLocationUpdates(locationCallback);
    }

    public static void setStartLocation(final int luaFunctionId)
    {
        // Location calls are made on the UI thread, with the id captured as a final parameter for
        // the posted runnable.
        getServiceContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMe().startLocation(luaFunctionId);
            }
        });
    }

    public static void setStopLocation()
    {
        getServiceContext().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getMe().stopLocation();
            }
        });
    }

    public static GhLocationService getMe() {return (GhLocationService) getMySelf();}

    public static String getVersion() {
        return "1";
    }
}
