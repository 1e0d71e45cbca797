/*
 * Wraps NsdManager discovery for one service type over DNS-SD. startDiscovering begins a search,
 * and each service it finds is resolved before the caller's NsdListener hears of it. Lost services
 * are passed on as discovery reports them. The discovery listener is kept so that stopDiscovering
 * can hand the same object back to stopServiceDiscovery, which is how NsdManager identifies the
 * search to end. Failures are only logged.
 */
package com.evlania.khala.net;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.util.Log;

/**
 * Discovers the services of one type on the local network, resolves each one found and reports
 * it, and reports the ones that go away.
 */
public class NsdHelper {

    private static final String TAG = "NsdHelper";

    public interface NsdListener {
        void NsdServiceResolved(NsdServiceInfo serviceInfo);

        void NsdServiceLost(NsdServiceInfo serviceInfo);
    }

    private final NsdManager mNsdManager;
    private final String mServiceType;
    /**
     * Non-null only between startDiscovering and stopDiscovering.
     */
    private NsdManager.DiscoveryListener mDiscoveryListener;

    public NsdHelper(NsdManager nsdManager, String serviceType) {
        mNsdManager = nsdManager;
        mServiceType = serviceType;
    }

    public void startDiscovering(final NsdListener listener) {
        mDiscoveryListener = new NsdManager.DiscoveryListener() {
            @Override
            public void onDiscoveryStarted(String serviceType) {
                Log.d(TAG, "discovering " + serviceType);
            }

            @Override
            public void onServiceFound(NsdServiceInfo serviceInfo) {
                // A new ResolveListener for every service found, since NsdManager refuses a
                // listener that is still in use.
                mNsdManager.resolveService(serviceInfo, new NsdManager.ResolveListener() {
                    @Override
                    public void onResolveFailed(NsdServiceInfo serviceInfo, int errorCode) {
                        // The service is then never reported, unless discovery finds it again.
                        Log.w(TAG, "resolve failed: " + serviceInfo.getServiceName() + " " + errorCode);
                    }

                    @Override
                    public void onServiceResolved(NsdServiceInfo serviceInfo) {
                        listener.NsdServiceResolved(serviceInfo);
                    }
                });
            }

            @Override
            public void onServiceLost(NsdServiceInfo serviceInfo) {
                // Passed on without resolving, unlike found services.
                listener.NsdServiceLost(serviceInfo);
            }

            @Override
            public void onDiscoveryStopped(String serviceType) {
                Log.d(TAG, "stopped discovering " + serviceType);
            }

            @Override
            public void onStartDiscoveryFailed(String serviceType, int errorCode) {
                Log.w(TAG, "discovery failed: " + errorCode);
            }

            @Override
            public void onStopDiscoveryFailed(String serviceType, int errorCode) {
                Log.w(TAG, "stopping discovery failed: " + errorCode);
            }
        };
        mNsdManager.discoverServices(mServiceType, NsdManager.PROTOCOL_DNS_SD, mDiscoveryListener);
    }

    public void stopDiscovering() {
        if (mDiscoveryListener != null) {
            mNsdManager.stopServiceDiscovery(mDiscoveryListener);
            // Cleared, so a second stop does nothing and a new start can follow.
            mDiscoveryListener = null;
        }
    }
}
