/*
 * A mobile variant that shows the selected channel in R.id.fragment_container, using the layout
 * set in onCreate. When the base activity reports a new status, channel type 1 looks up the
 * twitch_channel row by status.channel_id. Whatever fragment occupies the container is replaced
 * with a TwitchTVFragment for that channel. Any other channel type just empties the container.
 */
package com.evlania.khalai;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.evlania.khala.R;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khalai.data.KhalaiDB;
import com.evlania.twitch.data.model.ChannelModel;
import com.evlania.twitch.data.orm.ChannelORM;
import com.evlania.twitch.fragment.TwitchTVFragment;

import java.util.Locale;

public class WiFiTVMobileActivity extends WiFiTVActivity {

    private static final String TAG = "MobileTV";

    @Override
    protected void onChangeChannel(StatusModel status) {
        // channel type 1 is a Twitch channel
        if (status.channel_type == 1) {
            SQLiteDatabase database = null;
            try {
                database = new KhalaiDB(WiFiTVMobileActivity.this).getWritableDatabase();
                ChannelORM channelORM = new ChannelORM(database);
                // Matches the row by its numeric primary key, e.g. channel_id 42 gives _id=42 with
                // no quoting.
                ChannelModel channelModel = channelORM.findWhere(
                        String.format(Locale.US, "%s=%s", "_id",
                            status.channel_id));
                // An unknown channel id leaves the current fragment in place.
                if (channelModel != null) {
                    Fragment frag = new TwitchTVFragment();
                    Bundle args = new Bundle();
                    // The fragment receives the channel's name under the key "name".
                    args.putString("name", channelModel._name);
                    frag.setArguments(args);
                    FragmentManager manager = getFragmentManager();
                    FragmentTransaction transaction = manager.beginTransaction();
                    // The old fragment is removed in the same transaction, so the container never
                    // holds two fragments.
                    if (manager.findFragmentById(R.id.fragment_container) != null) {
                        transaction.remove(manager.findFragmentById(R.id.fragment_container));
                    }
                    transaction.add(R.id.fragment_container, frag);
                    transaction.commit();
                }
            } catch (Exception e) {
                // On any failure before commit, the transaction is abandoned and the container
                // stays as it was.
                e.printStackTrace();
            } finally {
                if (database != null) {
                    database.close();
                }
            }
        } else {
            // Any other channel type clears the container without adding anything.
            FragmentManager manager = getFragmentManager();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            if (manager.findFragmentById(R.id.fragment_container) != null) {
                transaction.remove(manager.findFragmentById(R.id.fragment_container));
            }
            transaction.commit();
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets up the layout that provides fragment_container. This must happen before any channel
        // change adds a fragment.
        setContentView(R.layout.activity_mobile_tv);
    }
}
