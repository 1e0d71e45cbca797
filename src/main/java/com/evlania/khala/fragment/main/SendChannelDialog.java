/*
 * Shows a dialog listing peers found on the local network and sends a channel, given as the JSON
 * string argument "twitch_channel", to the peer the user taps. onCreateView parses that argument,
 * sets up the list and starts a cursor loader whose results are swapped into the adapter. While
 * the dialog is resumed, NSD discovery of "_khalai._tcp." services runs, and each resolved or lost
 * service is passed to KhalaiService as an "action_identify" or "action_lost" intent. A tap builds
 * a channel-plus-status JSON payload, hands it to the service as "action_send", then dismisses the
 * dialog.
 */
package com.evlania.khala.fragment.main;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.evlania.khala.R;
import com.evlania.khala.adapter.TCPServiceAdapter;
import com.evlania.khala.data.loader.TCPServiceLoader;
import com.evlania.khala.data.model.StatusModel;
import com.evlania.khala.data.model.TCPServiceModel;
import com.evlania.khala.net.KhalaiService;
import com.evlania.khala.net.NsdHelper;
import com.evlania.twitch.data.model.ChannelModel;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class SendChannelDialog extends AppCompatDialogFragment
        implements
            LoaderManager.LoaderCallbacks<Cursor>,
            NsdHelper.NsdListener,
            TCPServiceAdapter.OnItemClickListener {

    /**
     * Drawn once when the class loads, so every instance shares it; onCreateLoader only builds a
     * loader for this id, and onDestroyView destroys the same one.
     */
    private static final int LOADER_ID = (new Random()).nextInt();

    private View mFragmentView;
    private ProgressBar mProgressBar;
    private TCPServiceAdapter mAdapter;
    private NsdHelper mNsDiscoverer;
    /**
     * Stays null if the argument fails to parse, and then onCreateView builds no view.
     */
    private ChannelModel mChannel = null;

    public SendChannelDialog() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        try {
            JSONObject json = new JSONObject(getArguments().getString("twitch_channel"));
            mChannel = new ChannelModel(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // When parsing failed, mFragmentView is never assigned and the method returns its current
        // value, which is null on a first creation.
        if (mChannel != null) {

            // Inflate the layout for this fragment
            mFragmentView = inflater.inflate(R.layout.dialog_send_channel,
                    container, false);

            mProgressBar = mFragmentView.findViewById(R.id.progress_bar);

            RecyclerView recycler = mFragmentView.findViewById(R.id.recyclerview);
            recycler.setHasFixedSize(true);

            RecyclerView.LayoutManager linearLayoutManager =
                    new LinearLayoutManager(getActivity());
            recycler.setLayoutManager(linearLayoutManager);
            recycler.setItemAnimator(new DefaultItemAnimator());

            // The fragment itself receives item clicks through onItemClick; the channel's mature
            // flag is passed along to the adapter.
            mAdapter = new TCPServiceAdapter(
                    this, mChannel.mature);

            recycler.setAdapter(mAdapter);
            // The activity's LoaderManager is used rather than the fragment's, so the loader is
            // not tied to this view; onDestroyView removes it explicitly.
            LoaderManager loaderManager = getActivity().getLoaderManager();
            loaderManager.initLoader(LOADER_ID, null, this)
                    .forceLoad();

            // if cancel pressed, close the fragment
            mFragmentView.findViewById(R.id.action_cancel)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
            });
        }

        return mFragmentView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume, an "action_lost" intent with no "name" extra is queued before discovery
        // restarts.
        Intent onResumeIntent = new Intent("action_lost", null,
                getActivity(), KhalaiService.class);
        // From Lollipop on, work goes through KhalaiService.enqueueWork; older versions start the
        // service directly. The same split is repeated for every intent below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            KhalaiService.enqueueWork(getActivity(), onResumeIntent);
        } else {
            getActivity().startService(onResumeIntent);
        }

        // Init NSD
        NsdManager nsdManager =
                (NsdManager)getActivity().getSystemService(Context.NSD_SERVICE);
        // A new helper is built on each resume; onPause stops the current one, so discovery runs
        // only between resume and pause.
        mNsDiscoverer =
                new NsdHelper(nsdManager, "_khalai._tcp.");
        mNsDiscoverer.startDiscovering(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mNsDiscoverer != null)
            mNsDiscoverer.stopDiscovering();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without this, the activity-scoped loader would keep delivering cursors to the adapter of
        // a destroyed view.
        getActivity().getLoaderManager().destroyLoader(LOADER_ID);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // Any other id gets no loader.
        if (id == LOADER_ID)
            return new TCPServiceLoader(getActivity());

        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        mAdapter.swapCursor(data);

        // The progress bar stays visible while the cursor has no rows, meaning no peer is listed
        // yet, and hides once one row exists.
        if (data.getCount() > 0)
            mProgressBar.setVisibility(View.GONE);
        else
            mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Detaches the adapter from the cursor that is being reset.
        mAdapter.changeCursor(null);
    }

    @Override
    public void NsdServiceResolved(NsdServiceInfo serviceInfo) {

        if (serviceInfo != null) {

            Intent resolvedIntent = new Intent("action_identify",
                    null, getActivity(), KhalaiService.class);
            resolvedIntent.putExtra("name", serviceInfo.getServiceName());
            // Host and port travel twice: as separate extras and inside the JSON "data" string.
            resolvedIntent.putExtra("host", serviceInfo.getHost().getHostAddress());
            resolvedIntent.putExtra("port", serviceInfo.getPort());

            // If building the JSON fails, the intent is still sent, only without the "data" extra.
            try {
                JSONObject data = new JSONObject();
                data.put("host", serviceInfo.getHost().getHostAddress());
                data.put("port", serviceInfo.getPort());
                resolvedIntent.putExtra("data", data.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KhalaiService.enqueueWork(getActivity(), resolvedIntent);
            } else {
                getActivity().startService(resolvedIntent);
            }
        }
    }

    @Override
    public void NsdServiceLost(NsdServiceInfo serviceInfo) {

        if (serviceInfo != null) {

            Intent lostIntent = new Intent("action_lost",
                    null, getActivity(), KhalaiService.class);
            lostIntent.putExtra("name", serviceInfo.getServiceName());

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KhalaiService.enqueueWork(getActivity(), lostIntent);
            } else {
                getActivity().startService(lostIntent);
            }
        }
    }

    @Override
    public void onItemClick(TCPServiceModel tcpServiceModel) {

        try {
            // The status is seeded from the tapped row's id_status, then marked with channel_type
            // 1 and the channel's _id. The channel is parsed again from the arguments here instead
            // of reusing mChannel.
            StatusModel status = new StatusModel(tcpServiceModel.id_status);

            JSONObject json = new JSONObject(getArguments().getString("twitch_channel"));
            ChannelModel channel = new ChannelModel(json);

            status.channel_type = 1;
            status.channel_id = channel._id;

            // The resulting payload has the shape {"twitch_channel": {...}, "status": {...}}, with
            // host and port sent as separate extras.
            JSONObject data = new JSONObject();
            data.put("twitch_channel", channel.getJSONObject());
            data.put("status", status.getJSONObject());

            Intent onClickIntent = new Intent("action_send",
                    null, getContext(), KhalaiService.class);
            onClickIntent.putExtra("host", tcpServiceModel.host);
            onClickIntent.putExtra("port", tcpServiceModel.port);
            onClickIntent.putExtra("data", data.toString());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                KhalaiService.enqueueWork(getActivity(), onClickIntent);
            } else {
                getActivity().startService(onClickIntent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs even when JSON handling throws, so a tap always closes the dialog, whether or
            // not anything was sent.
            dismiss();
        }
    }
}
