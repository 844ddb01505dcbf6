/*
 * Plain stand-in for Firebase's token-refresh service, part of the push service that is not
 * rebuilt here. When it is started (as the push client starts it with INSTANCE_ID_EVENT), it calls
 * onTokenRefresh on a worker thread, as the real one does.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                onTokenRefresh();
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
