package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ShortcutActivityTest extends AdTestBase {

    private List<ShortcutInfo> pinAndFinish(String logoPath) throws InterruptedException {
        Intent intent = new Intent(activity, ShortcutActivity.class)
                .putExtra("title", "쇼핑")
                .putExtra("linkUrl", "http://shop.example")
                .putExtra("logoPath", logoPath);
        Activity shortcut = Robolectric.buildActivity(ShortcutActivity.class, intent).setup().get();
        idleUntil(shortcut::isFinishing);
        return activity.getSystemService(ShortcutManager.class).getPinnedShortcuts();
    }

    @Test
    public void loadedLogoPinsAShortcutThatOpensTheLink() throws Exception {
        List<ShortcutInfo> pinned = pinAndFinish("http://img.adcdn.example/icon/shop01.png");
        assertEquals(1, pinned.size());
        assertEquals("쇼핑", pinned.get(0).getShortLabel().toString());
        Intent open = pinned.get(0).getIntent();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("http://shop.example", open.getDataString());
    }

    @Test
    public void logoThatFailsToLoadPinsNothing() throws Exception {
        assertTrue(pinAndFinish("http://img.adcdn.example/icon/missing").isEmpty());
    }
}
