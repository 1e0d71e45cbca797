/*
 * Hosts the main screen. It installs the toolbar as the action bar and, on a fresh start, places a
 * TwitchFragment tagged "main" in the fragment container. The options menu either shows an about
 * dialog or opens a name dialog. When the name dialog reports a name and a mature-content choice,
 * both are saved to the default shared preferences and WiFiTVMobileActivity is started with the
 * name and the BuildConfig service type.
 */
package com.evlania.khala;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.evlania.khala.fragment.TwitchFragment;
import com.evlania.khala.fragment.dialog.AboutDialog;
import com.evlania.khala.fragment.dialog.MobileTVNameDialog;
import com.evlania.khalai.WiFiTVMobileActivity;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_main);

        Toolbar toolbar = findViewById (R.id.toolbar);
        setSupportActionBar (toolbar);

        // Only on a fresh start: after recreation the fragment manager restores the existing
        // fragment, and adding one again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentManager fm = getSupportFragmentManager ();
            // Reusing a fragment found under the "main" tag avoids creating a duplicate instance.
            TwitchFragment frag = (TwitchFragment) fm.findFragmentByTag ("main");
            if (frag == null)
                frag = new TwitchFragment ();
            FragmentTransaction ft = fm.beginTransaction ();
            ft.add (R.id.fragment_container, frag, "main");
            ft.commit ();
        }
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        switch (item.getItemId ()) {
            case R.id.action_local_activity:
                startMobileTV ();
                return true;
            case R.id.action_about:
                DialogFragment dialog = new AboutDialog ();
                FragmentManager fm = getSupportFragmentManager ();
                dialog.show (fm.beginTransaction (), "mobile_tv_about_dialog");
                return true;
            default:
                // Unhandled items return false so that normal menu processing can continue.
                return false;
        }
    }

    private void startMobileTV () {
        FragmentManager fm = getSupportFragmentManager ();
        MobileTVNameDialog dialog = new MobileTVNameDialog ();
        // The listener runs when the dialog reports its result, and only then are preferences
        // written and the next activity launched.
        dialog.setOnStartMobileTVListener (new MobileTVNameDialog.OnStartMobileTVListener () {
            @Override
            public void onStartMobileTV (String name, boolean allow_mature) {

                SharedPreferences.Editor editor =
                        PreferenceManager.getDefaultSharedPreferences (getApplication ()).edit ();

                // Store the mature content choice from the dialog
                editor.putBoolean ("allow_mature", allow_mature);
                // commit writes synchronously, unlike the apply used for the name below, so the
                // choice is stored before the launch step runs.
                editor.commit ();

                startMobileTV (name);
            }
        });
        dialog.show (fm.beginTransaction (), "mobile_tv_name_dialog");
    }

    private void startMobileTV (String name) {
        // A null or empty name launches nothing, although allow_mature has already been saved by
        // then.
        if (name != null && !name.isEmpty ()) {
            SharedPreferences.Editor editor =
                    PreferenceManager.getDefaultSharedPreferences (getApplication ()).edit ();
            editor.putString ("tv_name", name);
            editor.apply ();

            Intent intent = new Intent (this, WiFiTVMobileActivity.class);
            // The started activity receives the chosen name and the network service type
            // "_khalai._tcp." as extras.
            intent.putExtra ("network_service_name", name);
            intent.putExtra ("network_service_type", BuildConfig.nsd_type);
            startActivity (intent);
        }
    }
}
