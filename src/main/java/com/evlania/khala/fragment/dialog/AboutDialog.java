/*
 * Builds the about box as an AlertDialog inside a DialogFragment, so the fragment manager
 * recreates it after a configuration change.
 */
package com.evlania.khala.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import com.evlania.khala.BuildConfig;
import com.evlania.khala.R;

/**
 * The app's name, version and what it does.
 */
public class AboutDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // about_text takes the version name as its format argument. OK has no listener and only
        // dismisses the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.app_name)
                .setMessage(getString(R.string.about_text, BuildConfig.VERSION_NAME))
                .setPositiveButton(R.string.generic_ok, null)
                .create();
    }
}
