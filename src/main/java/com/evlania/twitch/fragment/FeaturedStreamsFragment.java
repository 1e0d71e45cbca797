/*
 * Shows featured streams in a vertical list fed by a cursor loader, and asks TwitchService for
 * further pages as the user scrolls. onCreateView inflates the layout and init wires
 * pull-to-refresh, the scroll listener and the adapter before starting the loader, whose cursor is
 * swapped into the adapter in onLoadFinished. Tapping a row opens SendChannelDialog with the
 * channel serialized as JSON. A refresh resets the scroll listener and restarts the loader.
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
import com.evlania.twitch.data.adapter.FeaturedStreamAdapter;
import com.evlania.twitch.data.loader.FeaturedStreamLoader;
import com.evlania.twitch.data.model.ChannelModel;

import java.util.Random;

import org.json.JSONException;

public class FeaturedStreamsFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = FeaturedStreamsFragment.class.getSimpleName();
    /**
     * Picked at random once when the class loads, so every instance in the process shares it;
     * onCreateLoader answers only this id.
     */
    private static final int LOADER_ID = new Random().nextInt();

    private FeaturedStreamAdapter mAdapter;
    private RecyclerLoadMoreListener mRecyclerLoadMoreListener;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    public FeaturedStreamsFragment(){}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitch_fragment_featured_streams, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView       = view.findViewById(R.id.recycler);
        init();
        return view;
    }

    /**
     * Must run after both views are looked up, since every step uses them.
     */
    private void init(){
        mSwipeRefreshLayout.setOnRefreshListener(this);

        LinearLayoutManager layoutManager = new LinearLayoutManager(mRecyclerView.getContext());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerLoadMoreListener = new RecyclerLoadMoreListener(layoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                // The offset is page times page size; with the 12-per-page size noted below, page
                // 2 asks for offset 24.
                Intent intent = new Intent("action_get_featured_streams", null, getContext(), TwitchService.class);
                // 12 featured streams per page
                intent.putExtra("offset", currentPage * TwitchService.PAGE_SIZE_FEATURED_STREAMS);
                // From Lollipop up the request is queued through TwitchService.enqueueWork; older
                // versions start the service directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) TwitchService.enqueueWork(getContext(), intent);
                else getContext().startService(intent);
            }
        };
        mRecyclerView.addOnScrollListener(mRecyclerLoadMoreListener);

        mAdapter = new FeaturedStreamAdapter(new FeaturedStreamAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(ChannelModel item) {
                try {
                    FragmentManager fm = getFragmentManager();
                    SendChannelDialog sendChannelDialog = new SendChannelDialog();
                    Bundle args = new Bundle();
                    // The channel is passed as a JSON string because the dialog arguments are a
                    // Bundle; the dialog is tagged with the channel URL.
                    args.putString("twitch_channel", item.getJSONObject().toString());
                    sendChannelDialog.setArguments(args);
                    sendChannelDialog.show(fm, item.url);
                } catch (JSONException e) {
                    // If the channel cannot be turned into JSON, the error is printed and no
                    // dialog appears.
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // The activity's loader manager is used, so the loader is kept by id at activity level;
        // initLoader reuses a loader with this id or creates one, and forceLoad starts loading at
        // once.
        getActivity().getLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Any other id gets no loader.
        return (id == LOADER_ID) ? new FeaturedStreamLoader(getActivity()) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The spinner is stopped only when a pull-to-refresh is in progress; a first load leaves
        // it alone.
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
        // The scroll listener resets first, then restartLoader drops the old loader and builds a
        // fresh one through onCreateLoader.
        mRecyclerLoadMoreListener.onRefresh();
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
    }
}
