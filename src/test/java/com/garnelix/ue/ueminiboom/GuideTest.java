/*
 * Opens the guide screen under Robolectric and checks that its web view loaded the configured
 * link. It then reads the bundled asset behind that link and checks that the page text contains
 * the in-app settings link.
 */
package com.garnelix.ue.ueminiboom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.garnelix.ue.ueminiboom.activities.GuideActivity;

import java.io.InputStream;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    @Test
    public void loadsTheGuidePage() throws Exception {
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        WebView web = guide.findViewById(R.id.know_web_view);
        String url = guide.getString(R.string.know_your_boom_link);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());

        // The loaded link must be an asset URL so that the page can be read back from the app's
        // assets.
        String prefix = "file:///android_asset/";
        assertTrue(url.startsWith(prefix));
        try (InputStream in = guide.getAssets().open(url.substring(prefix.length()));
             Scanner page = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            assertTrue(page.next().contains("orpheum://settings"));
        }
        controller.pause().stop().destroy();
    }
}
