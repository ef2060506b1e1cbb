/*
 * Robolectric tests of BaconDB's install records. A lookup matches by URL when one is given, and
 * by title only when the URL is empty. removeFirstIconInfo(days) deletes each record older than
 * that many days, even one whose URL also has a newer record. Ages are set by rewriting the DATE
 * column directly, since insertInstallIcon takes no date.
 */
package com.fennera.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BaconDBTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void iconIsFoundByItsUrlElseByItsTitle() {
        BaconDB db = new BaconDB(context);
        // A non-ASCII title checks that titles survive storage unchanged.
        db.insertInstallIcon("쇼핑", "http://shop.example");

        assertTrue(db.isInstallIconInfo("Another title", "http://shop.example"));
        assertFalse("a given URL decides, not the title", db.isInstallIconInfo("쇼핑", "http://book.example"));
        // With an empty URL, the title decides.
        assertTrue(db.isInstallIconInfo("쇼핑", ""));
        assertFalse(db.isInstallIconInfo("Book Store", ""));
    }

    @Test
    public void iconsOlderThanThePeriodAreRemoved() {
        BaconDB db = new BaconDB(context);
        db.insertInstallIcon("Old", "http://old.example");
        db.insertInstallIcon("Recent", "http://recent.example");
        db.insertInstallIcon("Shop before", "http://shop.example");
        db.insertInstallIcon("Shop", "http://shop.example");
        // 8 and 6 days sit on either side of the 7-day limit used below.
        setAge("Old", 8);
        setAge("Recent", 6);
        setAge("Shop before", 8);

        db.removeFirstIconInfo(7);

        assertFalse(db.isInstallIconInfo("Old", "http://old.example"));
        assertTrue(db.isInstallIconInfo("Recent", "http://recent.example"));
        // An empty URL checks the title alone, which shows the old record itself is gone even
        // though its URL lives on in "Shop".
        assertFalse(db.isInstallIconInfo("Shop before", ""));
        assertTrue("a newer record of the same URL stays", db.isInstallIconInfo("Shop", "http://shop.example"));
    }

    /** Dates the record of that title as written days ago, in the format BaconDB stores. */
    private void setAge(String title, int days) {
        // days * 24L keeps the millisecond offset in long.
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000));
        // A separate BaconDB writes to the same database that the instance under test reads.
        SQLiteDatabase sql = new BaconDB(context).getWritableDatabase();
        sql.execSQL("UPDATE IconInfo SET DATE = ? WHERE TITLE = ?", new Object[] {date, title});
        sql.close();
    }
}
