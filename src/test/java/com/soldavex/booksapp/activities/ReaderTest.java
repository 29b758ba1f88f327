/*
 * Checks PdfReaderActivity as reached from the list. The tapped volume opens at its first page,
 * paging is saved, and the continue-reading button reopens the saved page. It also covers that
 * button with nothing saved, and a downloaded file that is not a PDF.
 */
package com.soldavex.booksapp.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.soldavex.booksapp.AppTest;
import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.fizilalilquran.bangla.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ReaderTest extends AppTest {

    /**
     * Minimal PDF text with three page objects; the tests expect the reader to count three pages
     * in it.
     */
    private static final String THREE_PAGES = "%PDF-1.4\n1 0 obj <</Type /Pages /Count 3>> endobj\n"
            + "2 0 obj <</Type /Page>> endobj\n3 0 obj <</Type /Page>> endobj\n4 0 obj <</Type /Page>> endobj\n%%EOF\n";

    private PdfReaderActivity open(Intent intent) {
        // Confirms that the list targeted the reader before the test starts it by hand, because
        // Robolectric only records started activities and does not launch them.
        assertEquals(PdfReaderActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PdfReaderActivity.class, intent).setup().get();
    }

    private String page(PdfReaderActivity reader) {
        return ((TextView) reader.findViewById(R.id.page_number)).getText().toString();
    }

    @Test
    public void readerShowsTheVolumeAndContinueReadingReopensIt() throws Exception {
        launch();
        volume("chapter_04", THREE_PAGES);
        // Row 3 is the fourth volume, whose tag matches the file written above and whose id is 4.
        tap(3);
        PdfReaderActivity reader = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("৪র্থ খণ্ড", reader.getTitle().toString());
        assertEquals("1 / 3", page(reader));
        reader.findViewById(R.id.next_page).performClick();
        assertEquals("2 / 3", page(reader));
        SharedPreferences prefs = reader.getSharedPreferences("", Context.MODE_PRIVATE);
        assertEquals("4", prefs.getString(GlobalVariable.BOOK_ID_Prefs, ""));
        // The page is stored zero-based: "2 / 3" on screen is saved as 1.
        assertEquals(1, prefs.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0));

        // A second launch in the same test sees the same preferences, so continue reading can
        // rebuild the intent from them.
        launch();
        activity.findViewById(R.id.fab_full_btn).performClick();
        PdfReaderActivity again = open(shadowOf(activity).getNextStartedActivity());
        assertEquals("৪র্থ খণ্ড", again.getTitle().toString());
        assertEquals("2 / 3", page(again));
    }

    @Test
    public void continueReadingWithNothingSaved() {
        launch();
        activity.findViewById(R.id.fab_full_btn).performClick();
        assertEquals(activity.getString(R.string.not_last_read), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void fileThatIsNoPdfClosesTheReader() throws Exception {
        launch();
        // Text with no PDF header, so opening it fails and onCreate shows pdf_error and finishes.
        volume("chapter_05", "<html>quota exceeded</html>");
        tap(4);
        PdfReaderActivity reader = open(shadowOf(activity).getNextStartedActivity());
        assertEquals(reader.getString(R.string.pdf_error), ShadowToast.getTextOfLatestToast());
        assertTrue(reader.isFinishing());
    }
}
