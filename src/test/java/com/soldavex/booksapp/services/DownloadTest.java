/*
 * Runs DownloadService end to end against a local HTTP server that serves files from a temporary
 * folder, then checks the list's download bar, progress, toasts and row status. IntentService
 * normally works on a worker thread. The helper instead builds the started service with
 * Robolectric, calls onHandleIntent directly on the test thread, and idles the main looper so the
 * local broadcasts reach the fragment. Other tests cover the offline toast, the Android 10 storage
 * permission flow, and the bar coming back while a download is still running.
 */
package com.soldavex.booksapp.services;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.soldavex.booksapp.AppTest;
import com.soldavex.booksapp.global.GlobalVariable;
import com.sun.net.httpserver.HttpServer;

import islamicbooks.fizilalilquran.bangla.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.FileHost;

public class DownloadTest extends AppTest {

    // The first volume's id on the file host.
    private static final String VOLUME_1 = "1MYHgFl3PllK91LegxwWBjCC-vC_MzRA5";

    @Rule
    public TemporaryFolder hostFolder = new TemporaryFolder();

    /** Taps the first volume and runs the DownloadService that the tap started against the host. */
    private File download(byte[] served) throws Exception {
        if (served != null) {
            // With null nothing is written, so the server has no file for the volume and the
            // download fails.
            Files.write(new File(hostFolder.getRoot(), VOLUME_1 + ".pdf").toPath(), served);
        }
        HttpServer host = FileHost.start(hostFolder.getRoot(), 0);
        // Points the service at the local server on the port it actually bound; the tapped row's
        // BOOK_URL is appended to this.
        GlobalVariable.BASE_URL = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
        try {
            launch();
            tap(0);
            // The bar shows as soon as the tap starts the service.
            assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bar).getVisibility());
            Intent started = shadowOf(activity).getNextStartedService();
            DownloadService service = Robolectric.buildService(DownloadService.class, started).create().get();
            // Raised by onCreate, before any byte is fetched.
            assertTrue(GlobalVariable.isIntentServiceRunning);
            // Runs synchronously on the test thread, so the download has ended when this returns.
            service.onHandleIntent(started);
            // LocalBroadcastManager delivers on the main looper, so progress reaches the fragment
            // only after this idle.
            shadowOf(getMainLooper()).idle();
            assertFalse(GlobalVariable.isIntentServiceRunning);
            return new File(activity.getExternalFilesDir(null), "chapter_01.pdf");
        } finally {
            // Stopped even when an assertion fails.
            host.stop(0);
        }
    }

    @Test
    public void tappedVolumeIsDownloadedFromTheHost() throws Exception {
        // 1.5 MB of one repeated byte, which gives one progress report when the first MB is
        // crossed and then the final report of 100 with size 1.
        byte[] served = new byte[3 * 1024 * 1024 / 2];
        Arrays.fill(served, (byte) 7);
        File file = download(served);
        assertArrayEquals(served, Files.readAllBytes(file.toPath()));
        assertEquals(View.GONE, activity.findViewById(R.id.download_bar).getVisibility());
        // The final report carries currentFileSize 1572864 / 1048576 = 1, and the test expects the
        // bar at 1 * 100 / 20 = 5.
        assertEquals(1 * 100 / 20, ((ProgressBar) activity.findViewById(R.id.progress)).getProgress());
        assertEquals(activity.getString(R.string.download_completed), ShadowToast.getTextOfLatestToast());
        // The test expects the download id to be back at -1 once the download completes.
        assertEquals("-1", GlobalVariable.downloadFileID);
        // Measuring and laying out the list gives real bound children, so row 0 is read as the
        // list itself shows it after the download finishes.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(activity.getString(R.string.downloaded), text(list.findViewHolderForAdapterPosition(0).itemView, R.id.book_status));
    }

    @Test
    public void failedDownloadLeavesNoFile() throws Exception {
        File file = download(null);
        // Neither the final file nor the .part may remain, and no toast shows because no
        // completion report was sent.
        assertFalse(file.exists());
        assertFalse(new File(file.getPath() + ".part").exists());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineTapShowsNoInternet() {
        launch();
        // The network is dropped after launch, so only the tap sees the device offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        tap(0);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void androidTenAsksForStorageFirst() {
        launch();
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        String[] asked = {WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
        // SDK_INT is forced to Android 10 so that the tap asks for storage permissions; finally
        // restores it for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.Q);
        try {
            tap(1);
            assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
            // Request code 1 with one permission denied must not start the service.
            fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
            assertEquals(activity.getString(R.string.permission_denied), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedService());

            // With both permissions granted, the download service starts.
            fragment.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
            assertEquals(activity.getString(R.string.permission_granted), ShadowToast.getTextOfLatestToast());
            assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());

            // The write permission is already held, so tap(2) starts the download without asking;
            // row 2 has id 3.
            shadowOf(activity.getApplication()).grantPermissions(WRITE_EXTERNAL_STORAGE);
            tap(2);
            assertEquals("3", GlobalVariable.downloadFileID);
            assertEquals(DownloadService.class.getName(), shadowOf(activity).getNextStartedService().getComponent().getClassName());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void barComesBackWhileTheServiceRuns() {
        launch();
        tap(0);
        // create alone runs onCreate and raises the running flag, but no download happens, so the
        // service counts as running for the rest of the test.
        Robolectric.buildService(DownloadService.class, shadowOf(activity).getNextStartedService()).create();
        // Row 0's id equals downloadFileID while the flag is set, so the row reads
        // file_downloading.
        assertEquals(activity.getString(R.string.file_downloading), text(row(0), R.id.book_status));
        controller.pause();
        // Pausing hides the bar; resuming shows it again because the service still counts as
        // running.
        assertEquals(View.GONE, activity.findViewById(R.id.download_bar).getVisibility());
        controller.resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_bar).getVisibility());
        assertEquals(GlobalVariable.BOOK_NAME, ((TextView) activity.findViewById(R.id.book_name)).getText().toString());
        // A second tap during a download is refused with a toast.
        tap(3);
        assertEquals(activity.getString(R.string.current_file_downloading), ShadowToast.getTextOfLatestToast());

        // A recreated activity shows the bar too while the flag is still set.
        controller.recreate();
        assertEquals(View.VISIBLE, controller.get().findViewById(R.id.download_bar).getVisibility());
    }
}
