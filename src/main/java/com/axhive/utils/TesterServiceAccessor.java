/*
 * Holds one binding to a service in another package and asks that service, over a raw Binder
 * transaction, whether debugging is on. setAppContext must come before start. start binds once,
 * and the ServiceConnection callbacks set or clear the binder. checkAndStartService rebinds while
 * no binder is held. isDebugEnabled reads the binder without the lock and returns false whenever
 * there is none or the call fails.
 */
package com.axhive.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.axhive.logging.LogFactory;

/**
 * Binds to the service of the separate tester app, which can switch debugging on for this app.
 * The service answers {@link #TRANSACTION_IS_DEBUG_ENABLED} with an int, 1 for on.
 */
public class TesterServiceAccessor {
    public static final String ACTION_TESTER_SERVICE = "com.mirabex.tester.TESTER_SERVICE";
    public static final String TESTER_PACKAGE = "com.mirabex.tester";
    public static final String DESCRIPTOR = "com.mirabex.tester.ITesterService";
    public static final int TRANSACTION_IS_DEBUG_ENABLED = IBinder.FIRST_CALL_TRANSACTION;

    private static final TesterServiceAccessor instance = new TesterServiceAccessor();

    private Context appContext;
    /**
     * True only while bindService has reported success. When bindService returns false, a later
     * start tries again.
     */
    private boolean binding;
    /**
     * Volatile because the connection callbacks set it on the main thread while connected and
     * isDebugEnabled read it without taking the lock.
     */
    private volatile IBinder service;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            service = binder;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static TesterServiceAccessor get() {
        return instance;
    }

    public void setAppContext(Context context) {
        appContext = context;
    }

    public synchronized void start() {
        if (!binding) {
            Intent intent = new Intent(ACTION_TESTER_SERVICE).setPackage(TESTER_PACKAGE);
            binding = appContext.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Binds again when the tester app was not there or its service went away.
     */
    public synchronized void checkAndStartService() {
        // With no binder yet, whether the bind failed or the service disconnected, the old binding
        // is dropped before a new one is asked for.
        if (service == null) {
            stop();
            start();
        }
    }

    public synchronized void stop() {
        if (binding) {
            appContext.unbindService(connection);
            binding = false;
        }
        service = null;
    }

    public boolean connected() {
        return service != null;
    }

    public boolean isDebugEnabled() {
        // A local copy keeps a disconnect between the null check and transact from turning into a
        // null call.
        IBinder binder = service;
        if (binder == null) {
            return false;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            // The interface token must match the descriptor the remote side checks before it
            // answers.
            data.writeInterfaceToken(DESCRIPTOR);
            // Flags 0 make this a two-way call that blocks until the reply parcel is filled.
            binder.transact(TRANSACTION_IS_DEBUG_ENABLED, data, reply, 0);
            return reply.readInt() == 1;
        } catch (RemoteException e) {
            LogFactory.get().e(TesterServiceAccessor.class, "tester service failed", e);
            return false;
        } finally {
            // Both parcels come from Android's pool and go back on every path, including the
            // RemoteException path.
            data.recycle();
            reply.recycle();
        }
    }
}
