package com.da2quan.taizhoumj;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

/**
 * Started by Utils.restartAPP just before it kills the app's process. After "Delayed" ms it starts
 * the launch activity of "PackageName" in a new task, then stops itself.
 */
public class KillSelfService extends Service {
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String packageName = intent.getStringExtra("PackageName");
        handler.postDelayed(() -> {
            Intent launch = getPackageManager().getLaunchIntentForPackage(packageName);
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(launch);
            stopSelf();
        }, intent.getIntExtra("Delayed", 2000));
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
