/*
 * Checks MainActivity's frame: the toolbar, three tabs with icons whose selection moves the pager
 * and sets the toolbar subtitle, survival of a recreate, and the About menu item's dialog. Each
 * step that sets off work ends in settle, so the assertions see the finished screen.
 */
package com.evlania.khala;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends AppTest {

    @Test
    public void opensWithToolbarAndThreeTabsNamedInTheSubtitle() throws Exception {
        MainActivity activity = startApp();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        ViewPager pager = activity.findViewById(R.id.viewpager);

        assertTrue(toolbar.isShown());
        assertEquals(3, tabs.getTabCount());
        for (int i = 0; i < 3; i++) {
            assertNotNull(tabs.getTabAt(i).getIcon());
        }
        assertEquals("Featured streams", toolbar.getSubtitle().toString());

        // Tabs map to pages by index: 2 is the live-channel list, 1 the games grid, and 0 the
        // featured streams shown at start.
        tabs.getTabAt(2).select();
        settle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Top live channels", toolbar.getSubtitle().toString());
        tabs.getTabAt(1).select();
        settle();
        assertEquals("Top games", toolbar.getSubtitle().toString());
    }

    @Test
    public void keepsItsTabsAndListsWhenRecreated() throws Exception {
        startApp();
        mApp.recreate();
        settle();
        // recreate replaces the activity, so the views must be looked up in the new instance.
        MainActivity activity = mApp.get();

        assertEquals(3, ((TabLayout) activity.findViewById(R.id.tablayout)).getTabCount());
        assertEquals("Featured: Speedrun night", text(row(pageList(activity), 0), R.id.title));
    }

    @Test
    public void aboutItemOpensTheAboutDialog() throws Exception {
        MainActivity activity = startApp();
        menu(activity, R.id.action_about);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        // The dialog's message must contain the build's version name, whatever that value is.
        assertTrue(message.getText().toString().contains(BuildConfig.VERSION_NAME));
    }
}
