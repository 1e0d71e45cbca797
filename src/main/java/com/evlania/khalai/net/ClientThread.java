/*
 * Serves one phone connection on its own thread. run reads lines until the stream ends and
 * decrypts each one to find a signal. For the signals that carry a payload, it reads and decrypts
 * the next line too. The identify reply takes the TV's current status from ServerThread.STATE,
 * which it shares with the server, and JSON payloads go to the Handler's thread as messages. Any
 * read, JSON or crypto failure ends the loop, and the socket is closed on every way out.
 */
package com.evlania.khalai.net;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import com.evlania.khala.BuildConfig;
import com.evlania.khala.data.model.StatusModel;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The TV's side of one phone's connection. Every line is AES-encrypted with the shared key and
 * Base64-encoded. signal_identify and the phone's JSON get signal_identify and that JSON back
 * with the TV's status; signal_json and a JSON line go to the handler as "json"; signal_close is
 * answered with signal_close and ends the connection.
 */
public class ClientThread implements Runnable {

    /**
     * NO_WRAP keeps each encoded message on one line, which readLine relies on to split the
     * messages apart.
     */
    private static final int BASE64_FLAGS = Base64.NO_CLOSE | Base64.NO_WRAP;

    private final String mInstallationID;
    private final Socket mSocket;
    private final Handler mHandler;
    private final SecretKeySpec mSecretKey;

    public ClientThread(String installationID, Socket socket, Handler handler) {
        mInstallationID = installationID;
        mSocket = socket;
        mHandler = handler;
        // The decoded key must be 16, 24 or 32 bytes long for AES; otherwise cipher.init throws
        // and the first line ends the connection.
        mSecretKey = new SecretKeySpec(Base64.decode(BuildConfig.tcp_secret_key, BASE64_FLAGS), "AES");
    }

    public void run() {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(mSocket.getInputStream()));
            // Auto-flush sends each println at once, so a reply never sits in the buffer while the
            // phone waits for it.
            PrintWriter writer = new PrintWriter(mSocket.getOutputStream(), true);

            String line;
            while ((line = reader.readLine()) != null) {
                String signal = decrypt(line);
                // A line that decrypts to none of the three signals is skipped, and the loop reads
                // on.
                if (signal.equals("signal_identify")) {
                    JSONObject reply = new JSONObject(readLine(reader));
                    // With no stored state, the TV reports itself as showing no channel.
                    StatusModel status = (ServerThread.STATE != null)
                            ? ServerThread.STATE : new StatusModel(mInstallationID);
                    reply.put("status", status.getJSONObject());
                    writer.println(encrypt("signal_identify"));
                    writer.println(encrypt(reply.toString()));
                } else if (signal.equals("signal_json")) {
                    Bundle data = new Bundle();
                    data.putString("json", readLine(reader));
                    Message message = mHandler.obtainMessage();
                    message.setData(data);
                    // The Handler runs the message on its own looper's thread; this thread only
                    // reads and replies.
                    mHandler.sendMessage(message);
                } else if (signal.equals("signal_close")) {
                    writer.println(encrypt("signal_close"));
                    break;
                }
            }
        } catch (IOException | JSONException | GeneralSecurityException e) {
            e.printStackTrace();
        } finally {
            try {
                mSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private String readLine(BufferedReader reader) throws IOException, GeneralSecurityException {
        String line = reader.readLine();
        if (line == null) {
            // A signal with no payload line after it ends the connection through the IOException
            // catch.
            throw new EOFException("connection closed after a signal");
        }
        return decrypt(line);
    }

    private String decrypt(String line) throws GeneralSecurityException {
        // Each line gets a fresh Cipher, so nothing from one message carries into the next. The
        // bytes use the platform charset, which is UTF-8 on Android.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, mSecretKey);
        return new String(cipher.doFinal(Base64.decode(line, BASE64_FLAGS)));
    }

    private String encrypt(String text) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
        return Base64.encodeToString(cipher.doFinal(text.getBytes()), BASE64_FLAGS);
    }
}
