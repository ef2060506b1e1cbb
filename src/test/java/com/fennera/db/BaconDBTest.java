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
        db.insertInstallIcon("쇼핑", "http://shop.example");

        assertTrue(db.isInstallIconInfo("Another title", "http://shop.example"));
        assertFalse("a given URL decides, not the title", db.isInstallIconInfo("쇼핑", "http://book.example"));
        assertTrue(db.isInstallIconInfo("쇼핑", ""));
        assertFalse(db.isInstallIconInfo("Book Store", ""));
    }

    @Test
    public void iconsOlderThanThePeriodAreRemoved() {
        BaconDB db = new BaconDB(context);
        db.insertInstallIcon("Old", "http://old.example");
        db.insertInstallIcon("Recent", "http://recent.example");
        setAge("http://old.example", 8);
        setAge("http://recent.example", 6);

        db.removeFirstIconInfo(7);

        assertFalse(db.isInstallIconInfo("Old", "http://old.example"));
        assertTrue(db.isInstallIconInfo("Recent", "http://recent.example"));
    }

    /** Dates the record as written days ago, in the format BaconDB stores. */
    private void setAge(String url, int days) {
        String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
                .format(new Date(System.currentTimeMillis() - days * 24L * 60 * 60 * 1000));
        SQLiteDatabase sql = new BaconDB(context).getWritableDatabase();
        sql.execSQL("UPDATE IconInfo SET DATE = ? WHERE URL = ?", new Object[] {date, url});
        sql.close();
    }
}
