/*
 * Keeps the account's latitude and longitude current from Android location fixes and may trigger
 * the auto-match screen once a fix arrives. Registering the proxy hands start() to MainThread.run.
 * start() subscribes this object to the passive provider and two inner listeners to the network
 * and GPS providers, then seeds coordinates from each provider's last known location. Every fix,
 * from any of the three, writes into the shared AFAccountData, sets _isLocated and calls
 * jumpToEventAutoMatch, which also depends on the _isAlreadyToJump flag set from outside. onRemove
 * unsubscribes all three listeners.
 */
package com.x.dauglas.atfirstsight.main.models;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.lidroid.xutils.util.LogUtils;
import com.x.dauglas.atfirstsight.AFFacade;
import com.x.dauglas.atfirstsight.main.models.account.AFAccountData;
import com.x.dauglas.atfirstsight.main.models.event.EventData;
import com.x.dauglas.quickframework.utils.MainThread;

import org.puremvc.java.multicore.patterns.proxy.Proxy;

public class AFGPSAgent extends Proxy implements LocationListener {

    public static final String NAME = "gps_agent";

    public Context _context;
    private LocationManager _mgr;
    private boolean _isLocated = false;

    /**
     * Gate for jumpToEventAutoMatch: while false, location fixes update coordinates but never send
     * the auto-match notification.
     */
    private boolean _isAlreadyToJump = false;

    public AFGPSAgent(Context ctx) {
        super(NAME, null);
        _context = ctx;
        _mgr = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    }

    public static void register(Context ctx) {
        // Registers only when no proxy of this NAME exists, so a second call does nothing and only
        // one set of location subscriptions is made.
        if (!AFFacade.get().hasProxy(NAME)) {
            AFFacade.get().registerProxy(new AFGPSAgent(ctx));
        }
    }

    public boolean checkEnable() {
        EventData eventData = AFFacade.getEventData();
        // True if the network provider is on, or a fix was already obtained, or the event data
        // already lists nearby schools; any one is enough, so a disabled provider is tolerated
        // when a position is already known.
        return _mgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER) || isLocated() || eventData.getNearbySchoolList().size() > 0;
    }

    @Override
    public void onRegister() {
        LogUtils.d(NAME + ": register");
        MainThread.run(new Runnable() {
            @Override
            public void run() {
                start();
            }
        });
    }

    @Override
    public void onRemove() {
        LogUtils.w(NAME + ": remove");

        _mgr.removeUpdates(this);
        _mgr.removeUpdates(_GPSListener);
        _mgr.removeUpdates(_networkListener);
    }

    @Override
    public void onLocationChanged(Location loc) {
        LogUtils.v(String.format("GPSAgent: PASSIVE_PROVIDER locations {%f, %f}", loc.getLatitude(), loc.getLongitude()));

        AFAccountData accountData = AFFacade.getAccountData();
        accountData.setLongitude(loc.getLongitude());
        accountData.setLatitude(loc.getLatitude());

        _isLocated = true;
        // Requesting again with the same listener replaces the 200 ms request made in start(), so
        // after the first fix passive updates come at most every 10 seconds.
        _mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 10000, 0, this);
        jumpToEventAutoMatch();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        LogUtils.d("GPSAgent: onStatusChanged = " + status + "i = " + extras);
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    private void start() {
        LogUtils.d("GPSAgent: start.");

        // A minimum time of 200 ms and a distance of 0 ask for fixes as often as possible until
        // the first one arrives; each listener then slows itself to 10 s.
        _mgr.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 200, 0, this);
        _mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 200, 0, _networkListener);
        _mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 200, 0, _GPSListener);

        // Seeds coordinates from cached fixes so the account has a position before any live update
        // arrives.
        fetchLastKnownLocation();
        LogUtils.d("start GPS location");
    }

    public void fetchLastKnownLocation() {

        // Providers are read in this order and each non-null result overwrites the previous one,
        // so a cached GPS fix wins over network, which wins over passive; a provider with no
        // cached fix leaves earlier values in place.
        saveLocation(LocationManager.PASSIVE_PROVIDER);
        saveLocation(LocationManager.NETWORK_PROVIDER);
        saveLocation(LocationManager.GPS_PROVIDER);
    }

    private void saveLocation(String provider) {
        AFAccountData accountData = AFFacade.getAccountData();
        Location loc = _mgr.getLastKnownLocation(provider);
        LogUtils.d("GPSAgent: " + provider + " " + loc);
        if (loc != null) {
            accountData.setLongitude(loc.getLongitude());
            accountData.setLatitude(loc.getLatitude());

            _isLocated = true;
        }
    }

    public boolean isLocated() {
        return _isLocated;
    }

    private LocationListener _networkListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            LogUtils.d("NETWORK location:" + loc);

            AFAccountData accountData = AFFacade.getAccountData();
            accountData.setLongitude(loc.getLongitude());
            accountData.setLatitude(loc.getLatitude());

            _isLocated = true;

            jumpToEventAutoMatch();

            _mgr.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 10000, 0, this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private LocationListener _GPSListener = new LocationListener() {

        @Override
        public void onLocationChanged(Location loc) {
            LogUtils.d("GPS location:" + loc);

            AFAccountData accountData = AFFacade.getAccountData();
            accountData.setLongitude(loc.getLongitude());
            accountData.setLatitude(loc.getLatitude());

            _isLocated = true;
            jumpToEventAutoMatch();

            _mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 10000, 0, this);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private void jumpToEventAutoMatch() {

        EventData eventData = AFFacade.getEventData();

        // Fires only when _isAlreadyToJump is set, the nearby school list is non-empty, the user
        // is not registered and the auto-match jump flag is not yet set; for example, with two
        // nearby schools, no registration and no jump flag, any fix sends the notification.
        if (!(eventData.isAutoMatchEventJump() || eventData.isRegister() ||
                eventData.getNearbySchoolList().size() <= 0) && _isAlreadyToJump) {
            eventData.readAutoMatchEvent();
            eventData.readAutoMatchEventJump();
            AFFacade.get().sendNotification("EVENT_AUTOMATCH_UI_SHOW_NO_ANIM");
        }
    }

    public void setAlreadyToJump(boolean isAlreadyToJump) {
        _isAlreadyToJump = isAlreadyToJump;
    }
}
