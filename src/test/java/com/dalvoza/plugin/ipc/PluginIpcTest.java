/*
 * Checks that the plugin server's AIDL interface and its pay-result callback work when called
 * through Binder proxies rather than directly. remote() wraps a binder in one that has no local
 * interface, so Stub.asInterface returns a Proxy that marshals each call into a Parcel. The server
 * applies the same wrapping to the listener it receives. Every call, on both sides, appends a line
 * to one shared log, and the test checks the order of those lines.
 */
package com.dalvoza.plugin.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The plugin server's calls and the pay results cross a Binder. */
@RunWith(RobolectricTestRunner.class)
public class PluginIpcTest {

    /**
     * The server and the listener share this log. Binder.transact on a local Binder runs
     * onTransact on the calling thread, so entries land in call order.
     */
    private final List<String> log = new ArrayList<String>();

    /** A binder with no local interface that passes each call on, as one from another process. */
    private static IBinder remote(final IBinder target) {
        // This Binder never has attachInterface called on it, so queryLocalInterface returns null
        // and asInterface builds a Proxy; the arguments really pass through Parcels.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Passes the already-marshalled parcels to the real stub, whose onTransact
                // unmarshals and dispatches them.
                return target.transact(code, data, reply, flags);
            }
        };
    }

    private final IPluginServer.Stub server = new IPluginServer.Stub() {
        @Override
        public void pay(String payStr, IPayResultListener payListener) throws RemoteException {
            log.add("pay " + payStr + (payListener == null ? " without listener" : ""));
            if (payListener != null) {
                // The unmarshalled listener could resolve to the local stub. Wrapping its binder
                // again forces the callbacks through a Proxy as well.
                IPayResultListener caller = IPayResultListener.Stub.asInterface(remote(payListener.asBinder()));
                caller.onPaySuccess("paid " + payStr);
                caller.onPayFailure("refused " + payStr);
            }
        }

        @Override
        public void launchPlugin(String pluginInfo) {
            log.add("launch " + pluginInfo);
        }
    };

    private final IPayResultListener.Stub listener = new IPayResultListener.Stub() {
        @Override
        public void onPaySuccess(String extraInfo) {
            log.add("success: " + extraInfo);
        }

        @Override
        public void onPayFailure(String errorMsg) {
            log.add("failure: " + errorMsg);
        }
    };

    @Test
    public void payLaunchPluginAndTheResultsCrossTheBinder() throws RemoteException {
        IPluginServer client = IPluginServer.Stub.asInterface(remote(server.asBinder()));
        assertNotSame(server, client);
        client.launchPlugin("{\"plugin\":\"gift\"}");
        client.pay("order-1", listener);
        // A null listener crosses the Parcel as a null binder and arrives as null, so the server
        // logs the call and sends no results.
        client.pay("order-2", null);
        assertEquals(Arrays.asList("launch {\"plugin\":\"gift\"}", "pay order-1", "success: paid order-1",
                "failure: refused order-1", "pay order-2 without listener"), log);
    }
}
