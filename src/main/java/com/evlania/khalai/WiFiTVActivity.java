/*
 * A base activity that keeps the screen on, hides the system bars whenever it has focus, and runs
 * a network Server while it is resumed. In onStart it builds the Server from the installation
 * UUID, the NsdManager and a service name and type, then attaches a ClientMessageHandler. onResume
 * registers the local receiver and starts the server, and onPause undoes both in reverse. When the
 * handler saves a status it broadcasts ACTION_CHANGE_CHANNEL. The receiver then reloads this
 * installation's newest status row, passes it to onChangeChannel for subclasses, and publishes it
 * in the shared ServerThread.STATE.
 */
package com.evlania.khalai;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.nsd.NsdManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;

import com.evlania.data.Installation;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khala.data.orm.StatusORM;
import com.evlania.khalai.data.KhalaiDB;
import com.evlania.khalai.net.ClientMessageHandler;
import com.evlania.khalai.net.Server;
import com.evlania.khalai.net.ServerThread;

import java.util.Locale;

public class WiFiTVActivity extends Activity {

    private static final String TAG = "WiFiTVActivity";
    /**
     * Local broadcast action sent by ClientMessageHandler after a status row is saved; mObserver
     * is registered for only this action.
     */
    public static final String ACTION_CHANGE_CHANNEL = "action_change_channel";
    public static final String EXTRA_NAME = "tv_name";

    private LocalBroadcastManager mBroadcastManager;

    private Server mNetworkService;

    /**
     * Empty here; subclasses override it to apply the newest stored status, which is then
     * published to ServerThread.STATE.
     */
    protected void onChangeChannel(StatusModel status) {}

    private final BroadcastReceiver mObserver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A null intent or any other action is ignored.
            String action = intent != null ? intent.getAction() : null;
            if ((action != null) && action.equals(ACTION_CHANGE_CHANNEL)) {
                StatusModel statusModel;
                SQLiteDatabase database = null;
                try {
                    database = new KhalaiDB(context).getReadableDatabase();
                    StatusORM orm = new StatusORM(database);
                    // Selects this installation's most recent row, e.g. UUID abc gives uuid="abc"
                    // ORDER BY created_on desc limit 1.
                    statusModel = orm.findWhere(
                        String.format(Locale.US, "%s=\"%s\" ORDER BY %s desc limit 1",
                            "uuid", Installation.getUUID(context),
                            "created_on"));
                    // With no stored status, neither the hook nor STATE is touched.
                    if (statusModel == null) {
                        return;
                    }
                } catch (Exception e) {
                    // Any failure while opening or querying the database also skips the hook and
                    // the STATE update.
                    e.printStackTrace();
                    return;
                } finally {
                    // Runs on every path, including the early returns, so the readable database is
                    // always closed.
                    if (database != null) {
                        database.close();
                    }
                }
                // The subclass hook runs before STATE changes, so the two are updated in this
                // order.
                onChangeChannel(statusModel);
                ServerThread.STATE = statusModel;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void onStart() {
        super.onStart();
        mBroadcastManager = LocalBroadcastManager.getInstance(WiFiTVActivity.this);
        NsdManager manager = (NsdManager) getSystemService(NSD_SERVICE);
        String name = getIntent().getStringExtra("network_service_name");
        String type = getIntent().getStringExtra("network_service_type");
        // Missing or empty extras fall back to fixed defaults for the service name and type.
        name = (name == null || name.isEmpty()) ? "12345" : name;
        type = (type == null || type.isEmpty()) ? "_khalai._tcp." : type;
        // A new Server is built on every onStart because onStop drops the previous one.
        mNetworkService = new Server(Installation.getUUID(this), manager, name, type);
        mNetworkService.setHandler(new ClientMessageHandler(WiFiTVActivity.this));
    }

    protected void onResume() {
        super.onResume();
        // The receiver is live only between onResume and onPause, so broadcasts sent while paused
        // are not applied.
        mBroadcastManager.registerReceiver(mObserver, new IntentFilter(ACTION_CHANGE_CHANNEL));
        if (mNetworkService != null) {
            // Each start resets STATE to a status carrying only this installation's UUID, which
            // replaces any channel set before the pause.
            ServerThread.STATE = new StatusModel(Installation.getUUID(this));
            mNetworkService.startServer();
        }
    }

    protected void onPause() {
        super.onPause();
        mBroadcastManager.unregisterReceiver(mObserver);
        if (mNetworkService != null) {
            mNetworkService.stopServer();
        }
    }

    protected void onStop() {
        super.onStop();
        // The handler is detached before the server reference is dropped; onStart creates a fresh
        // one.
        mNetworkService.setHandler(null);
        mNetworkService = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The flags are reapplied each time focus returns, because the system clears the
        // non-sticky hide flags when the user interacts with the screen.
        if (hasFocus) {
            // KitKat and later get sticky immersive mode, Jelly Bean gets the full-screen flags
            // without sticky, and Ice Cream Sandwich can only hide the navigation bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
        }
    }
}
