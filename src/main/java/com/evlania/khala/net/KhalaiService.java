/*
 * Runs background jobs that talk to peer devices over TCP and keep the local database of
 * discovered services current. Each intent action maps to one handler: identify exchanges service
 * info with a peer, send delivers a JSON string, and lost deletes stored services. Every protocol
 * line is AES ciphertext, Base64-encoded without line breaks, so one encrypted message fits one
 * text line. Identify replies are parsed into a status row and a service row, and listeners are
 * told through a local broadcast whenever stored services change.
 */
package com.evlania.khala.net;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Base64;
import android.util.Log;

import com.evlania.khala.BuildConfig;
import com.evlania.khala.data.KhalaDB;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khala.data.model.TCPServiceModel;
import com.evlania.khala.data.orm.StatusORM;
import com.evlania.khala.data.orm.TCPServiceORM;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

public class KhalaiService extends JobIntentService {

    private static final String TAG = "KhalaiService";

    public static final String ACTION_SEND = "action_send";
    public static final String ACTION_IDENTIFY = "action_identify";
    public static final String ACTION_LOST = "action_lost";

    public static final String UPDATE_SERVICE_INFO = "update_service_info";

    /**
     * Drawn once per process when the class loads, so every enqueueWork call in that process
     * passes the same ID, which JobIntentService expects for one service class.
     */
    private static final int JOB_ID = new Random().nextInt();

    /**
     * Stays null if the platform offers no AES cipher. Every handler then skips its whole
     * encrypted write block and sends nothing.
     */
    private Cipher mCipher;
    private SecretKeySpec mSecretKey;

    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, KhalaiService.class, JOB_ID, work);
    }

    public KhalaiService() {
        // The build-time key string is Base64, and NO_WRAP matches the encoding used on every line
        // sent and read.
        byte[] key = Base64.decode(BuildConfig.tcp_secret_key, Base64.NO_CLOSE | Base64.NO_WRAP);

        mSecretKey = new SecretKeySpec(key, "AES");

        try {
            mCipher = Cipher.getInstance("AES");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleWork(@NonNull Intent intent) {
        String action = intent.getAction();

        if (action != null) {
            if (action.equals(ACTION_IDENTIFY)) {
                // A missing port extra becomes 0.
                TCP_identify(intent.getStringExtra("name"), intent.getStringExtra("host"), intent.getIntExtra("port", 0));
            } else if (action.equals(ACTION_SEND)) {
                TCP_send(intent.getStringExtra("host"), intent.getIntExtra("port", 0), intent.getStringExtra("data"));
            } else if (action.equals(ACTION_LOST)) {
                TCP_lost(intent.getStringExtra("name"));
            }
        }
    }


    /**
     * Sends signal_identify, then this device's info as JSON, then signal_close. It then reads
     * replies until signal_close or end of stream, and stores any peer info that follows a
     * signal_identify line.
     */
    private void TCP_identify(String name, String host, int port) {
        Socket socket = null;

        try {
            socket = new Socket(host, port);

            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            try {
                if (mCipher != null) {
                    // One init is enough for the three doFinal calls below, because doFinal resets
                    // the cipher to the state of its latest init.
                    mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                    writer.println(Base64.encodeToString(mCipher.doFinal("signal_identify".getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));

                    // Reads true when the user has never set this preference.
                    boolean allowMature = PreferenceManager.getDefaultSharedPreferences(getApplication()).getBoolean("allow_mature", true);

                    String data = new JSONObject().put("name", name).put("host", host).put("port", port).put("allow_mature", allowMature).toString();
                    writer.println(Base64.encodeToString(mCipher.doFinal(data.getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));
                    writer.println(Base64.encodeToString(mCipher.doFinal("signal_close".getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));
                }
            }
            catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                e.printStackTrace();
            }

            String reply;
            // readLine returns null once the peer closes its side, which ends the loop even if no
            // signal_close arrives.
            while ((reply = reader.readLine()) != null) {
                try {
                    if (mCipher != null) {
                        mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
                        // If decoding or decryption fails, the exception is only printed and reply
                        // keeps the raw Base64 line, which then matches neither signal and is
                        // skipped.
                        reply = new String(mCipher.doFinal(Base64.decode(reply, Base64.NO_CLOSE | Base64.NO_WRAP)));
                    }
                }
                catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                    e.printStackTrace();
                }

                if (reply.equals("signal_close")) {
                    break;
                } else if (reply.equals("signal_identify")) {
                    // the line after an identify signal carries the peer's service info
                    reply = reader.readLine();
                    if (reply != null) {
                        try {
                            if (mCipher != null) {
                                mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
                                reply = new String(mCipher.doFinal(Base64.decode(reply, Base64.NO_CLOSE | Base64.NO_WRAP)));
                            }
                        }
                        catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                            e.printStackTrace();
                        }

                        // A reply that is not JSON, or lacks a field read there, throws
                        // JSONException. The outer catch handles it, which ends the exchange, and
                        // finally still closes the socket.
                        handleServiceInfo(new JSONObject(reply));
                    }
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs on success and on every caught failure, so the socket opened above is always
            // closed when it exists and is not already closed.
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Sends signal_json, the caller's data string and signal_close, then drains replies until
     * signal_close or end of stream. Reply content other than signal_close is ignored, so this
     * only waits for the peer to finish.
     */
    private void TCP_send(String host, int port, String data) {
        Log.d(TAG, "TCP_send");

        Socket socket = null;

        try {
            socket = new Socket(host, port);

            PrintWriter writer = new PrintWriter(socket.getOutputStream(), true);
            BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));

            try {
                if (mCipher != null) {
                    mCipher.init(Cipher.ENCRYPT_MODE, mSecretKey);
                    writer.println(Base64.encodeToString(mCipher.doFinal("signal_json".getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));
                    // A null data extra makes data.getBytes() throw NullPointerException, which
                    // none of these catch blocks handle.
                    writer.println(Base64.encodeToString(mCipher.doFinal(data.getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));
                    writer.println(Base64.encodeToString(mCipher.doFinal("signal_close".getBytes()), Base64.NO_CLOSE | Base64.NO_WRAP));
                }
            }
            catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                e.printStackTrace();
            }

            String reply;
            while ((reply = reader.readLine()) != null) {
                try {
                    if (mCipher != null) {
                        mCipher.init(Cipher.DECRYPT_MODE, mSecretKey);
                        reply = new String(mCipher.doFinal(Base64.decode(reply, Base64.NO_CLOSE | Base64.NO_WRAP)));
                    }
                }
                catch (BadPaddingException | IllegalBlockSizeException | InvalidKeyException e) {
                    e.printStackTrace();
                }

                if (reply.equals("signal_close")) {
                    break;
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null && !socket.isClosed()) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void TCP_lost(String name) {
        int rows = 0;

        // A null name passes a null filter to deleteWhere. A name is turned into an equality
        // filter below.
        if (name == null) {
            SQLiteDatabase db = new KhalaDB(this).getWritableDatabase();
            rows = new TCPServiceORM(db).deleteWhere(null);
            db.close();
        } else {
            SQLiteDatabase db = new KhalaDB(this).getWritableDatabase();
            // Single quotes are doubled so the name stays inside the SQL string literal, e.g.
            // Kitchen's TV becomes name='Kitchen''s TV'.
            rows = new TCPServiceORM(db).deleteWhere(String.format("%s='%s'", "name", name.replace("'", "''")));
            db.close();
        }

        // Listeners are notified only when at least one row was actually removed.
        if (rows > 0) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_SERVICE_INFO));
        }
    }


    /**
     * Saves the nested status first, then saves the service only when that save succeeded and
     * name, host and port are all present. The service row is tied to the status through
     * id_status. The return value is always true, and failure shows only as a thrown JSONException
     * or a missing broadcast.
     */
    private boolean handleServiceInfo(JSONObject json) throws JSONException {

        if (json.has("status")) {
            JSONObject status = json.getJSONObject("status");
            StatusModel statusModel = handleStatus(status);

            if (statusModel != null) {

                if (json.has("name") && json.has("host") && json.has("port")) {

                    TCPServiceModel tcpInfo = new TCPServiceModel();
                    tcpInfo.name = json.getString("name");
                    tcpInfo.host = json.getString("host");
                    tcpInfo.port = json.getInt("port");
                    tcpInfo.id_status = statusModel.getUUID();
                    // getBoolean throws when allow_mature is absent. By then the status row is
                    // already saved, so the stored status can outlive an unsaved service.
                    tcpInfo.allow_mature = json.getBoolean("allow_mature");

                    // Each save opens its own writable database and closes it on both branches
                    // before returning.
                    SQLiteDatabase db = new KhalaDB(this).getWritableDatabase();
                    boolean success = new TCPServiceORM(db).save(tcpInfo);

                    if (success) {
                        db.close();
                        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(UPDATE_SERVICE_INFO));
                    } else {
                        db.close();
                    }
                }
            }
        }

        return true;
    }

    /**
     * Builds the model from the status JSON, saves it in its own short-lived database connection,
     * and returns null when the save fails. This lets handleServiceInfo skip the service row.
     */
    private StatusModel handleStatus(JSONObject json) throws JSONException {
        StatusModel statusModel = new StatusModel(json);

        SQLiteDatabase db = new KhalaDB(this).getWritableDatabase();
        boolean success = new StatusORM(db).save(statusModel);
        db.close();

        if (!success) {
            return null;
        }

        return statusModel;
    }

}
