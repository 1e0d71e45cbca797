/*
 * Shows three Twitch list pages in tabs and keeps the action bar subtitle matched to the selected
 * tab. A pager adapter on the child fragment manager builds each page when it is first needed.
 * When a game is picked on the middle page, the pick comes back here and starts a support action
 * mode. That mode puts a GameStreamsActionFragment for the game into the action container and
 * removes it when the mode ends. The inflated view and pager are kept in fields and returned again
 * when onCreateView runs another time.
 */
package com.evlania.khala.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.evlania.khala.R;
import com.evlania.khala.fragment.action.GameStreamsActionFragment;
import com.evlania.twitch.fragment.FeaturedStreamsFragment;
import com.evlania.twitch.fragment.TopGamesFragment;
import com.evlania.twitch.fragment.TopLiveChannelsFragment;

public class TwitchFragment extends Fragment
        implements TabLayout.OnTabSelectedListener {

    private View mFragmentView;
    private ViewPager mViewPager;

    /**
     * Icons by tab position, parallel to mTabTitle; onCreateView sets icons on tabs 0 to 2, so
     * this array needs at least three entries.
     */
    private final int[] mTabIcons = {
            R.drawable.ic_featured_streams,
            R.drawable.ic_top_games,
            R.drawable.ic_top_live_channels
    };

    /**
     * Subtitle string ids by tab position; its length is also the adapter's page count, so a new
     * page needs an entry here, an icon and a case in getItem.
     */
    private final int[] mTabTitle = {
            R.string.twitch_featured_streams,
            R.string.twitch_featured_games,
            R.string.twitch_top_live_channels
    };

    /**
     * Holds the action fragment of the latest action mode, so onDestroyActionMode can remove it;
     * it stays null until a game is first selected.
     */
    private GameStreamsActionFragment mActionFragment = null;

    public TwitchFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().setTitle(R.string.twitch_featured_streams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout, adapter and tabs are set up without saved state, and for an instance that
        // has no view yet, as after the activity is recreated.
        if (savedInstanceState == null || mFragmentView == null) {
            mFragmentView = inflater.inflate(R.layout.fragment_twitch, container, false);

            ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(mTabTitle[0]);
            ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("Twitch.tv");
            // Without this call onCreateOptionsMenu is not invoked for this fragment.
            setHasOptionsMenu(true);

            // The pages go in the child manager so they are nested in this fragment's lifecycle
            // rather than the activity's.
            FragmentManager fm = getChildFragmentManager();
            mViewPager = mFragmentView.findViewById(R.id.viewpager);
            FragmentPagerAdapter viewPagerAdapter = new FragmentPagerAdapter(fm) {

                @Override
                public int getCount() {
                    return mTabTitle.length;
                }

                @Override
                public Fragment getItem(int position) {
                    // Positions map to pages in tab order: 0 featured streams, 1 top games, 2 top
                    // live channels; the null return is reached only for positions outside
                    // getCount.
                    if (position == 0) {
                        return new FeaturedStreamsFragment();
                    } else if (position == 1) {
                        TopGamesFragment fragment = new TopGamesFragment();
                        // Forwards the selection to the outer fragment, which opens the action
                        // mode for that game.
                        fragment.setOnActionListener(new TopGamesFragment.onActionListener() {
                            @Override
                            public void onGameSelected(String game_name) {
                                TwitchFragment.this.onGameSelected(game_name);
                            }
                        });
                        return fragment;
                    } else if (position == 2) {
                        return new TopLiveChannelsFragment();
                    }

                    return null;
                }
            };

            mViewPager.setAdapter(viewPagerAdapter);

            TabLayout tabLayout = mFragmentView.findViewById(R.id.tablayout);
            // Creates one tab for each adapter page, so the three getTabAt calls below depend on
            // getCount returning at least 3.
            tabLayout.setupWithViewPager(mViewPager);
            tabLayout.getTabAt(0).setIcon(mTabIcons[0]);
            tabLayout.getTabAt(1).setIcon(mTabIcons[1]);
            tabLayout.getTabAt(2).setIcon(mTabIcons[2]);

            // Registered after setup so that each selection from here on also updates the
            // subtitle.
            tabLayout.addOnTabSelectedListener(this);
        }

        return mFragmentView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition());

        int index = tab.getPosition();
        // Bounds check keeps mTabTitle from being indexed past its end if tabs ever outnumber
        // titles.
        if (index >= 0 && index < mTabTitle.length)
            ((AppCompatActivity) getActivity()).getSupportActionBar()
                    .setSubtitle(mTabTitle[index]);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * startSupportActionMode calls onCreateActionMode right away; each selection creates a new
     * action fragment with the game as its "game" argument and overwrites mActionFragment. The
     * parent fragment manager is used, not the child one, because action_fragment_container lies
     * outside this fragment's pager.
     */
    private void onGameSelected(final String game_name) {
        ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.setTitle(game_name);
                mActionFragment = new GameStreamsActionFragment();
                Bundle args = new Bundle();
                args.putString("game", game_name);
                mActionFragment.setArguments(args);
                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.action_fragment_container, mActionFragment);
                fragmentTransaction.commit();
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false reports that the action mode's menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // The mode has no menu items of its own, so clicks are reported as unhandled.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                InputMethodManager inputMethodManager =
                        (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides any open keyboard, using the pager's window token, before the action
                // fragment is removed.
                inputMethodManager.hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);

                FragmentTransaction fragmentTransaction =
                        getFragmentManager().beginTransaction();
                // Removes the fragment added by the matching onCreateActionMode, so the action
                // container is emptied when the mode ends.
                fragmentTransaction.remove(mActionFragment);
                fragmentTransaction.commit();
            }
        });
    }
}
