/*
 * Base for the app's Robolectric tests. Each test launches the real MainActivity and drives its
 * fragment's list through helpers that bind rows, click them and run queued main-thread work.
 * Static flags in GlobalVariable and ConnectionClass outlive a single test, so resetGlobals sets
 * them back before each one.
 */
package com.soldavex.booksapp;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.MainActivity;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.fizilalilquran.bangla.R;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the app from its launcher activity, as a user would, and works its list.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected RecyclerView list;

    @Before
    public void resetGlobals() {
        GlobalVariable.isIntentServiceRunning = false;
        GlobalVariable.downloadFileID = "-1";
        ConnectionClass.premium = false;
    }

    protected void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recycler_view);
    }

    /** Row i of the list as its adapter binds it. */
    protected View row(int i) {
        RecyclerView.Adapter<?> adapter = list.getAdapter();
        // Binds a fresh holder instead of asking the RecyclerView for a laid-out child, so rows
        // off screen can be read too.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        ((RecyclerView.Adapter<RecyclerView.ViewHolder>) adapter).bindViewHolder(holder, i);
        return holder.itemView;
    }

    protected void tap(int i) {
        row(i).performClick();
        // Runs whatever the click posted to the main looper before the test checks its effects.
        shadowOf(getMainLooper()).idle();
    }

    protected String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Writes a volume's PDF where the app keeps it. */
    protected File volume(String tag, String content) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), tag + ".pdf");
        // ISO-8859-1 maps each char below 256 to exactly one byte, so the file holds exactly the
        // string's characters.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        return file;
    }
}
