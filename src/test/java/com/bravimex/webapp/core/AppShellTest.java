package com.bravimex.webapp.core;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppShellTest {

    @Test
    public void startLoadsThePageWithTheBridgeNavbarAndBannerInTheExternalFolder() {
        TestApp app = new TestApp();
        assertEquals("file:///android_asset/html5/index.html", app.lastUrl());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Musical Kittens").getPath(),
                app.activity.getSharedPreferences("prefs", 0).getString("init_folder_path", null));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Musical Kittens/cache").isDirectory());
        assertEquals("2.1.1", app.bridge().getAppVersion());
        ListView navbar = app.activity.findViewById(R.id.lv_items);
        assertEquals(4, navbar.getAdapter().getCount());
        RelativeLayout ads = app.activity.findViewById(R.id.ad_container);
        assertEquals(View.VISIBLE, ads.getVisibility());
        assertEquals(1, ads.getChildCount());
    }

    @Test
    public void deniedStorageKeepsTheFolderInternal() {
        TestApp app = new TestApp(null, false);
        assertEquals(app.activity.getFilesDir().getPath(),
                app.activity.getSharedPreferences("prefs", 0).getString("init_folder_path", null));
    }
}
