/*
 * Builds a form from dialog_mobile_tv_name, prefilled from the default SharedPreferences. On OK it
 * passes the typed name and the checkbox state to whoever set the listener. The dialog only reads
 * the tv_name and allow_mature keys. Nothing here stores the answers or checks the name, so an
 * empty name reaches the listener as it is.
 */
package com.evlania.khala.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.evlania.khala.R;

/**
 * Asks for the name this phone shows as a TV, offering the stored one, else the default, and
 * whether the TV plays mature channels. OK hands both to the listener.
 */
public class MobileTVNameDialog extends DialogFragment {

    public interface OnStartMobileTVListener {
        void onStartMobileTV(String name, boolean allow_mature);
    }

    /**
     * Not saved with the fragment, so a dialog recreated after a configuration change has no
     * listener until one is set again.
     */
    private OnStartMobileTVListener mListener;

    public void setOnStartMobileTVListener(OnStartMobileTVListener listener) {
        mListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mobile_tv_name, null);
        final EditText name = view.findViewById(R.id.tv_name);
        final CheckBox allowMature = view.findViewById(R.id.allow_mature);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        name.setText(preferences.getString("tv_name",
                getString(R.string.local_activity_default_tv_name)));
        // Mature channels count as allowed until a stored choice says otherwise.
        allowMature.setChecked(preferences.getBoolean("allow_mature", true));

        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.action_local_activity)
                .setView(view)
                .setPositiveButton(R.string.generic_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Without a listener, OK only closes the dialog.
                        if (mListener != null) {
                            mListener.onStartMobileTV(name.getText().toString(), allowMature.isChecked());
                        }
                    }
                })
                .setNegativeButton(R.string.generic_cancel, null)
                .create();
    }
}
