/*
 * Polls through a main-thread Handler. The check Runnable calls LoginService.checkNewMessage with
 * the ids from the last start intent, then posts itself again a minute later. Each onStartCommand
 * replaces the ids and restarts the cycle at once. onDestroy removes the pending run, which ends
 * the loop.
 */
package com.zalbezo.gp.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.zalbezo.gp.config.LoginService;

/**
 * While running, asks the SDK server every minute whether the activated role has unread service
 * messages (kept as "isnew", which the float's red points show).
 */
public class EYOUService extends Service {
    /**
     * One minute in milliseconds: 60 × 1000 = 60000.
     */
    private static final long PERIOD = 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String serverId = "", roleId = "", uid = "";

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            LoginService.getInstance().checkNewMessage(EYOUService.this, serverId, roleId, uid);
            handler.postDelayed(this, PERIOD);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY may restart the service with a null intent; the ids already held are then
        // left as they are.
        if (intent != null) {
            // getStringExtra returns null for a missing extra, so a start without one replaces the
            // empty default with null.
            serverId = intent.getStringExtra("serverid");
            roleId = intent.getStringExtra("roleid");
            uid = intent.getStringExtra("uid");
        }
        // Removing first leaves a single pending check, so repeated starts do not multiply the
        // polling.
        handler.removeCallbacks(check);
        handler.post(check);
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(check);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service only runs through start commands.
        return null;
    }
}
