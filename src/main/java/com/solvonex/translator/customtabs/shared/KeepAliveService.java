/*
 * Binding clients all get one shared, empty Binder with no methods, so the bind itself is the only
 * effect.
 */
package com.solvonex.translator.customtabs.shared;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class KeepAliveService extends Service {
    private static final Binder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
