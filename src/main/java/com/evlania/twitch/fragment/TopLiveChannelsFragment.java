/*
 * Shows the top live streams in a vertical list fed by a cursor loader, and asks TwitchService for
 * more pages while scrolling. onCreateView inflates the layout and init wires pull-to-refresh, the
 * scroll listener and the adapter before starting the loader, whose cursor is swapped into the
 * adapter. Tapping a stream opens SendChannelDialog with its channel as JSON. Refresh only
 * restarts the loader, because the scroll listener is kept solely by the RecyclerView.
 */
package com.evlania.twitch.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlania.adapter.RecyclerLoadMoreListener;
import com.evlania.khala.R;
import com.evlania.khala.fragment.main.SendChannelDialog;
import com.evlania.khala.net.TwitchService;
import com.evlania.twitch.data.adapter.StreamAdapter;
import com.evlania.twitch.data.loader.TopLiveChannelLoader;
import com.evlania.twitch.data.model.ChannelModel;

import java.util.Random;

import org.json.JSONException;

public class TopLiveChannelsFragment extends Fragment  implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = TopLiveChannelsFragment.class.getSimpleName();
    /**
     * Chosen at random once per class load and shared by all instances; onCreateLoader answers
     * only this id.
     */
    private static final int LOADER_ID = new Random().nextInt();

    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private StreamAdapter mAdapter;

    public TopLiveChannelsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitch_fragment_top_live_channels, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.recycler);
        init();
        return view;
    }

    private void init(){
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Held in a local variable, so after init only the RecyclerView refers to it and onRefresh
        // cannot reach it.
        RecyclerLoadMoreListener recyclerLoadMoreListener = new RecyclerLoadMoreListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Intent intent = new Intent("action_get_top_live_channels", null, getContext(), TwitchService.class);
                // 12 streams per page
                intent.putExtra("offset", currentPage * TwitchService.PAGE_SIZE_TOP_LIVE_CHANNELS);
                // From Lollipop up the request is queued through TwitchService.enqueueWork; older
                // versions start the service directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) TwitchService.enqueueWork(getContext(), intent);
                else getContext().startService(intent);
            }
        };
        mRecyclerView.addOnScrollListener(recyclerLoadMoreListener);

        mAdapter = new StreamAdapter(new StreamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChannelModel item) {
                try {
                    FragmentManager fm = getFragmentManager();
                    SendChannelDialog sendChannelDialog = new SendChannelDialog();
                    Bundle args = new Bundle();
                    // The channel goes to the dialog as a JSON string inside the Bundle, and the
                    // dialog is tagged with the channel URL.
                    args.putString("twitch_channel", item.getJSONObject().toString());
                    sendChannelDialog.setArguments(args);
                    sendChannelDialog.show(fm, item.url);
                } catch (JSONException e) {
                    // When JSON conversion fails the error is printed and no dialog is shown.
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // initLoader reuses or creates the activity-level loader with this id, and forceLoad
        // starts loading at once.
        getActivity().getLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id gets no loader.
        return (id == LOADER_ID) ? new TopLiveChannelLoader(getActivity()) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The spinner is stopped only if a pull-to-refresh is running.
        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor empties the list when the loader's data is no longer valid.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onRefresh() {
        // restartLoader drops the current loader and builds a new one; paging state in the scroll
        // listener is left as it was.
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
    }
}
