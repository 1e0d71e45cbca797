/*
 * Drives the phone-to-TV path in one process. The menu item's name dialog stores the TV's name and
 * mature choice and asks for WiFiTVMobileActivity. startTv launches that activity from the
 * captured intent. The TV is then found through ShadowLocalNsdManager when a featured row opens
 * SendChannelDialog. Picking the TV there makes it fetch the channel's playlist from the local
 * Twitch server and play one variant. The tests read that variant's address from VideoView's
 * private mUri, because VideoView has no getter for it.
 */
package com.evlania.khala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.VideoView;

import com.evlania.khala.fragment.main.SendChannelDialog;
import com.evlania.khalai.WiFiTVMobileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

public class MobileTVTest extends AppTest {

    @Test
    public void mobileTvItemStoresTheNameAndMatureChoiceAndStartsTheTv() throws Exception {
        MainActivity phone = startApp();
        // Robolectric does not launch the activity; it only records the intent, which nameTheTv
        // takes off the queue and returns.
        Intent started = nameTheTv(phone, "Den", false);

        assertEquals(WiFiTVMobileActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Den", started.getStringExtra("network_service_name"));
        // The service type handed to the TV comes from the build config, so phone and TV use the
        // same type for discovery.
        assertEquals(BuildConfig.nsd_type, started.getStringExtra("network_service_type"));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(phone);
        assertEquals("Den", preferences.getString("tv_name", null));
        assertFalse(preferences.getBoolean("allow_mature", true));

        // the stored name is offered next time; an empty one starts nothing
        menu(phone, R.id.action_local_activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText name = dialog.findViewById(R.id.tv_name);
        assertEquals("Den", name.getText().toString());
        name.setText("");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // getNextStartedActivity removes what it returns, so the intent from the first naming is
        // already gone. A null here therefore means the empty name started nothing.
        assertNull(shadowOf(phone).getNextStartedActivity());
    }

    @Test
    public void sendsAChannelToTheTvWhichPlaysItUntilItCompletes() throws Exception {
        MainActivity phone = startApp();
        ActivityController<WiFiTVMobileActivity> controller = startTv(phone, "Den", true);
        WiFiTVMobileActivity tv = controller.get();

        Dialog send = sendFeatured(phone, 3);
        RecyclerView tvs = send.findViewById(R.id.recyclerview);
        // Only Den has been started, so discovery lists one row, and the spinner is hidden once
        // that row is found.
        assertEquals(1, tvs.getAdapter().getItemCount());
        assertEquals(View.GONE, send.findViewById(R.id.progress_bar).getVisibility());
        assertEquals("Den", text(row(tvs, 0), R.id.item_status_title));
        row(tvs, 0).performClick();
        settle();
        assertFalse(send.isShowing());

        // otto's playlist has a "high" variant
        VideoView video = tv.findViewById(com.evlania.khala.lib.R.id.video_view);
        assertEquals("/hls/otto/high.m3u8", ReflectionHelpers.<Uri>getField(video, "mUri").getPath());
        // and goes on playing it when the TV is recreated
        controller.recreate();
        settle();
        tv = controller.get();
        video = tv.findViewById(com.evlania.khala.lib.R.id.video_view);
        assertEquals("/hls/otto/high.m3u8", ReflectionHelpers.<Uri>getField(video, "mUri").getPath());

        // Robolectric plays no media, so completion is fired by hand through the listener the TV
        // set on its VideoView. The TV then drops its player, leaving the fragment container
        // empty.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        settle();
        assertEquals(0, ((ViewGroup) tv.findViewById(R.id.fragment_container)).getChildCount());

        // dax's has none, so its first variant plays
        send = sendFeatured(phone, 1);
        row((RecyclerView) send.findViewById(R.id.recyclerview), 0).performClick();
        settle();
        video = tv.findViewById(com.evlania.khala.lib.R.id.video_view);
        assertEquals("/hls/dax/medium.m3u8", ReflectionHelpers.<Uri>getField(video, "mUri").getPath());

        // hugo went offline after the list was read: the TV plays nothing
        SendChannelDialog offline = new SendChannelDialog();
        Bundle args = new Bundle();
        args.putString("twitch_channel", "{\"_id\":1033,\"name\":\"hugo\",\"mature\":true,"
                + "\"created_at\":\"2014-01-01T00:00:00Z\",\"updated_at\":\"2014-01-01T00:00:00Z\"}");
        offline.setArguments(args);
        offline.show(phone.getSupportFragmentManager(), "hugo");
        settle();
        row((RecyclerView) offline.getDialog().findViewById(R.id.recyclerview), 0).performClick();
        settle();
        video = tv.findViewById(com.evlania.khala.lib.R.id.video_view);
        assertNull(ReflectionHelpers.<Uri>getField(video, "mUri"));
    }

    @Test
    public void aTvWithoutMatureContentIsDisabledForAMatureChannelAndLeavesWhenItStops() throws Exception {
        MainActivity phone = startApp();
        ActivityController<WiFiTVMobileActivity> tv = startTv(phone, "Den", false);

        // finn's channel is mature
        Dialog send = sendFeatured(phone, 2);
        RecyclerView tvs = send.findViewById(R.id.recyclerview);
        View den = row(tvs, 0);
        // Den allows no mature content, so its row is listed but neither enabled nor clickable,
        // and its mature notice is visible.
        assertFalse(den.isEnabled());
        assertFalse(den.isClickable());
        assertEquals(View.VISIBLE, den.findViewById(R.id.text_mature_content).getVisibility());

        // Pausing the TV activity must empty the phone's list and bring the spinner back while the
        // dialog waits for another TV.
        tv.pause();
        settle();
        assertEquals(0, tvs.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, send.findViewById(R.id.progress_bar).getVisibility());

        send.findViewById(R.id.action_cancel).performClick();
        settle();
        assertFalse(send.isShowing());
    }

    private static Intent nameTheTv(MainActivity phone, String name, boolean allowMature) {
        menu(phone, R.id.action_local_activity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.tv_name)).setText(name);
        ((CheckBox) dialog.findViewById(R.id.allow_mature)).setChecked(allowMature);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // Null when the dialog started nothing, as with an empty name.
        return shadowOf(phone).getNextStartedActivity();
    }

    /** Android's part: starts the activity that MainActivity asked for. */
    private static ActivityController<WiFiTVMobileActivity> startTv(MainActivity phone, String name,
            boolean allowMature) {
        // setup() runs create, start and resume on the TV activity. The settle that follows lets
        // its start-up work finish before the phone looks for it.
        ActivityController<WiFiTVMobileActivity> tv = Robolectric.buildActivity(WiFiTVMobileActivity.class,
                nameTheTv(phone, name, allowMature)).setup();
        settle();
        return tv;
    }

    private static Dialog sendFeatured(MainActivity phone, int position) {
        // Clicking a featured row opens the send dialog. position counts rows of the featured
        // list: 3 is otto's stream, 2 finn's and 1 dax's.
        row(pageList(phone), position).performClick();
        settle();
        return ShadowDialog.getLatestDialog();
    }
}
