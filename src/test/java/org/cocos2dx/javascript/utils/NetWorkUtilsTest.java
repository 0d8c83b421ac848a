/*
 * Sends battery and connectivity broadcasts to a launched AppActivity and checks the updateBattery
 * and updateNetwork calls that NetWorkUtils's receiver makes, along with the static getters that
 * keep the last reported values. network() sets the active network on the shadow
 * ConnectivityManager, and a negative type means no network. The last test calls the query methods
 * directly, so their answers come from the current device state and not from a broadcast.
 */
package org.cocos2dx.javascript.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Battery and network reports to the JS, and the network queries, on a launched AppActivity. */
@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {
    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void launch() {
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The looper is idled so the receiver has run. The newest JS call under the bridge tag is
     * returned, or null when none has been logged.
     */
    private String broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private String battery(int level, int scale, int status) {
        return broadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra("level", level).putExtra("scale", scale).putExtra(BatteryManager.EXTRA_STATUS, status));
    }

    private void network(int type, int subType) {
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType,
                        true, NetworkInfo.State.CONNECTED));
    }

    private String connectivity() {
        return broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void batteryBroadcastReportsLevelAndStatus() {
        // The level is scaled to a percentage: 57 of 200 is 28.5, which is reported as 28.
        // Charging maps to status 1.
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateBattery(28,1);}",
                battery(57, 200, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(28, NetWorkUtils.getBatteryLevel());
        assertEquals(1, NetWorkUtils.getBatteryStatus());

        // Discharging maps to 2 and not charging to 3.
        battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertEquals(2, NetWorkUtils.getBatteryStatus());
        battery(50, 100, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
        assertEquals(3, NetWorkUtils.getBatteryStatus());
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateBattery(100,4);}",
                battery(100, 100, BatteryManager.BATTERY_STATUS_FULL));
        // Unknown status maps to 4, the same as full.
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateBattery(99,4);}",
                battery(99, 100, BatteryManager.BATTERY_STATUS_UNKNOWN));
    }

    @Test
    public void connectivityBroadcastReportsTheNetworkUntilTheActivityIsDestroyed() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        // Wi-Fi is reported as type 2, mobile as 1 and no network as 0; the second argument is 100
        // in all three reports.
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateNetwork(2,100);}", connectivity());
        assertEquals(2, NetWorkUtils.getNetworkType());
        // For Wi-Fi the level getter returns NetWorkUtils.wifiLevel.
        assertEquals(NetWorkUtils.wifiLevel, NetWorkUtils.getNetwordLevel());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateNetwork(1,100);}", connectivity());
        assertEquals(1, NetWorkUtils.getNetworkType());

        network(-1, 0);
        assertEquals("if(window.jsGlobal){window.jsGlobal.updateNetwork(0,100);}", connectivity());
        assertEquals(0, NetWorkUtils.getNetwordLevel());

        // Destroying the activity unregisters the receiver, so the Wi-Fi broadcast that follows
        // changes nothing and the type stays at 0 from the last report.
        controller.pause().stop().destroy();
        network(ConnectivityManager.TYPE_WIFI, 0);
        connectivity();
        assertEquals(0, NetWorkUtils.getNetworkType());
    }

    @Test
    public void queriesAnswerFromTheDeviceState() {
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(NetWorkUtils.isNetworkConnected());
        assertTrue(NetWorkUtils.isWifiConnected());
        assertFalse(NetWorkUtils.isMobileConnected());
        assertEquals(ConnectivityManager.TYPE_WIFI, NetWorkUtils.getConnectedType());
        // Wi-Fi gives status 1.
        assertEquals(1, NetWorkUtils.getNetwordStatus());

        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        assertTrue(NetWorkUtils.isMobileConnected());
        assertFalse(NetWorkUtils.isWifiConnected());
        // LTE gives 4; once roaming is set, the same LTE network gives 2.
        assertEquals(4, NetWorkUtils.getNetwordStatus());
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setIsNetworkRoaming(true);
        assertEquals(2, NetWorkUtils.getNetwordStatus());
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_HSDPA);
        // Roaming is still set here, and HSDPA gives 3.
        assertEquals(3, NetWorkUtils.getNetwordStatus());

        network(-1, 0);
        assertFalse(NetWorkUtils.isNetworkConnected());
        // With no active network the connected type is -1 and the status is 0.
        assertEquals(-1, NetWorkUtils.getConnectedType());
        assertEquals(0, NetWorkUtils.getNetwordStatus());

        LocationManager location = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // isGPSEnabled follows the GPS provider's enabled flag in both directions.
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        assertTrue(NetWorkUtils.isGPSEnabled());
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        assertFalse(NetWorkUtils.isGPSEnabled());
    }
}
