/*
 * STAND-IN for Android's network service discovery (mDNS on the device). Robolectric's own
 * NsdManager shadow records registrations and listeners but never reports a registered service to
 * discovery. This shadow, registered for every run and test in robolectric.properties, keeps the
 * services registered in this process, reports them to every discovery listener of their type
 * (those already listening too), resolves them to the loopback address and their port, and
 * reports them lost when they are unregistered. Callbacks arrive on the main looper.
 */
package com.evlania.stubs;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NsdManager.class)
public class ShadowLocalNsdManager {

    private static final Map<NsdManager.RegistrationListener, NsdServiceInfo> sRegistered = new LinkedHashMap<>();
    private static final Map<NsdManager.DiscoveryListener, String> sDiscovering = new LinkedHashMap<>();

    @Implementation
    protected void registerService(NsdServiceInfo serviceInfo, int protocolType,
            NsdManager.RegistrationListener listener) {
        // protocolType is ignored and serviceInfo is not checked. NsdManager throws
        // IllegalArgumentException for a protocol other than PROTOCOL_DNS_SD, an empty name or
        // type, or a port that is not positive.
        NsdServiceInfo service = found(serviceInfo);
        service.setPort(serviceInfo.getPort());
        synchronized (sRegistered) {
            // A listener already in use silently replaces its earlier service here, where
            // NsdManager throws IllegalArgumentException.
            sRegistered.put(listener, service);
        }
        post(() -> listener.onServiceRegistered(found(service)));
        for (NsdManager.DiscoveryListener discovery : listening(service.getServiceType())) {
            post(() -> discovery.onServiceFound(found(service)));
        }
    }

    @Implementation
    protected void unregisterService(NsdManager.RegistrationListener listener) {
        NsdServiceInfo service;
        synchronized (sRegistered) {
            service = sRegistered.remove(listener);
        }
        if (service == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        post(() -> listener.onServiceUnregistered(found(service)));
        for (NsdManager.DiscoveryListener discovery : listening(service.getServiceType())) {
            post(() -> discovery.onServiceLost(found(service)));
        }
    }

    @Implementation
    protected void discoverServices(String serviceType, int protocolType, NsdManager.DiscoveryListener listener) {
        synchronized (sRegistered) {
            // Discovery is not checked either: a listener already listening is simply given the
            // new type, and the protocol is ignored.
            sDiscovering.put(listener, serviceType);
            post(() -> listener.onDiscoveryStarted(serviceType));
            for (NsdServiceInfo service : sRegistered.values()) {
                if (sameType(service.getServiceType(), serviceType)) {
                    post(() -> listener.onServiceFound(found(service)));
                }
            }
        }
    }

    @Implementation
    protected void stopServiceDiscovery(NsdManager.DiscoveryListener listener) {
        String serviceType;
        synchronized (sRegistered) {
            serviceType = sDiscovering.remove(listener);
        }
        if (serviceType == null) {
            throw new IllegalArgumentException("listener not registered");
        }
        post(() -> listener.onDiscoveryStopped(serviceType));
    }

    @Implementation
    protected void resolveService(NsdServiceInfo serviceInfo, NsdManager.ResolveListener listener) {
        NsdServiceInfo resolved = null;
        synchronized (sRegistered) {
            for (NsdServiceInfo service : sRegistered.values()) {
                if (service.getServiceName().equals(serviceInfo.getServiceName())
                        && sameType(service.getServiceType(), serviceInfo.getServiceType())) {
                    resolved = found(service);
                    resolved.setHost(InetAddress.getLoopbackAddress());
                    resolved.setPort(service.getPort());
                }
            }
        }
        final NsdServiceInfo result = resolved;
        if (result == null) {
            post(() -> listener.onResolveFailed(serviceInfo, NsdManager.FAILURE_INTERNAL_ERROR));
        } else {
            post(() -> listener.onServiceResolved(result));
        }
    }

    /** Forgets every service and listener, for a new application. */
    public static void reset() {
        synchronized (sRegistered) {
            sRegistered.clear();
            sDiscovering.clear();
        }
    }

    /** A service as discovery reports it: its name and type, not yet where it is. */
    private static NsdServiceInfo found(NsdServiceInfo service) {
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName(service.getServiceName());
        info.setServiceType(service.getServiceType());
        return info;
    }

    private static List<NsdManager.DiscoveryListener> listening(String serviceType) {
        List<NsdManager.DiscoveryListener> listeners = new ArrayList<>();
        synchronized (sRegistered) {
            for (Map.Entry<NsdManager.DiscoveryListener, String> entry : sDiscovering.entrySet()) {
                if (sameType(entry.getValue(), serviceType)) {
                    listeners.add(entry.getKey());
                }
            }
        }
        return listeners;
    }

    private static boolean sameType(String a, String b) {
        return a.replaceAll("^\\.+|\\.+$", "").equals(b.replaceAll("^\\.+|\\.+$", ""));
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }
}
