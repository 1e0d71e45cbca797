/*
 * Boots the whole app inside a Robolectric test. TwitchApiStub.start runs before the activity is
 * built, so the activity's first requests reach the stub. ShadowJobIntentService.runUntilSettled
 * is called with 20000 before anything is drawn. NATIVE graphics mode makes drawing the decor view
 * into a bitmap produce real pixels. The visible text is then printed by a depth-first walk of the
 * view tree.
 */
package com.evlania.khala;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlania.stubs.ShadowJobIntentService;
import com.evlania.stubs.TwitchApiStub;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start. Robolectric stands in for Android: it starts MainActivity as the launcher
 * does (created, started, resumed and visible) and runs the host's loopers until the screen
 * settles. The window is written to target/khala.png (or -Dscreenshot=file) and the text it
 * shows is printed. The Twitch stand-in serves stubs/twitch-data.json, or -Dtwitch.data=file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TwitchApiStub.start();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowJobIntentService.runUntilSettled(20000);

        View window = activity.getWindow().getDecorView();
        // The qualifiers give a 720 by 1280 pixel screen, since xhdpi is 2 pixels per dp.
        // createBitmap throws if the window was never laid out and has zero size.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = System.getProperty("screenshot", "target/khala.png");
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window written to " + file + "; the screen shows:");
        print(window);
    }

    private static void print(View view) {
        // A hidden or fully clipped view is skipped along with all its children.
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children are visited in child order, so text prints in view-tree order rather than
            // by position on screen.
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
