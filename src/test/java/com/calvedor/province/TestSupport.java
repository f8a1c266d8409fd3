package com.calvedor.province;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.calvedor.province.stub.StubServer;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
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

    /**
     * From now on every call the app makes gets this status and JSON body; a status of 0 reaches no
     * server at all, as a network failure. startServer() points the app back at the stub server.
     */
    public static void answerAll(int status, String json) throws Exception {
        answerAll(status, json, 0);
    }

    /** As answerAll(status, json), each answer held back for the given milliseconds. */
    public static void answerAll(int status, String json, long delay) throws Exception {
        int port;
        if (status == 0) {
            try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
                port = closed.getLocalPort();
            }
        } else {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            byte[] body = json.getBytes(StandardCharsets.UTF_8);
            server.createContext("/", exchange -> {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.getResponseHeaders().set("Content-Type", "application/json");
                exchange.getResponseHeaders().set("Connection", "close");
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                exchange.getResponseBody().write(body);
                exchange.close();
            });
            server.start();
            port = server.getAddress().getPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(port));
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
     * From the list's top, a finger on the lowest row shown drags it up, without a fling, until its
     * last row shows: a drag at the end of the list asks it for more. Earlier toasts are forgotten,
     * so that a caller can wait for a new one.
     */
    public static void scrollToEnd(ListView list) {
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        ShadowToast.reset();
        int x = list.getWidth() / 2;
        int drag = 0;
        do {
            int last = Math.min(list.getLastVisiblePosition(), list.getCount() - list.getFooterViewsCount() - 1);
            View row = list.getChildAt(last - list.getFirstVisiblePosition());
            int start = (Math.max(row.getTop(), 0) + Math.min(row.getBottom(), list.getHeight())) / 2;
            long t = SystemClock.uptimeMillis();
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, start, 0));
            for (int y = start - 20; y > 5; y -= 20) {
                t += 50;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
            }
            // The finger rests before it lifts, so the list does not fling on.
            for (int rest = 0; rest < 5; rest++) {
                t += 50;
                list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, 5, 0));
            }
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, 5, 0));
        } while (++drag < 10 && list.getLastVisiblePosition() < list.getCount() - list.getFooterViewsCount() - 1);
    }

    /** A tap as a finger gives it, through the window. */
    public static void tap(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = view.getRootView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * A finger pulls the layout down from its top and lets go: the spinner shows. Its listener runs
     * when the spinner's animation ends, which needs drawing this host doesn't do: it is called as
     * that end would.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = swipe.getWidth() / 2f;
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1000; y += 20) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, 1000, 0));
        assertTrue(swipe.isRefreshing());
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }
}
