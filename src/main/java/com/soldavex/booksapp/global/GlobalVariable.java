/*
 * Static fields here are written by one component and read by another, with no locking.
 * DownloadService raises and clears its running flag, the tapped row sets the book to fetch, and
 * the reader saves its place under the _Prefs keys.
 */
package com.soldavex.booksapp.global;

/**
 * App-wide state shared by the book list, DownloadService and the reader, and the keys of the
 * intent extras and preferences they pass between them.
 */
public class GlobalVariable {

    /**
     * True from DownloadService.onCreate until onHandleIntent ends, on success or failure; the
     * adapter reads it to label the row being fetched.
     */
    public static boolean isIntentServiceRunning = false;
    public static boolean isLastRead = false;

    // The book that DownloadService fetches, set by the row that was tapped. "-1" is no row.
    public static String BOOK_NAME = "-1";
    public static String BOOK_TAG = "-1";
    public static String BOOK_URL = "-1";
    public static String downloadFileID = "-1";

    // The file host that BOOK_URL ("uc?export=download&id=...") is fetched from.
    public static String BASE_URL = "https://drive.google.com/";

    /**
     * Intent extra names that the reader reads in onCreate.
     */
    public static final String BOOK_ID_ = "BOOK_ID_";
    public static final String BOOK_NAME_ = "BOOK_NAME_";
    public static final String BOOK_TAG_ = "BOOK_TAG_";
    public static final String BOOK_URL_ = "BOOK_URL_";
    public static final String TOOLBAR_TITLE_ = "TOOLBAR_TITLE_";
    public static final String BOOK_PAGE_ = "BOOK_PAGE_";

    /**
     * Preference names that the reader writes for every page shown: one per extra, plus the page.
     */
    public static final String BOOK_ID_Prefs = "BOOK_ID_Prefs";
    public static final String BOOK_NAME_Prefs = "BOOK_NAME_Prefs";
    public static final String BOOK_TAG_Prefs = "BOOK_TAG_Prefs";
    public static final String BOOK_URL_Prefs = "BOOK_URL_Prefs";
    public static final String Toolbar_Title_Prefs = "Toolbar_Title_Prefs";
    public static final String BOOK_PAGE_Prefs = "BOOK_PAGE_Prefs";

    /**
     * Titles of the two store rows at the end of the list.
     */
    public static final String MORE_ISLAMIC_APPS = "আরও ইসলামিক বই";
    public static final String MORE_ISLAMIC_APPS2 = "আরও ইসলামিক অ্যাপ";
    public static final String TAFSIR_IBN_KATHIR_SURA = "তাফসীর ইবনে কাসীর";
    public static final String EMPTY_URL = "";
}
