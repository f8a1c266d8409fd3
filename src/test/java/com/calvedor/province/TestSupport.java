package com.calvedor.province;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import com.calvedor.province.stub.StubServer;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

/** Points the app at the stub server and waits for its answers on the main looper. */
public final class TestSupport {

    private TestSupport() {
    }

    public static void startServer() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(StubServer.start()));
    }

    /** Idles the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Scrolls the list from its top to its last row as a finger would, which asks it for more, and
     * idles until new rows or a toast arrived.
     */
    public static void scrollToEnd(ListView list) throws Exception {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        int rows = list.getCount();
        list.smoothScrollToPosition(rows - 1);
        for (int i = 0; i < 500 && list.getCount() == rows && ShadowToast.getLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(5);
        }
        stopScroll(list);
    }

    /**
     * Ends a list's smooth scroll as a finger's fling of no speed does. A smooth scroll that stops
     * short of its row leaves the list in its fling state, so that a later layout, even one of a
     * later test, would ask it for more.
     */
    public static void stopScroll(ListView list) {
        list.fling(0);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
