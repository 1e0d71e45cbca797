/*
 * Owns the TV's listening socket, the ServerThread that accepts on it, and the NSD registration
 * that lets phones find it. startServer binds first, because the port to advertise is known only
 * once the socket is bound. stopServer takes the three down in the reverse order and clears each
 * field, so repeated stops do nothing.
 */
package com.evlania.khalai.net;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;

/**
 * The TV's server: a socket on a free port, advertised over NSD under the TV's name, whose
 * ServerThread hands each phone that connects to a ClientThread.
 */
public class Server {

    private static final String TAG = "Server";

    private final String mInstallationID;
    private final NsdManager mNsdManager;
    private final String mName;
    private final String mType;
    private Handler mHandler;
    private ServerSocket mServerSocket;
    private ServerThread mServerThread;
    private NsdManager.RegistrationListener mRegistrationListener;

    public Server(String installationID, NsdManager nsdManager, String name, String type) {
        mInstallationID = installationID;
        mNsdManager = nsdManager;
        mName = name;
        mType = type;
    }

    /**
     * The handler that the next startServer hands to the ClientThreads.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void startServer() {
        try {
            // Port 0 asks the system for any free port.
            mServerSocket = new ServerSocket(0);
        } catch (IOException e) {
            e.printStackTrace();
            // If binding fails, nothing is started or registered.
            return;
        }
        mServerThread = new ServerThread(mInstallationID, mServerSocket, mHandler);
        new Thread(mServerThread).start();

        NsdServiceInfo serviceInfo = new NsdServiceInfo();
        serviceInfo.setServiceName(mName);
        serviceInfo.setServiceType(mType);
        serviceInfo.setPort(mServerSocket.getLocalPort());
        mRegistrationListener = new NsdManager.RegistrationListener() {
            @Override
            public void onServiceRegistered(NsdServiceInfo info) {
                // NSD may rename the service to settle a name conflict, so info holds the name
                // actually advertised.
                Log.d(TAG, "registered " + info.getServiceName());
            }

            @Override
            public void onRegistrationFailed(NsdServiceInfo info, int errorCode) {
                // The socket and thread keep running, only without being advertised.
                Log.w(TAG, "registration failed: " + errorCode);
            }

            @Override
            public void onServiceUnregistered(NsdServiceInfo info) {
                Log.d(TAG, "unregistered " + info.getServiceName());
            }

            @Override
            public void onUnregistrationFailed(NsdServiceInfo info, int errorCode) {
                Log.w(TAG, "unregistration failed: " + errorCode);
            }
        };
        mNsdManager.registerService(serviceInfo, NsdManager.PROTOCOL_DNS_SD, mRegistrationListener);
    }

    public void stopServer() {
        if (mRegistrationListener != null) {
            // Unregistering first stops phones from finding a server that is about to go away.
            mNsdManager.unregisterService(mRegistrationListener);
            mRegistrationListener = null;
        }
        if (mServerThread != null) {
            mServerThread.terminate();
            mServerThread = null;
        }
        if (mServerSocket != null) {
            try {
                // Closing the socket makes any accept blocked on it throw a SocketException.
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            mServerSocket = null;
        }
    }
}
