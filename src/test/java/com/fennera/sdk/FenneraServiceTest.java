/*
 * Starts FenneraService with an Intent and checks two outcomes. With a url extra, it opens that
 * URL in a new, cleared task three seconds later and then stops itself; without one, it stops at
 * once.
 */
package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FenneraServiceTest extends AdTestBase {
    /**
     * A custom-scheme link that carries an encoded site URL; the service passes it on unchanged.
     */
    private static final String URL = "naversearchapp://addshortcut?url=http%3A%2F%2Fshop.example";

    private FenneraService start(Intent intent) {
        // Runs create and then onStartCommand with flags 0 and start id 1, as a single
        // startService call would.
        return Robolectric.buildService(FenneraService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void opensTheUrlThreeSecondsLaterAndStops() {
        FenneraService service = start(new Intent(activity, FenneraService.class).putExtra("url", URL));
        // At 2900 ms nothing has started and the service is still running; the next 100 ms reach
        // the three-second mark.
        idleFor(2900);
        assertNull(nextStartedActivity());
        assertFalse(shadowOf(service).isStoppedBySelf());

        idleFor(100);
        Intent opened = nextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
        // The flags must be exactly these two, so the view starts in a fresh task cleared of older
        // activities.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, opened.getFlags());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void withoutUrlItStopsAtOnce() {
        FenneraService service = start(new Intent(activity, FenneraService.class));
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Idling past three seconds confirms that no delayed open was left scheduled.
        idleFor(3000);
        assertNull(nextStartedActivity());
    }
}
