/*
 * Caches battery and network state and pushes each change into the JavaScript layer.
 * initWithContext must store the activity before registerReceiver or any query that dereferences
 * it. Once registered, the receiver rewrites the static fields on battery and connectivity
 * broadcasts and calls window.jsGlobal.updateBattery or updateNetwork on the GL thread. The
 * getters return those cached values, while isNetworkConnected, isWifiConnected,
 * isMobileConnected, getConnectedType and getNetwordStatus query ConnectivityManager afresh on
 * each call.
 */
package org.cocos2dx.javascript.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Parcelable;
import android.telephony.TelephonyManager;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class NetWorkUtils {
    /**
     * Set only by the receiver: 0 no network, 1 mobile or any other connected type, 2 WiFi. This
     * numbering differs from getNetwordStatus, where WiFi is 1.
     */
    public static int netType = 0;
    /**
     * Both levels start at 100; this class only reads them, when reporting the network level.
     */
    public static int singnalLevel = 100;
    public static int wifiLevel = 100;

    /**
     * The battery status stays 0 until a broadcast reports one of the four handled states; the
     * level starts at 100.
     */
    static private int batteryStatus = 0;
    static private int batteryLevel = 100;
    static private AppActivity app;
    static private MyReceiver mReceiver;

    public static void initWithContext(final AppActivity a){
        app = a;
    }
    /**
     * Requires initWithContext first, because app is dereferenced here. Battery-changed is a
     * sticky broadcast, so registering delivers the current battery state at once.
     */
    public static void registerReceiver(){
        mReceiver = new MyReceiver();
        IntentFilter iFilter = new IntentFilter();

        // State changes, WIFI state changes, network disconnection broadcasts
        iFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        iFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        iFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // Power change broadcast
        iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        app.registerReceiver(mReceiver, iFilter);
    }

    /**
     * Clearing mReceiver makes a repeated call do nothing, as does a call made when no receiver
     * was registered.
     */
    public static void unregisterReceiver(){
        if(mReceiver != null) {
            app.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    static public int getBatteryStatus(){
        return batteryStatus;
    }

    static public int getBatteryLevel(){
        return batteryLevel;
    }

    static public int getNetworkType(){
        return netType;
    }

    /**
     * Follows netType: mobile returns singnalLevel, WiFi returns wifiLevel, and anything else
     * returns 0.
     */
    static public int getNetwordLevel(){
        if(netType == 1){
            return singnalLevel;
        }else if(netType == 2){
            return wifiLevel;
        }else{
            return 0;
        }
    }

    /**
     * Uses isAvailable rather than isConnected. Returns false when app is unset or there is no
     * active network.
     */
    public static boolean isNetworkConnected() {
        if(app!=null){
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null) {
                return netInfo.isAvailable();
            }
        }

        return false;
    }

    public static boolean isWifiConnected() {
        if (app != null) {
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                return netInfo.isAvailable();
            }
        }
        return false;
    }

  public static boolean isMobileConnected() {
      if(app!=null){
          ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo netInfo = cm.getActiveNetworkInfo();
          if (netInfo != null && netInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
              return netInfo.isAvailable();
          }
      }
        return false;
  }

  /**
   * Returns a ConnectivityManager type constant such as TYPE_WIFI, or -1 when app is unset, there
   * is no active network, or it is unavailable.
   */
  public static int getConnectedType() {
      if (app != null) {
          ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo netInfo = cm.getActiveNetworkInfo();
          if (netInfo != null && netInfo.isAvailable()) {
              return netInfo.getType();
          }
      }
        return -1;
  }

    /**
     * Codes: 0 offline or a non-WiFi, non-mobile type; 1 WiFi; 4 LTE when not roaming; 3 UMTS,
     * HSDPA or EVDO_0 when not roaming; 2 any other mobile network. For example, LTE while roaming
     * fails both checks and returns 2. app is used without a check, so initWithContext must run
     * first.
     */
    static public int getNetwordStatus() {
        ConnectivityManager mConnectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mConnectivity.getActiveNetworkInfo();
        if (info == null) {
            return 0; // Offline
        }
        int netType = info.getType();
        if (netType == ConnectivityManager.TYPE_WIFI) {
            return 1; // WIFI
        } else if (netType == ConnectivityManager.TYPE_MOBILE) {
            int netSubType = info.getSubtype();
            // Mobile network: 4G, 3G, otherwise treated as 2G
            TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
            if (netSubType == TelephonyManager.NETWORK_TYPE_LTE && !tm.isNetworkRoaming()) {
                return 4; // 4G
            } else if (netSubType == TelephonyManager.NETWORK_TYPE_UMTS
                    ||netSubType == TelephonyManager.NETWORK_TYPE_HSDPA
                    ||(netSubType == TelephonyManager.NETWORK_TYPE_EVDO_0 && !tm.isNetworkRoaming())){
                return 3; // 3G
            }
            return 2; // 2G
        }
        return 0; // None
    }

    public static boolean isGPSEnabled(){
        // Dereferences app directly, so it needs initWithContext to have run.
        return ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Runs for each action in the registered filter; only the battery and connectivity branches
     * change the shared static fields.
     */
    static class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Battery changes
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // Converts to a percentage with float division, since integer division would give
                // 0 whenever level is below scale. For example, level 45 and scale 50 give 0.9,
                // times 100, so 90.
                int level = (int)(((float)intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0)/intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100))*100);

                batteryLevel = level;

                // Maps charging to 1, discharging to 2, not charging to 3 and full to 4. Any other
                // status, including the default of 1, leaves the previous batteryStatus unchanged.
                switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, 1)) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        batteryStatus = 1;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        batteryStatus = 2;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        batteryStatus = 3;
                        break;
                    case BatteryManager.BATTERY_STATUS_FULL:
                        batteryStatus = 4;
                        break;
                }

                // Snapshots the values into finals so the Runnable, which runs later on another
                // thread, reports the state as it was at this broadcast.
                final int batteryLevelValue = batteryLevel;
                final int batteryStatusValue = batteryStatus;

                // The JavaScript is evaluated on the GL thread, and it is guarded by
                // window.jsGlobal so it does nothing until that object exists.
                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        Cocos2dxJavascriptJavaBridge.evalString("if(window.jsGlobal){window.jsGlobal.updateBattery(" + batteryLevelValue + "," + batteryStatusValue +");}");
                    }
                });
            }

            // WIFI on/off
            if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                switch (intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0)) {
                    default:
                        break;
                }
            }
            // Is it connected to a router
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {

                Parcelable parcelableExtra = intent
                        .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;

                    networkInfo.getState();
                }
            }

            // Connectivity change broadcast
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

                // A connected WiFi network gives 2, any other connected type gives 1, and null or
                // not connected gives 0.
                if (activeNetInfo != null && activeNetInfo.isConnected()) {// connected to the network
                    if (ConnectivityManager.TYPE_WIFI == activeNetInfo.getType()) {
                        netType = 2;
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        netType = 1;
                    } else {
                        netType = 1;
                    }
                } else {// No network
                    netType = 0;
                }

                // Captures the level values at broadcast time, for the same reason as the battery
                // snapshot.
                final int netTypeValue = netType;
                final int signalLevelValue = singnalLevel;
                final int wifiLevelValue = wifiLevel;

                app.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        // The second argument is wifiLevel for WiFi and singnalLevel otherwise,
                        // including when offline, whereas getNetwordLevel returns 0 for offline.
                        if(netTypeValue == 1){
                            Cocos2dxJavascriptJavaBridge.evalString("if(window.jsGlobal){window.jsGlobal.updateNetwork(" + netTypeValue + "," + signalLevelValue +");}");
                        }else if(netTypeValue == 2){
                            Cocos2dxJavascriptJavaBridge.evalString("if(window.jsGlobal){window.jsGlobal.updateNetwork(" + netTypeValue + "," + wifiLevelValue +");}");
                        }else{
                            Cocos2dxJavascriptJavaBridge.evalString("if(window.jsGlobal){window.jsGlobal.updateNetwork(" + netTypeValue + "," + signalLevelValue +");}");
                        }
                    }
                });
            }
        }
    }
}
