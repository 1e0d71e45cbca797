/*
 * An accept loop meant to run on its own thread. Each accepted socket is handed to a new
 * ClientThread with the installation ID and handler, so client connections are served
 * concurrently. STATE is a static current status shared with WiFiTVActivity, which writes it; this
 * class only holds it. After terminate ends the loop, the server socket is closed if it is still
 * open.
 */
package com.evlania.khalai.net;

import android.os.Handler;

import com.evlania.khala.data.model.StatusModel;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class ServerThread implements Runnable {

    /**
     * WiFiTVActivity writes this on its main thread, both on resume and after each channel change.
     */
    public static StatusModel STATE = null;

    private static final String TAG = "ServerThread";

    private String mInstallationID;
    private Handler mHandler;
    /**
     * Set to true only by run, so isRunning stays false until the thread actually starts.
     */
    private volatile boolean mbRunning = false;
    private final ServerSocket mServerSocket;

    public ServerThread(String installationID, ServerSocket serverSocket, Handler handler) {
        mInstallationID = installationID;
        mServerSocket = serverSocket;
        mHandler = handler;
    }

    public synchronized boolean isRunning() { return mbRunning; }

    public synchronized void terminate() { mbRunning = false; }

    public void run() {
        mbRunning = true;

        while (mbRunning) {
            try {
                // accept blocks, so the running flag is rechecked only after a connection arrives
                // or accept throws.
                Socket socket = mServerSocket.accept();
                ClientThread clientThread = new ClientThread(mInstallationID, socket, mHandler);
                (new Thread(clientThread)).start();
            } catch (IOException e) {
                // A failed accept is logged and the loop keeps running while the flag is set.
                e.printStackTrace();
            }
        }

        // Closing only an open socket avoids a second close when it was already shut elsewhere.
        if (!mServerSocket.isClosed()) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
