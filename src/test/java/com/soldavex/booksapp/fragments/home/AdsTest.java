/*
 * Follows the fragment's full-screen ad around a volume tap by counting what it logs under the
 * "ContentValues" tag. A user who is not premium sees an ad, and another one is loaded once it
 * closes. With no ad loaded, the reader opens at once and a new ad is requested. A premium user
 * never loads one.
 */
package com.soldavex.booksapp.fragments.home;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.soldavex.booksapp.AppTest;
import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.global.ConnectionClass;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

public class AdsTest extends AppTest {

    /** How often the fragment logged this message of the ad's life. */
    private static long logged(String message) {
        // Counts exact message matches, so a message logged twice counts 2.
        return ShadowLog.getLogsForTag("ContentValues").stream().filter(item -> message.equals(item.msg)).count();
    }

    private void assertReaderOpened() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void userWhoIsNotPremiumSeesTheAdBeforeTheReader() throws Exception {
        // The file is already on disk, so the tap goes to the reader rather than to a download.
        volume("chapter_01", "%PDF");
        launch();
        assertEquals(1, logged("onAdLoaded"));
        tap(0);
        assertEquals(1, logged("Ad showed fullscreen content."));
        assertEquals(1, logged("Ad dismissed fullscreen content."));
        assertReaderOpened();
        assertTrue(logged("onAdLoaded") > 1);

        // The second tap runs as Android 10 and must still show the ad; SDK_INT is set back in
        // finally because the static change would otherwise leak into later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            tap(0);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals(2, logged("Ad showed fullscreen content."));
        assertReaderOpened();
    }

    @Test
    public void withNoAdLoadedTheReaderOpensAndAnAdIsRequested() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no network at launch the fragment loads no ad; the network is restored before the
        // tap.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        volume("chapter_01", "%PDF");
        launch();
        assertEquals(0, logged("onAdLoaded"));
        shadowOf(connectivity).setActiveNetworkInfo(network);
        tap(0);
        assertReaderOpened();
        assertEquals(0, logged("Ad showed fullscreen content."));
        assertEquals(1, logged("onAdLoaded"));
    }

    @Test
    public void premiumUserGetsNoAd() throws Exception {
        ConnectionClass.premium = true;
        volume("chapter_01", "%PDF");
        launch();
        tap(0);
        // A second idle runs anything the first one posted, so the zero count below is not only
        // early.
        shadowOf(getMainLooper()).idle();
        assertReaderOpened();
        assertEquals(0, logged("onAdLoaded"));
    }
}
