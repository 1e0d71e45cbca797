/*
 * Browses the three Twitch lists as a user would and checks what the screen shows from the local
 * server's data. It covers the featured list with its paging, images and pull-to-refresh, the
 * top-games grid, a game's stream list in an action mode, and the live-channel list paging as it
 * scrolls. The counts and orderings asserted here follow from that data file, so changing the file
 * changes the expected numbers.
 */
package com.evlania.khala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.appcompat.R.id;
import android.support.v7.widget.ActionBarContextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evlania.khala.data.KhalaDB;
import com.evlania.twitch.data.orm.FeaturedStreamORM;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

public class TwitchBrowseTest extends AppTest {

    @Test
    public void featuredStreamsShowTwoPagesAndReloadOnPull() throws Exception {
        MainActivity activity = startApp();
        RecyclerView list = pageList(activity);
        // 12 on the first page and 2 on the next one, asked for as the list nears its end
        assertEquals(14, list.getAdapter().getItemCount());

        // Row 0 has an image and no mature flag, row 2 is mature, and row 1 has no image, so its
        // placeholder shows in place of the network image.
        View first = row(list, 0);
        assertEquals("Featured: Speedrun night", text(first, R.id.title));
        assertEquals("Alpha Quest", text(first, R.id.game));
        assertEquals("9800", text(first, R.id.viewers));
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ic_mature).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.network_image).getVisibility());
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.ic_mature).getVisibility());
        View noImage = row(list, 1);
        assertEquals(View.VISIBLE, noImage.findViewById(R.id.placeholder).getVisibility());
        assertEquals(View.INVISIBLE, noImage.findViewById(R.id.network_image).getVisibility());

        // Empties the stored featured streams, so a count of 14 after the refresh proves the rows
        // were fetched again rather than kept.
        new FeaturedStreamORM(new KhalaDB(activity).getWritableDatabase()).deleteWhere(null);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        swipe.setRefreshing(true);
        // Robolectric cannot pull the list down, so the listener SwipeRefreshLayout keeps in a
        // private field is called directly, as the gesture would call it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        settle();
        // The reload must turn off the spinner set just before it.
        assertFalse(swipe.isRefreshing());
        assertEquals(14, list.getAdapter().getItemCount());
    }

    @Test
    public void topGamesFillAThreeColumnGridByViewers() throws Exception {
        MainActivity activity = startApp();
        RecyclerView grid = showTab(activity, 1);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        // all 20 games with live streams: 18 on the first page, 2 on the next
        assertEquals(20, grid.getAdapter().getItemCount());
        assertEquals("Alpha Quest", text(row(grid, 0), R.id.title));
        assertEquals("116270", text(row(grid, 0), R.id.viewers));
        // Viewer counts must never rise across the first six cells, the first two rows of three.
        assertDescending(grid, 6);
        View noBox = row(grid, 3);
        assertEquals("Dungeon Deep", text(noBox, R.id.title));
        // A game without box art shows the placeholder.
        assertEquals(View.VISIBLE, noBox.findViewById(R.id.placeholder).getVisibility());
    }

    @Test
    public void tappingAGameListsItsLiveStreamsInAnActionMode() throws Exception {
        MainActivity activity = startApp();
        RecyclerView grid = showTab(activity, 1);
        row(grid, 0).performClick();
        settle();

        // id here is appcompat's R.id, which names the action mode's own bar and close button; the
        // game's name becomes the bar's title.
        ActionBarContextView bar = activity.findViewById(id.action_mode_bar);
        assertEquals("Alpha Quest", bar.getTitle().toString());
        ViewGroup container = activity.findViewById(R.id.action_fragment_container);
        RecyclerView list = container.findViewById(R.id.recycler);
        // its 14 live streams over two pages; its offline channel is left out
        assertEquals(14, list.getAdapter().getItemCount());
        for (int i = 0; i < list.getChildCount(); i++) {
            assertEquals("Alpha Quest", text(list.getChildAt(i), R.id.game));
        }
        assertDescending(list, list.getChildCount());

        // Closing the action mode must empty the container the game's list was shown in.
        activity.findViewById(id.action_mode_close_button).performClick();
        settle();
        assertEquals(0, container.getChildCount());
        // and the game's loader goes with its list
        StringWriter loaders = new StringWriter();
        // LoaderManager offers no query for its loaders, so its dump text is searched for the
        // loader's class name.
        activity.getLoaderManager().dump("", null, new PrintWriter(loaders), null);
        assertFalse(loaders.toString().contains("GameStreamLoader"));
    }

    @Test
    public void topLiveChannelsPageByViewersAsTheListScrolls() throws Exception {
        MainActivity activity = startApp();
        RecyclerView list = showTab(activity, 2);
        assertEquals(24, list.getAdapter().getItemCount());
        assertEquals("9800", text(row(list, 0), R.id.viewers));
        assertDescending(list, list.getChildCount());

        // Bringing the last of the 24 rows into view makes the list fetch the next page.
        list.scrollToPosition(23);
        settle();
        // all 33 live channels
        assertEquals(33, list.getAdapter().getItemCount());
    }

    private static RecyclerView showTab(MainActivity activity, int tab) {
        ((TabLayout) activity.findViewById(R.id.tablayout)).getTabAt(tab).select();
        settle();
        return pageList(activity);
    }

    private static void assertDescending(RecyclerView list, int rows) {
        // Every row up to rows must be laid out, or row throws; with rows of 0 or 1 nothing is
        // compared.
        for (int i = 1; i < rows; i++) {
            long before = Long.parseLong(text(row(list, i - 1), R.id.viewers));
            assertTrue(before >= Long.parseLong(text(row(list, i), R.id.viewers)));
        }
    }
}
