/*
 * Launches the app the way the launcher does and checks the wiring done in onCreate. The package's
 * launch intent must resolve to AppActivity. After setup and 100 ms of main-looper time, three
 * things must hold: the static instance is this activity, a receiver whose class is named
 * MyReceiver is registered on the application, and UmengUtils's private mShareAPI holds the object
 * that UMShareAPI.get returns.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.umeng.socialize.UMShareAPI;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.javascript.thirdparty.UmengUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: the launcher intent brings up AppActivity with every bridge wired. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {
    @Test
    public void launcherStartsAppActivityWithBridgesWired() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.da2quan.taizhoumj");
        assertEquals(AppActivity.class.getName(), launch.getComponent().getClassName());

        AppActivity activity = Robolectric.buildActivity(AppActivity.class, launch).setup().get();
        // Idling runs whatever onCreate posted to the main looper before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);

        assertSame(activity, AppActivity.instance);
        assertTrue(shadowOf(activity.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver.getClass().getSimpleName().equals("MyReceiver")));
        // The field is private and static, so it is read by reflection; renaming mShareAPI breaks
        // this test.
        Field shareAPI = UmengUtils.class.getDeclaredField("mShareAPI");
        shareAPI.setAccessible(true);
        assertSame(UMShareAPI.get(activity), shareAPI.get(null));
    }
}
