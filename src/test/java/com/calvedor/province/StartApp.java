/*
 * Runs as a JUnit test but asserts nothing: it starts the stub server, builds TestActivity and
 * waits for the channel strip and headline rows. It then prints the tab names, channels and
 * headlines, and renders the window's decor view to a PNG. NATIVE graphics mode makes the draw
 * produce real pixels, and the qualifiers fix the screen at 360 by 640 dp at xxhdpi.
 */
package com.calvedor.province;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the launcher TestActivity under Robolectric against the stub server, prints what
 * the home page shows and saves a screenshot to target/start.png. Run it with the README's start
 * command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        TestSupport.startServer();
        final TestActivity activity = Robolectric.buildActivity(TestActivity.class).setup().get();
        final LinearLayout strip = (LinearLayout) activity.findViewById(R.id.mRadioGroup_content);
        // Needs more than one channel and at least one headline; waitFor fails after ten seconds
        // if the feed never fills.
        TestSupport.waitFor(() -> strip.getChildCount() > 1 && headlines(activity).size() > 0);
        // The pager's pages hold tab bars of their own: take the one beside the pager.
        ViewGroup screen = (ViewGroup) activity.findViewById(R.id.content).getParent();
        TabLayout tabs = (TabLayout) screen.getChildAt(screen.getChildCount() - 1);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab carries a custom view whose bottom_tv holds its label.
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.bottom_tv)).getText().toString());
        }
        System.out.println("Tabs: " + names);
        List<String> channels = new ArrayList<>();
        for (int i = 0; i < strip.getChildCount(); i++) {
            channels.add(((TextView) strip.getChildAt(i)).getText().toString());
        }
        System.out.println("Channels: " + channels);
        System.out.println("Headlines: " + headlines(activity));
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; at w360dp-h640dp and xxhdpi's 3×
        // density, the screen is 1080 by 1920 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // A relative path, so target/ must already exist in the working directory; PNG is
        // lossless, so the quality of 100 has no effect.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    /** The titles of the headline rows the home page lists. */
    private static List<String> headlines(TestActivity activity) {
        List<String> titles = new ArrayList<>();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager);
        // Returns an empty list until the pager has pages, which keeps the wait condition false
        // instead of throwing.
        if (pager == null || pager.getChildCount() == 0) {
            return titles;
        }
        // Looks up R.id.list from the window's root view, so it finds the first such list anywhere
        // on screen, not only inside the pager.
        ListView list = (ListView) pager.getRootView().findViewById(R.id.list);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            collect(list.getChildAt(i), titles);
        }
        return titles;
    }

    private static void collect(View view, List<String> titles) {
        // Depth-first: a TextView with id title is taken and not searched further, while any other
        // ViewGroup has its children searched in order.
        if (view.getId() == R.id.title && view instanceof TextView) {
            titles.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), titles);
            }
        }
    }
}
