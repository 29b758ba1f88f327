/*
 * Opens the volume named by the intent's tag as <tag>.pdf in the app's external files directory
 * and renders one page at a time into an image. The previous and next buttons both go through
 * showPage, the only place the current page changes. Each page shown is written to shared
 * preferences together with the intent's book fields, so the list's continue-reading action can
 * rebuild the intent and reopen the volume at that page.
 */
package com.soldavex.booksapp.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.soldavex.booksapp.global.GlobalVariable;

import islamicbooks.fizilalilquran.bangla.R;

import java.io.File;
import java.io.IOException;

/**
 * Shows a downloaded volume's PDF a page at a time, from the page it is given, and saves each
 * page shown as the last read.
 */
public class PdfReaderActivity extends Activity {

    private PdfRenderer renderer;
    private ImageView pageView;
    private TextView pageNumber;
    /**
     * Kept from the intent only so that showPage can save them with each page.
     */
    private String bookId, bookName, bookTag, bookUrl, toolbarTitle;
    /**
     * Zero-based index of the page on screen.
     */
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pdf_reader_activity);
        Intent intent = getIntent();
        bookId = intent.getStringExtra(GlobalVariable.BOOK_ID_);
        bookName = intent.getStringExtra(GlobalVariable.BOOK_NAME_);
        bookTag = intent.getStringExtra(GlobalVariable.BOOK_TAG_);
        bookUrl = intent.getStringExtra(GlobalVariable.BOOK_URL_);
        toolbarTitle = intent.getStringExtra(GlobalVariable.TOOLBAR_TITLE_);
        setTitle(toolbarTitle);
        pageView = findViewById(R.id.pdf_page);
        pageNumber = findViewById(R.id.page_number);

        try {
            File file = new File(getExternalFilesDir(null), bookTag + ".pdf");
            renderer = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
        } catch (IOException e) {
            Toast.makeText(this, R.string.pdf_error, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        findViewById(R.id.previous_page).setOnClickListener(v -> showPage(page - 1));
        findViewById(R.id.next_page).setOnClickListener(v -> showPage(page + 1));
        showPage(intent.getIntExtra(GlobalVariable.BOOK_PAGE_, 0));
    }

    private void showPage(int index) {
        // Steps out of range, such as previous on page 0 or next on the last page, are ignored and
        // page keeps its value.
        if (index < 0 || index >= renderer.getPageCount()) {
            return;
        }
        page = index;
        // Try-with-resources closes the page because PdfRenderer allows only one open page at a
        // time, so the next openPage would fail without it.
        try (PdfRenderer.Page pdfPage = renderer.openPage(index)) {
            Bitmap bitmap = Bitmap.createBitmap(pdfPage.getWidth(), pdfPage.getHeight(), Bitmap.Config.ARGB_8888);
            // Rendering leaves unpainted areas transparent, so the bitmap is filled with white
            // first.
            bitmap.eraseColor(Color.WHITE);
            pdfPage.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pageView.setImageBitmap(bitmap);
        }
        // Shown one-based: index 1 of a 3-page file reads "2 / 3".
        pageNumber.setText((index + 1) + " / " + renderer.getPageCount());

        // The saved page is zero-based, the same form as the page extra read in onCreate, so
        // reopening shows the same page.
        getSharedPreferences("", MODE_PRIVATE).edit()
                .putString(GlobalVariable.BOOK_ID_Prefs, bookId)
                .putString(GlobalVariable.BOOK_NAME_Prefs, bookName)
                .putString(GlobalVariable.BOOK_TAG_Prefs, bookTag)
                .putString(GlobalVariable.BOOK_URL_Prefs, bookUrl)
                .putString(GlobalVariable.Toolbar_Title_Prefs, toolbarTitle)
                .putInt(GlobalVariable.BOOK_PAGE_Prefs, index)
                .apply();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // renderer stays null when onCreate ended early on an unreadable file.
        if (renderer != null) {
            renderer.close();
        }
    }
}
