/*
 * Checks the list: twenty-two volume rows, then two store rows that open ACTION_VIEW store pages.
 * It also checks that the list keeps its rows without duplicates when the fragment's view is
 * rebuilt, and that the last-read label hides when scrolling down.
 */
package com.soldavex.booksapp.fragments.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.AppTest;
import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.fizilalilquran.bangla.R;

import org.junit.Test;

public class BookListTest extends AppTest {

    @Test
    public void listShowsTheVolumesThenTheStoreRows() {
        launch();
        // 22 volumes plus 2 store rows; no file has been written, so the volume rows read not
        // downloaded.
        assertEquals(24, list.getAdapter().getItemCount());
        for (int i = 0; i < 24; i++) {
            // Prints every row to the test output for reading; nothing is asserted here.
            System.out.println(text(row(i), R.id.book_title) + "  " + text(row(i), R.id.book_status));
        }
        assertEquals("১ম খণ্ড", text(row(0), R.id.book_title));
        assertEquals(activity.getString(R.string.not_downloaded), text(row(0), R.id.book_status));
        assertEquals("২২তম খণ্ড", text(row(21), R.id.book_title));
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS, text(row(22), R.id.book_title));
        // Store rows have an empty tag, so the adapter hides their status.
        assertEquals(View.GONE, row(22).findViewById(R.id.book_status).getVisibility());
        assertEquals(GlobalVariable.MORE_ISLAMIC_APPS2, text(row(23), R.id.book_title));
        assertEquals(View.GONE, activity.findViewById(R.id.download_bar).getVisibility());

        // A new view on the same fragment, as when it comes back from the back stack.
        FragmentManager manager = activity.getSupportFragmentManager();
        Fragment fragment = manager.getFragments().get(0);
        // Detach then attach destroys and recreates the fragment's view while the fragment object
        // stays, so a count of 24 shows that rows were not added a second time.
        manager.beginTransaction().detach(fragment).commitNow();
        manager.beginTransaction().attach(fragment).commitNow();
        assertEquals(24, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void storeRowsOpenTheirStorePages() {
        launch();
        tap(22);
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, first.getAction());
        assertEquals("https://play.google.com/store/apps/developer?id=Islamic+Books", first.getDataString());
        tap(23);
        assertEquals("https://play.google.com/store/apps/developer?id=Islamic+App+Store", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void scrollingDownHidesTheLastReadLabel() {
        launch();
        View label = activity.findViewById(R.id.chat_fab_text);
        // Scrolling down 200 pixels hides the label, and scrolling back up 100 shows it again, so
        // the direction of scroll decides, not the position.
        list.scrollBy(0, 200);
        assertEquals(View.GONE, label.getVisibility());
        list.scrollBy(0, -100);
        assertEquals(View.VISIBLE, label.getVisibility());
    }
}
