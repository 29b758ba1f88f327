/*
 * Packs two ints into a Parcel so that a progress report can travel as an intent extra to the
 * list.
 */
package com.soldavex.booksapp.models.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A progress report from DownloadService, carried as the "download" extra of "message_progress".
 */
public class Download implements Parcelable {

    // Percent of the file; 100 only once the file is whole on disk.
    private final int progress;
    // MB read so far.
    private final int currentFileSize;

    public Download(int progress, int currentFileSize) {
        this.progress = progress;
        this.currentFileSize = currentFileSize;
    }

    public int getProgress() {
        return progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }

    @Override
    public int describeContents() {
        // Zero because no file descriptors are carried.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Fields are written in the order createFromParcel reads them; changing either side alone
        // would swap progress and size.
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the first int read becomes progress.
            return new Download(in.readInt(), in.readInt());
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };
}
