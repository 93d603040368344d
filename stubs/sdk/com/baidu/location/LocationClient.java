// Stand-in for the Baidu location SDK (com.baidu.location.LocationClient): no Baidu location
// service. start() answers once, on the main thread, with the device's own last known location
// (android.location.LocationManager, newest fix of the enabled providers; its coordinates are passed
// on as they are, not converted to the requested coorType), or TypeCriteriaException when there is
// none or location access is not granted.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void start() {
        started = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = locate();
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    private BDLocation locate() {
        Location best = null;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (manager != null) {
            try {
                for (String provider : manager.getProviders(true)) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null && (best == null || last.getTime() > best.getTime())) {
                        best = last;
                    }
                }
            } catch (SecurityException e) {
                best = null;
            }
        }
        if (best == null) {
            // No fix gives coordinates 0, 0 in this stub, while the Baidu SDK reports 4.9E-324 for
            // both on a failed location.
            return new BDLocation(BDLocation.TypeCriteriaException, 0, 0);
        }
        // Any provider but GPS, passive included, is reported here as a network fix, and
        // TypeOffLineLocation is never produced; the Baidu SDK takes the type from its own
        // service.
        int type = LocationManager.GPS_PROVIDER.equals(best.getProvider()) ? BDLocation.TypeGpsLocation
                : BDLocation.TypeNetWorkLocation;
        return new BDLocation(type, best.getLatitude(), best.getLongitude());
    }
}
