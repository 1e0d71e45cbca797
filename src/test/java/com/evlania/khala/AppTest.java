/*
 * Base for the app's screen tests. Each test first resets the process-wide NSD registry and the
 * broadcast singleton. startApp then brings MainActivity up against the local HTTP server that
 * TwitchApiStub runs, and waits until background work has drained. Every helper that acts on the
 * screen ends in settle, so a test reads the screen only once the main looper, queued
 * JobIntentService work and AsyncTasks are all idle. pageList, row and text then pick the visible
 * list, one of its rows and a TextView's string.
 */
package com.evlania.khala;

import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.evlania.stubs.ShadowJobIntentService;
import com.evlania.stubs.ShadowLocalNsdManager;
import com.evlania.stubs.TwitchApiStub;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the app as the README's start does, against the Twitch stand-in, and reads its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTest {

    /**
     * Set by startApp. Tests use it to recreate the activity or reach it. After recreate they must
     * call get() again, because recreate builds a new MainActivity.
     */
    protected ActivityController<MainActivity> mApp;

    /** Each test is a new process on the device: nothing of an earlier application stays. */
    @Before
    public void newProcess() {
        ShadowLocalNsdManager.reset();
        // Clears the support library's static singleton, which would otherwise keep the previous
        // test's application and its registered receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    protected MainActivity startApp() throws Exception {
        // Starts the server only on the first call in this JVM; later tests reuse it and the data
        // it loaded.
        TwitchApiStub.start();
        mApp = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return mApp.get();
    }

    protected static void settle() {
        ShadowJobIntentService.runUntilSettled(20000);
    }

    protected static void menu(MainActivity activity, int id) {
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(id, 0);
        settle();
    }

    /** The list on the pager's current page; the pager's other pages stay laid out beside it. */
    protected static RecyclerView pageList(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The pager lays pages side by side, one pager width apart. On the 360dp xhdpi screen
            // a full-width pager is 720 px, so page 2 is the child whose left edge is at 1440.
            // When no child sits at that offset the method returns null.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                return page.findViewById(R.id.recycler);
            }
        }
        return null;
    }

    protected static View row(RecyclerView list, int position) {
        // Only laid-out rows have a view holder; for any other position this throws
        // NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
