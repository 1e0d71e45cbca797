/*
 * Shows top games in a three-column grid fed by a cursor loader, and asks TwitchService for more
 * pages as the user scrolls. onCreateView inflates the layout and init wires refresh, paging, the
 * adapter and the loader in that order. A tapped game's name goes to the listener set through
 * setOnActionListener, and a refresh resets paging and restarts the loader.
 */
package com.evlania.twitch.fragment;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlania.adapter.RecyclerLoadMoreListener;
import com.evlania.khala.R;
import com.evlania.khala.net.TwitchService;
import com.evlania.twitch.data.adapter.GameAdapter;
import com.evlania.twitch.data.loader.TopGameLoader;
import com.evlania.twitch.data.model.GameModel;

import java.util.Random;

public class TopGamesFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Callback for the host; until one is set with setOnActionListener, taps on games do nothing.
     */
    public interface onActionListener {
        void onGameSelected(String name);
    }
    private onActionListener mListener;

    private static final String TAG = TopGamesFragment.class.getSimpleName();
    /**
     * Chosen at random once per class load and shared by all instances; only this id gets a
     * loader.
     */
    private static final int LOADER_ID = new Random().nextInt();

    private RecyclerView mRecyclerView;
    private RecyclerLoadMoreListener mRecyclerLoadMoreListener;
    private SwipeRefreshLayout mSwipeRefreshLayout;

    private GameAdapter mAdapter;

    public TopGamesFragment(){}

    public void setOnActionListener(onActionListener listener){
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.twitch_fragment_top_games, container, false);
        mSwipeRefreshLayout = view.findViewById(R.id.swipe_refresh);
        mRecyclerView = view.findViewById(R.id.recycler);
        init();
        return view;
    }

    private void init(){
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Three cells per row, so the paging listener works against a grid layout.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mRecyclerView.getContext(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mRecyclerLoadMoreListener = new RecyclerLoadMoreListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                Intent intent = new Intent("action_get_top_games", null, getContext(), TwitchService.class);
                // 18 games per page
                intent.putExtra("offset", currentPage * TwitchService.PAGE_SIZE_TOP_GAMES);
                // From Lollipop up the request is queued through TwitchService.enqueueWork; older
                // versions start the service directly.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) TwitchService.enqueueWork(getContext(), intent);
                else getContext().startService(intent);
            }
        };
        mRecyclerView.addOnScrollListener(mRecyclerLoadMoreListener);

        mAdapter = new GameAdapter(new GameAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(GameModel item) {
                // Only the game's name reaches the listener, and only when one is set.
                if(mListener != null) mListener.onGameSelected(item._name);
            }
        });
        mRecyclerView.setAdapter(mAdapter);
        // initLoader reuses or creates the activity-level loader with this id, and forceLoad
        // starts loading at once.
        getActivity().getLoaderManager().initLoader(LOADER_ID, null, this).forceLoad();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Log.d(TAG, "onCreateLoader");
        return (id == LOADER_ID) ? new TopGameLoader(getActivity()) : null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // The spinner is stopped only when a pull-to-refresh started this load.
        if(mSwipeRefreshLayout != null && mSwipeRefreshLayout.isRefreshing())
            mSwipeRefreshLayout.setRefreshing(false);
        mAdapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // A null cursor clears the grid when the loader resets.
        mAdapter.changeCursor(null);
    }

    @Override
    public void onRefresh() {
        // Paging state is reset before the loader is restarted so a refresh starts from fresh
        // data.
        mRecyclerLoadMoreListener.onRefresh();
        getActivity().getLoaderManager().restartLoader(LOADER_ID, null, this);
    }
}
