/*
 * Starts ExampleActivity under Robolectric and idles until each ad's callback has logged. It then
 * prints the text each ad put in its views and clicks the interstitial's and exit dialog's buttons
 * through their view ids. Last, it prints the collected log.
 */
package com.fennera.example;

import android.app.Dialog;
import android.widget.TextView;

import com.fennera.sdk.AdTestBase;
import com.fennera.sdk.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs ExampleActivity under Robolectric against the stand-in ad server and prints what each ad
 * showed: mvn -q test -Dtest=ExampleRun
 */
public class ExampleRun extends AdTestBase {

    @Test
    public void run() throws Exception {
        ExampleActivity app = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        // Waits for the interstitial to open, for the exit dialog to load with an empty error, and
        // for the native ad to answer either way.
        idleUntil(() -> app.log.contains("interstitial opened") && app.log.contains("exit dialog loaded true ")
                && app.log.stream().anyMatch(line -> line.startsWith("native loaded")));
        System.out.println("native ad: " + app.nativeTitle.getText());
        System.out.println("interstitial: " + text(app.interstitial, R.id.t_title) + " " + text(app.interstitial, R.id.t_price));
        app.interstitial.findViewById(R.id.btn_layout).performClick();

        // With the exit dialog loaded, back shows it rather than finishing.
        app.onBackPressed();
        idleUntil(() -> app.log.contains("exit dialog opened"));
        System.out.println("exit dialog: " + text(app.ending, R.id.t_title) + " / " + text(app.ending, R.id.t_desc));
        app.ending.findViewById(R.id.okBtn).performClick();
        System.out.println("callbacks: " + app.log);
    }

    private static CharSequence text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText();
    }
}
