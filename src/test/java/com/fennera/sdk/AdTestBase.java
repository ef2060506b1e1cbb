/*
 * Gives subclasses a resumed host Activity, a local ad server and callbacks that record each call
 * as a string in events. Tests wait by running the Robolectric main looper and sleeping in turns,
 * so background network and image threads can post their results. Assertions then read events and
 * the server's request log. The server is started once and shared, so its request counts build up
 * across tests; tests therefore compare counts taken before and after an action rather than
 * absolute numbers.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.fennera.sdk.callback.iFenneraEndingPopupCallback;
import com.fennera.sdk.callback.iFenneraInterstitialAdCallback;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import adserver.AdServer;

/**
 * Runs the library as an app does: a host Activity, ads from the stand-in ad server reached
 * through the proxy setting, and callbacks that record what they are told.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AdTestBase {
    /**
     * Static and started only once, so its request log spans every test class run in the same JVM.
     */
    static AdServer server;

    protected Activity activity;
    /**
     * Synchronized because callbacks may add entries from other threads while the test thread
     * reads the list.
     */
    protected final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @BeforeClass
    public static void startServer() {
        if (server == null) {
            // Port 0 lets the server pick a free port, which port() reads back below.
            server = AdServer.start(0, Paths.get("stubs/server/data"));
        }
        // With these JVM proxy properties set, clients that honor them reach the local server
        // whatever host a URL names.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @Before
    public void startHost() {
        // setup() takes the Activity through create, start and resume, so dialogs have a live
        // window to attach to.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Runs the main looper until done holds, while network and image threads answer. */
    protected void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The cap is 15 seconds of real time. On timeout the assertion message lists the events so
        // far, which shows which callback never came.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out; events " + events, System.currentTimeMillis() < end);
            // idleFor moves the looper clock 20 ms ahead and runs the posts that fall due; the
            // real sleep then gives worker threads time to deliver.
            idleFor(20);
            Thread.sleep(20);
        }
        // A final idle runs whatever the work that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void idleUntilEvent(String event) throws InterruptedException {
        idleUntil(() -> events.contains(event));
    }

    protected void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected Intent nextStartedActivity() {
        // Returns the oldest started Intent not yet taken, or null when there is none.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** How many requests the stand-in server has had that contain part. */
    protected long count(String part) {
        // Matching is by substring, so a part also counts requests whose text merely contains it.
        return server.requests().stream().filter(request -> request.contains(part)).count();
    }

    protected boolean requested(String part) {
        return count(part) > 0;
    }

    protected iFenneraInterstitialAdCallback interstitialCallback() {
        return new iFenneraInterstitialAdCallback() {
            // errorStr follows a space, so a success with an empty error string reads "loaded true
            // " with a trailing space.
            @Override public void onLoadedAdInfo(boolean result, String errorStr) { events.add("loaded " + result + " " + errorStr); }
            // Click codes are recorded by their enum names, such as ADCLICK, CLOSE or CANCEL.
            @Override public void onClickEvent(Key.INTERSTITIAL_KEYCODE code) { events.add(code.toString()); }
            @Override public void onOpened() { events.add("opened"); }
            @Override public void onClosed() { events.add("closed"); }
        };
    }

    protected iFenneraEndingPopupCallback endingCallback() {
        return new iFenneraEndingPopupCallback() {
            @Override public void onLoadedAdInfo(boolean result, String errorStr) { events.add("loaded " + result + " " + errorStr); }
            @Override public void onClickEvent(Key.ENDING_KEYCODE code) { events.add(code.toString()); }
            @Override public void onOpened() { events.add("opened"); }
            @Override public void onClosed() { events.add("closed"); }
        };
    }
}
