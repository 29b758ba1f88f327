/*
 * Handles each start request on IntentService's worker thread, one request at a time. The book to
 * fetch comes from GlobalVariable, not from the intent, so whatever BOOK_TAG and BOOK_URL hold
 * when onHandleIntent runs decide the file. Bytes stream into a .part file, which is renamed to
 * the real name only after its length checks out. onCreate raises the running flag and
 * onHandleIntent clears it.
 */
package com.soldavex.booksapp.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.models.Download;

import islamicbooks.fizilalilquran.bangla.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads GlobalVariable.BASE_URL + BOOK_URL to <external files dir>/<BOOK_TAG>.pdf and reports
 * progress as "message_progress" local broadcasts, the last with progress 100 once the file is
 * whole. A failed download leaves no file behind.
 */
public class DownloadService extends IntentService {

    private static final String TAG = "DownloadService";
    /**
     * Progress is counted in whole mebibytes: 1,572,864 bytes counts as 1.
     */
    private static final int MB = 1024 * 1024;

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set here rather than in onHandleIntent, so the list labels the row as downloading as
        // soon as the service exists.
        GlobalVariable.isIntentServiceRunning = true;
        // The fragment may start this service with startForegroundService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            manager.createNotificationChannel(new NotificationChannel(TAG, getString(R.string.file_downloading), NotificationManager.IMPORTANCE_LOW));
            // After a startForegroundService start, startForeground must be called within the
            // system's time limit; the channel id reuses TAG and the notification shows the book
            // name.
            startForeground(1, new Notification.Builder(this, TAG)
                    .setSmallIcon(android.R.drawable.stat_sys_download)
                    .setContentTitle(GlobalVariable.BOOK_NAME)
                    .build());
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        File file = new File(getExternalFilesDir(null), GlobalVariable.BOOK_TAG + ".pdf");
        // Partial bytes never sit under <tag>.pdf, the name that the adapter and the reader treat
        // as a finished volume.
        File part = new File(file.getPath() + ".part");
        try {
            int size = download(new URL(GlobalVariable.BASE_URL + GlobalVariable.BOOK_URL), part);
            // renameTo reports failure only by returning false, so that is turned into an
            // IOException to reach the cleanup below.
            if (!part.renameTo(file)) {
                throw new IOException("cannot rename " + part);
            }
            // The only report with progress 100; size is in whole MB, so a 1.5 MB file reports 1.
            sendProgress(new Download(100, size / MB));
        } catch (IOException e) {
            Log.e(TAG, "download failed", e);
            part.delete();
        } finally {
            // Cleared on every path, including unchecked exceptions that skip the catch.
            GlobalVariable.isIntentServiceRunning = false;
        }
    }

    /**
     * Writes the body to the file, reporting each whole MB read, and returns its size.
     */
    private int download(URL url, File to) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            // A reply other than 200 fails before the output file is opened, so no .part is
            // created.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            // -1 when the server sends no length; progress then stays 0 and the length check below
            // is skipped.
            long total = connection.getContentLengthLong();
            int read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(to)) {
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                    read += n;
                    // True only when this read crosses an MB boundary: read going from 1,044,480
                    // to 1,052,672 gives 1 > 0, so one report is sent.
                    if (read / MB > (read - n) / MB) {
                        // Capped at 99 so that 100 is left for onHandleIntent after the rename.
                        sendProgress(new Download(total > 0 ? (int) Math.min(99, read * 100L / total) : 0, read / MB));
                    }
                }
            }
            // A body cut short fails the download instead of leaving a truncated PDF.
            if (total > 0 && read != total) {
                throw new IOException("got " + read + " of " + total + " bytes");
            }
            return read;
        } finally {
            connection.disconnect();
        }
    }

    private void sendProgress(Download download) {
        Intent intent = new Intent("message_progress");
        intent.putExtra("download", download);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
