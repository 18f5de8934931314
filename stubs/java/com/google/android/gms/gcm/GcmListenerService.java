// Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmListenerService), written for
// this app's build; not the real library. No GCM connection exists here: the push host (a test)
// calls onMessageReceived directly.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    /** A downstream message from sender or topic from, with its key/value data. */
    public void onMessageReceived(String from, Bundle data) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
