/*
 * Host-facing entry over VaccineService: the constructor records the newest instance for
 * getInstance, and start binds the service and, once the connection arrives, passes it the options
 * and listener and starts the scan. The other calls forward to the bound service and do nothing,
 * or return false, before the connection exists or after release. The expected order is create,
 * start, then release; release clears the static instance and unbinds.
 */
package com.soltato.magic_mvaccine;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.soltato.magic_mvaccine.exception.MagicNullInstance;
import com.soltato.magic_mvaccine.option.MagicmVaccineOptions;

/**
 * The SDK's entry. The host app creates it with a Context, then start() binds VaccineService and
 * hands it the options and listener; release() unbinds, and the service stops monitoring.
 */
public final class MagicmVaccine {
    private static MagicmVaccine instance;

    private final Context context;
    VaccineService vaccineService;
    private ServiceConnection connection;

    public MagicmVaccine(Context context) {
        // Only the application context is kept, since it outlives any activity that created the
        // SDK and is stored behind a static field.
        this.context = context.getApplicationContext();
        // The newest construction wins: a second MagicmVaccine replaces the first as what
        // getInstance returns.
        instance = this;
    }

    public static MagicmVaccine getInstance() throws MagicNullInstance {
        if (instance == null) {
            throw new MagicNullInstance("MagicmVaccine is not created");
        }
        return instance;
    }

    /** Binds the service; once connected it gets the options and listener and starts scanning. */
    public void start(final MagicmVaccineOptions options, final MagicmVaccineListener listener) {
        Logger.d("called");
        connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                Logger.d("called");
                // The cast holds because the binder comes from VaccineService; options and
                // listener are handed over before startScanning is called.
                vaccineService = ((VaccineService.VaccineServiceBinder) binder).getService();
                vaccineService.setOptions(options);
                vaccineService.setVaccineListener(listener);
                vaccineService.startScanning();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.d("called");
                vaccineService = null;
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the connection callback comes
        // separately, so vaccineService stays null until it does.
        context.bindService(new Intent(context, VaccineService.class), connection,
                Context.BIND_AUTO_CREATE);
    }

    public void stopScanning() {
        if (vaccineService != null) {
            vaccineService.stopScanning();
        }
    }

    public void scanInstalledApp(String path) {
        if (vaccineService != null) {
            vaccineService.scanInstalledApp(path);
        }
    }

    public void requestUpdate() {
        if (vaccineService != null) {
            vaccineService.requestUpdate();
        }
    }

    public boolean isDoInProcess() {
        return vaccineService != null && vaccineService.isDoInProcess();
    }

    /**
     * Unbinds the service, whose onDestroy then stops real-time monitoring. getInstance() throws
     * again until the host creates a new instance.
     */
    public void release() {
        // The static slot is cleared only if it still points here, so releasing an older instance
        // leaves a newer one reachable.
        if (instance == this) {
            instance = null;
        }
        // The null check makes release before start, or a second release, do nothing.
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
            vaccineService = null;
        }
    }
}
