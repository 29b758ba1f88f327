/*
 * Lists the book volumes and two store-link rows in a RecyclerView and handles taps on them. A tap
 * opens a downloaded PDF in PdfReaderActivity, starts DownloadService for a volume that is not on
 * disk yet, or opens a store page. Tap handling writes the chosen book's tag, download query and
 * name into static GlobalVariable fields, and it reads the static flags
 * GlobalVariable.isIntentServiceRunning and ConnectionClass.premium. Download progress arrives as
 * local broadcasts with action "message_progress", which are received only between onResume and
 * onPause and drive the download bar. For non-premium users an interstitial ad is loaded up front
 * and loaded again after most ad events. The last-read button reopens the reader at a page kept in
 * shared preferences.
 */
package com.soldavex.booksapp.fragments.home;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.ContentValues.TAG;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.activities.PdfReaderActivity;
import com.soldavex.booksapp.adapters.BooksAdapter;
import com.soldavex.booksapp.global.ConnectionClass;
import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.global.Helper;
import com.soldavex.booksapp.models.BookModel;
import com.soldavex.booksapp.models.models.Download;
import com.soldavex.booksapp.services.DownloadService;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import islamicbooks.fizilalilquran.bangla.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Holds view references, the current ad and the book list for one fragment instance. The list
 * field outlives the view, while the view fields are assigned again each time onCreateView runs.
 */
public class BookIndexPageFragment extends Fragment {

    /**
     * Request code that requestPermission sends and onRequestPermissionsResult matches. That
     * switch ignores results carrying any other code.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    private RecyclerView recyclerView;
    private BooksAdapter mAdapter;
    private RecyclerView.LayoutManager layoutManager;
    Context context;
    LinearLayout lastReadFab, downloadLayout;
    private TextView fabText;
    /**
     * The loaded interstitial, or null when none is loaded or the last one was dismissed, failed
     * to load or failed to show. Tap handling tests it to choose between showing an ad first and
     * opening the reader directly.
     */
    private InterstitialAd interstitialAds;
    TextView appName, appTitle, mProgressText;
    ProgressBar mProgressBar;
    /**
     * Both this and intentFilter are created in registerReceiver and then used by onResume,
     * onPause and onDestroy to register and unregister broadcastReceiver.
     */
    LocalBroadcastManager bManager;
    IntentFilter intentFilter;
    ArrayList<BookModel> bookModelArrayList = new ArrayList<>();

    BooksAdapter.OnItemClickListener itemClickListener;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // Inflated with attachToRoot false, because the fragment attaches the returned view
        // itself.
        View root = inflater.inflate(R.layout.book_index_fragment, viewGroup, false);
        context = root.getContext();

        // The order matters. setupUI and setupRecyclerView assign the views that handleClickEvents
        // and updateEvents use, and updateData fills the list before updateEvents hands it to the
        // adapter. registerReceiver creates bManager and intentFilter, which onResume needs later.
        setupUI(root);
        setupRecyclerView(root);
        handleClickEvents();
        updateData();
        updateEvents(root);
        registerReceiver(root);

        // Premium users skip both SDK initialization and the first ad load, so interstitialAds
        // stays null for them.
        if (!ConnectionClass.premium) {
            setupAds(root);
            loadAd();
        }

        return root;
    }

    private void setupUI(View root) {
        lastReadFab = root.findViewById(R.id.fab_full_btn);
        fabText = root.findViewById(R.id.chat_fab_text);

        appName = root.findViewById(R.id.book_name);
        appTitle = root.findViewById(R.id.app_title);
        downloadLayout = root.findViewById(R.id.download_bar);

        mProgressBar = root.findViewById(R.id.progress);
        mProgressText = root.findViewById(R.id.progress_text);


        // Shows the download bar again when a download started earlier is still running, for
        // example after the view was recreated mid-download. The bar shows the name stored in
        // GlobalVariable.BOOK_NAME.
        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);

        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    private void setupAds(View root) {

        // Initialize the Mobile Ads SDK.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void setupRecyclerView(View root) {
        recyclerView = root.findViewById(R.id.recycler_view);

        // false tells the RecyclerView that adapter changes may change its size, so it lays itself
        // out again when they happen.
        recyclerView.setHasFixedSize(false);

        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Only prepares the manager and the filter. Registration happens in onResume, so no progress
     * broadcast is received before the fragment resumes.
     */
    private void registerReceiver(@NonNull View root) {
        bManager = LocalBroadcastManager.getInstance(root.getContext());
        intentFilter = new IntentFilter();
        intentFilter.addAction("message_progress");
    }

    /**
     * Reads the Download parcel from the "download" extra of each progress broadcast and updates
     * the bar, the text and the list.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

        @SuppressLint("SetTextI18n")
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("message_progress")) {

                Download download = intent.getParcelableExtra("download");
                // The bar takes a fixed total of 20 MB, computed as currentFileSize × 100 / 20 in
                // integer arithmetic: 7 MB gives 35 and 3 MB gives 15. Completion is decided from
                // getProgress, not from this value.
                mProgressBar.setProgress(download.getCurrentFileSize() * 100 / 20);

                // At 100 the bar is hidden and downloadFileID goes back to "-1".
                // notifyDataSetChanged then makes the adapter bind every row again against the new
                // file state.
                if (download.getProgress() == 100) {
                    downloadLayout.setVisibility(View.GONE);
                    GlobalVariable.downloadFileID = "-1";
                    mProgressText.setText("100%");
                    recyclerView.invalidate();
                    mAdapter.notifyDataSetChanged();
                    Toast.makeText(context, context.getString(R.string.download_completed), Toast.LENGTH_SHORT).show();
                } else {
                    // Shows the current size against the fixed 20, so 7 shows "(7/20) MB".
                    mProgressText.setText(String.format("(%d/%d) MB", download.getCurrentFileSize(), 20));
                }
            }
        }
    };

    /**
     * Builds <app external files dir>/<filename>.pdf and checks only that this file exists, not
     * its size. The tap handler passes the book tag, so "chapter_05" checks chapter_05.pdf.
     */
    public boolean isFilePresent(String filename) {

        File path = context.getExternalFilesDir(null);

        File file = new File(path.getPath() + "/" + filename + ".pdf");
        return file.exists();
    }

    @SuppressLint("MissingPermission")
    public void downloadFile() {
        startDownload();
    }

    /**
     * The intent carries no extras. The tap handler sets GlobalVariable.BOOK_URL, BOOK_TAG,
     * BOOK_NAME and downloadFileID before this runs, so those static fields are the only book
     * details prepared for the service.
     */
    private void startDownload() {
        Intent serviceIntent = new Intent(context, DownloadService.class);

        try {
            getActivity().startService(serviceIntent);
        } catch (Exception e) {
            // startService throws IllegalStateException on Android 8 and later when the app may
            // not start background services. On O and later the retry uses startForegroundService;
            // below O it calls startService again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                getActivity().startForegroundService(serviceIntent);
            } else {
                getActivity().startService(serviceIntent);

            }
        }

    }

    /**
     * Checks only the write permission, while requestPermission asks for both read and write.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(context, WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(getActivity(), new String[]{WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // Android reports a grant as 0 and a denial as -1, so the sum of the first two
                // results is 0 only when both were granted. 0+0 passes, while 0+(-1) and (-1)+(-1)
                // fail.
                boolean write = grantResults.length > 0 && grantResults[0] + grantResults[1] == PackageManager.PERMISSION_GRANTED;

                if (write) {
                    // Starts the download for the book the tap handler recorded, since
                    // downloadFileID and the other GlobalVariable values were set before
                    // requestPermission was called.
                    downloadFile();
                    appName.setText(GlobalVariable.BOOK_NAME);
                    downloadLayout.setVisibility(View.VISIBLE);

                    Toast.makeText(getActivity(), getActivity().getString(R.string.permission_granted), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Fills the list with 22 volumes and then two store rows. The list is cleared first, as the
     * fragment keeps it when its view is recreated. The tags "chapter_01" to "chapter_22" are the PDF
     * file names that isFilePresent checks.
     */
    private void updateData() {

        bookModelArrayList.clear();
        // Each row has an id, a display name, a tag used as the PDF file name, and two Drive
        // strings that carry the same file id. When replacing a volume, keep the id identical in
        // both strings.
        bookModelArrayList.add(new BookModel("1", "১ম খণ্ড", "chapter_01", "uc?export=download&id=1MYHgFl3PllK91LegxwWBjCC-vC_MzRA5", "https://drive.google.com/file/d/1MYHgFl3PllK91LegxwWBjCC-vC_MzRA5/preview"));
        bookModelArrayList.add(new BookModel("2", "\u09e8\u09df \u0996\u09a3\u09cd\u09a1", "chapter_02", "uc?export=download&id=1jNbw_4JW9u4J8jNrtUqkVVQw_P0Uw149", "https://drive.google.com/file/d/1jNbw_4JW9u4J8jNrtUqkVVQw_P0Uw149/preview"));
        bookModelArrayList.add(new BookModel("3", "৩য় খণ্ড".isEmpty() ? "" : "\u09e9\u09ae \u0996\u09a3\u09cd\u09a1", "chapter_03", "uc?export=download&id=1Lxba3CVdPa1ctwlHgvxYylLTKAoQNLfU", "https://drive.google.com/file/d/1Lxba3CVdPa1ctwlHgvxYylLTKAoQNLfU/preview"));
        bookModelArrayList.add(new BookModel("4", "৪র্থ খণ্ড", "chapter_04", "uc?export=download&id=17P1EfGuObfPfdDHXUbCZe8a1drZaAwPL", "https://drive.google.com/file/d/17P1EfGuObfPfdDHXUbCZe8a1drZaAwPL/preview"));
        bookModelArrayList.add(new BookModel("5", "৫ম খণ্ড", "chapter_05", "uc?export=download&id=1aLioA5-ydIwQI2PEZgvpSp4LVl41WfyX", "https://drive.google.com/file/d/1aLioA5-ydIwQI2PEZgvpSp4LVl41WfyX/preview"));
        bookModelArrayList.add(new BookModel("6", "৬ষ্ঠ খণ্ড", "chapter_06", "uc?export=download&id=1yg_pJd3FmKA7pgf8RpevIo0TgtlhnRBW", "https://drive.google.com/file/d/1yg_pJd3FmKA7pgf8RpevIo0TgtlhnRBW/preview"));
        bookModelArrayList.add(new BookModel("7", "৭ম খণ্ড", "chapter_07", "uc?export=download&id=10vapPZSsFvPwGbK-Tj2bjvuv3YRJBGSu", "https://drive.google.com/file/d/10vapPZSsFvPwGbK-Tj2bjvuv3YRJBGSu/preview"));
        bookModelArrayList.add(new BookModel("8", "৮ম খণ্ড", "chapter_08", "uc?export=download&id=11qeWttRufGrpkG-xAcCSw8SRj4zmBQyL", "https://drive.google.com/file/d/11qeWttRufGrpkG-xAcCSw8SRj4zmBQyL/preview"));
        bookModelArrayList.add(new BookModel("9", "৯ম খণ্ড", "chapter_09", "uc?export=download&id=165NnhhLpb91Km4GYT5UDlvjjG_z9sQow", "https://drive.google.com/file/d/165NnhhLpb91Km4GYT5UDlvjjG_z9sQow/preview"));
        bookModelArrayList.add(new BookModel("10", "১০ম খণ্ড", "chapter_10", "uc?export=download&id=16fPJszBAllGnmlASoqMf4Wso0XkUVsvp", "https://drive.google.com/file/d/16fPJszBAllGnmlASoqMf4Wso0XkUVsvp/preview"));
        bookModelArrayList.add(new BookModel("11", "১১তম খণ্ড", "chapter_11", "uc?export=download&id=1VCP1f5UUw_GjFHoQnF_Izis-hm8oFqQv", "https://drive.google.com/file/d/1VCP1f5UUw_GjFHoQnF_Izis-hm8oFqQv/preview"));
        bookModelArrayList.add(new BookModel("12", "১২তম খণ্ড", "chapter_12", "uc?export=download&id=1eWIYhB2pFzGS9itenoO4c5S2MVgMrvAV", "https://drive.google.com/file/d/1eWIYhB2pFzGS9itenoO4c5S2MVgMrvAV/preview"));
        bookModelArrayList.add(new BookModel("13", "১৩মম খণ্ড", "chapter_13", "uc?export=download&id=1uD643ds5KtjSvSxiB0MJ9D0-afJBDRch", "https://drive.google.com/file/d/1uD643ds5KtjSvSxiB0MJ9D0-afJBDRch/preview"));
        bookModelArrayList.add(new BookModel("14", "১৪তম খণ্ড", "chapter_14", "uc?export=download&id=1kXY0PDP_HhMeaY0exP31C7ilQGjKamLU", "https://drive.google.com/file/d/1kXY0PDP_HhMeaY0exP31C7ilQGjKamLU/preview"));
        bookModelArrayList.add(new BookModel("15", "১৫তম খণ্ড", "chapter_15", "uc?export=download&id=1TuZGprKR7pf6aQqGmZ2NeCcoSKEnxyoJ", "https://drive.google.com/file/d/1TuZGprKR7pf6aQqGmZ2NeCcoSKEnxyoJ/preview"));
        bookModelArrayList.add(new BookModel("16", "১৬তম খণ্ড", "chapter_16", "uc?export=download&id=1Jc7iKrsGll-6FRF79TkFPOXBrnnQPYF7", "https://drive.google.com/file/d/1Jc7iKrsGll-6FRF79TkFPOXBrnnQPYF7/preview"));
        bookModelArrayList.add(new BookModel("17", "১৭তম খণ্ড", "chapter_17", "uc?export=download&id=1EO9QDK1B1w7gPoZQtQWDIoqFbV0-YLdm", "https://drive.google.com/file/d/1EO9QDK1B1w7gPoZQtQWDIoqFbV0-YLdm/preview"));
        bookModelArrayList.add(new BookModel("18", "১৮তম খণ্ড", "chapter_18", "uc?export=download&id=1jyELnSVlt8D2yHcP7-CO1H_aPQ57L-m_", "https://drive.google.com/file/d/1jyELnSVlt8D2yHcP7-CO1H_aPQ57L-m_/preview"));
        bookModelArrayList.add(new BookModel("19", "১৯তম খণ্ড", "chapter_19", "uc?export=download&id=1A3A9Xdye5NajfYIEXWiNlmobHi5n3yrq", "https://drive.google.com/file/d/1A3A9Xdye5NajfYIEXWiNlmobHi5n3yrq/preview"));
        bookModelArrayList.add(new BookModel("20", "২০তম খণ্ড", "chapter_20", "uc?export=download&id=1K0hH5lj-pVxd-Xq-HG3B_GIPYwnmYtYy", "https://drive.google.com/file/d/1K0hH5lj-pVxd-Xq-HG3B_GIPYwnmYtYy/preview"));
        bookModelArrayList.add(new BookModel("21", "২১তম খণ্ড", "chapter_21", "uc?export=download&id=1e2ocQNgjDVw02bwMTilLquWIdabQmfp2", "https://drive.google.com/file/d/1e2ocQNgjDVw02bwMTilLquWIdabQmfp2/preview"));
        bookModelArrayList.add(new BookModel("22", "২২তম খণ্ড", "chapter_22", "uc?export=download&id=1jynVtGLt-4q7acuOoGIbGIS_vyNVtspL", "https://drive.google.com/file/d/1jynVtGLt-4q7acuOoGIbGIS_vyNVtspL/preview"));

        // Link rows have id "0" and an empty tag. The tap handler recognises them by name and
        // opens a store page instead of a file, so these names must not equal any volume name.
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS, "", GlobalVariable.EMPTY_URL, ""));
        bookModelArrayList.add(new BookModel("0", GlobalVariable.MORE_ISLAMIC_APPS2, "", GlobalVariable.EMPTY_URL, ""));

    }

    @SuppressLint("NotifyDataSetChanged")
    private void updateEvents(@NonNull View root) {

        mAdapter = new BooksAdapter(bookModelArrayList, itemClickListener);
        recyclerView.setAdapter(mAdapter);
        recyclerView.invalidate();
        mAdapter.notifyDataSetChanged();

        // This adapter, holding the tap handler below, replaces the one set just above and is the
        // one that stays on the list. mAdapter points at it, so the receiver's
        // notifyDataSetChanged reaches the adapter that is on screen.
        recyclerView.setAdapter(mAdapter = new BooksAdapter(bookModelArrayList, (model, position) -> {
            // While a download runs, every tap, even on a downloaded volume or a link row, only
            // shows a toast. Only one download runs at a time.
            if (GlobalVariable.isIntentServiceRunning) {
                Toast.makeText(context, getString(R.string.current_file_downloading), Toast.LENGTH_SHORT).show();
            } else {

                // The three link checks below compare against the same app-name-plus-space prefix,
                // so in effect they compare model.book_name with the GlobalVariable names.
                String BOOK_NAME = getString(R.string.app_name) + getString(R.string.space) + model.book_name;
                String BOOK_TAG = model.tag;
                String BOOK_ID = model.book_id;
                String Toolbar_Title = model.book_name;
                String Book_url = model.url;
                // Strips the fixed Drive prefix and the "/preview" suffix from model.url, which
                // leaves the file id, then puts the download query in front of it.
                String url = "uc?export=download&id=" + model.url.replace("https://drive.google.com/file/d/", "").replace("/preview", "");

                // Set on every tap, link rows included, before the branches below. The download
                // bar and downloadFile's later steps read these static values.
                GlobalVariable.BOOK_TAG = model.tag;
                GlobalVariable.BOOK_URL = url;
                GlobalVariable.BOOK_NAME = model.book_name;

                if (BOOK_NAME.equals(getString(R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+Books")));
                    }
                } else if (BOOK_NAME.equals(getString(R.string.app_name) + getString(R.string.space) + GlobalVariable.MORE_ISLAMIC_APPS2)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+App+Store")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Islamic+App+Store")));
                    }
                } else if (BOOK_NAME.equals(getString(R.string.app_name) + getString(R.string.space) + GlobalVariable.TAFSIR_IBN_KATHIR_SURA)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=islamicbooks.tafsiribnkathir")));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=islamicbooks.tafsiribnkathir")));
                    }
                } else {
                    // When the PDF is on disk, premium users go straight to the reader. Others see
                    // a loaded ad first; with none loaded, the reader opens directly and loadAd
                    // fetches an ad for a later tap.
                    if (isFilePresent(model.tag)) {
                        if (ConnectionClass.premium) {
                            showPDFNoAds(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);
                        } else {
                            // From Android 11 (R) on, showPDF waits for the ad to close before
                            // opening the reader. Below it, showPDFBellow30 requests the ad and
                            // starts the reader at once.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                if (interstitialAds != null) {
                                    showPDF(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);
                                } else {
                                    showPDFNoAds(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);
                                    if (!ConnectionClass.premium) {
                                        loadAd();
                                    }
                                }
                            } else {
                                if (interstitialAds != null) {
                                    showPDFBellow30(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);
                                } else {
                                    showPDFNoAds(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);
                                    if (!ConnectionClass.premium) {
                                        loadAd();
                                    }
                                }
                            }
                        }

                    } else {
                        // When the PDF is missing: from Android 11 on, no storage permission is
                        // checked before the download starts. Below it, WRITE_EXTERNAL_STORAGE
                        // must be granted first.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                            if (GlobalVariable.isIntentServiceRunning) {
                                Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                            } else {
                                if (Helper.isNetworkAvailable(context)) {
                                    GlobalVariable.downloadFileID = model.book_id;
                                    downloadFile();
                                    appName.setText(GlobalVariable.BOOK_NAME);
                                    downloadLayout.setVisibility(View.VISIBLE);
                                } else {
                                    Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                    if (!ConnectionClass.premium) {
                                        loadAd();
                                    }
                                }
                            }

                        } else {
                            if (GlobalVariable.isIntentServiceRunning) {
                                Toast.makeText(context, getString(R.string.file_downloading), Toast.LENGTH_SHORT).show();
                            } else {
                                // Set before the permission check so that
                                // onRequestPermissionsResult can start this same download once the
                                // grant arrives.
                                GlobalVariable.downloadFileID = model.book_id;
                                if (checkPermission()) {
                                    if (Helper.isNetworkAvailable(context)) {
                                        downloadFile();
                                        appName.setText(GlobalVariable.BOOK_NAME);
                                        downloadLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        Toast.makeText(context, getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
                                        if (!ConnectionClass.premium) {
                                            loadAd();
                                        }
                                    }
                                } else {
                                    // The download then starts, and the bar appears, only in
                                    // onRequestPermissionsResult, and only if both permissions are
                                    // granted.
                                    requestPermission();
                                }
                            }
                        }
                    }
                }
            }

        }));
    }

    /**
     * Loads one interstitial with the ad unit id from resources, asynchronously. interstitialAds
     * stays null until onAdLoaded runs, so a tap before then opens the reader with no ad. The
     * callback attached on success clears the field after a dismissal or a failed show, so one ad
     * is shown at most once. showPDF and showPDFBellow30 replace that callback.
     */
    public void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        InterstitialAd.load(context, getString(R.string.interstitial_id), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                // The interstitialAds reference will be null until
                // an ad is loaded.
                interstitialAds = interstitialAd;

                Log.i(TAG, "onAdLoaded");
                interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        // Called when fullscreen content is dismissed.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAds = null;
                        Log.d("TAG", "The ad was dismissed.");
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                        // Called when fullscreen content failed to show.
                        // Make sure to set your reference to null so you don't
                        // show it a second time.
                        interstitialAds = null;
                        Log.d("TAG", "The ad failed to show.");
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // Called when fullscreen content is shown.
                        Log.d("TAG", "The ad was shown.");
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                // Handle the error
                Log.i(TAG, loadAdError.getMessage());
                // Clearing the field sends the next tap down the no-ad path, and that path calls
                // loadAd again.
                interstitialAds = null;

            }
        });
    }

    private void showInterstitial() {
        // Show the ad if it's ready. Otherwise toast and reload the ad.
        if (interstitialAds != null) {
            interstitialAds.show(getActivity());
        } else {
            Toast.makeText(context, "Ad did not load", Toast.LENGTH_SHORT).show();
            if (!ConnectionClass.premium) {
                loadAd();
            }
        }
    }

    /**
     * Opens the reader with five extras and no page extra, unlike the last-read button.
     * FLAG_ACTIVITY_NO_ANIMATION suppresses the transition.
     */
    private void showPDFNoAds(String BOOK_NAME, String BOOK_ID, String BOOK_TAG, String Toolbar_Title, String Book_url) {
        Intent i = new Intent(context, PdfReaderActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        i.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
        i.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
        i.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
        i.putExtra(GlobalVariable.BOOK_URL_, Book_url);
        i.putExtra(GlobalVariable.TOOLBAR_TITLE_, Toolbar_Title);
        startActivity(i);
    }

    /**
     * The caller must ensure interstitialAds is not null, because setFullScreenContentCallback is
     * called on it directly.
     */
    private void showPDF(final String BOOK_NAME, final String BOOK_ID, final String BOOK_TAG, final String Toolbar_Title, final String Book_url) {
        // Replaces the callback that loadAd set on this same ad, so the reader opens after the user
        // closes the ad, or at once when it fails to show.
        interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
                // The click, impression and shown events each call loadAd, so one display can
                // start several loads. Each successful load replaces interstitialAds with its ad
                // and that ad's default callback.
                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                // If a load started from the impression or shown event has already finished, the
                // ad it stored is dropped here as well. The loadAd at the end of this method
                // starts another.
                interstitialAds = null;

                // The reader is started only here or in the failure callback, so the user reaches
                // the book after closing the ad.
                Intent i = new Intent(context, PdfReaderActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                i.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
                i.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
                i.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
                i.putExtra(GlobalVariable.BOOK_URL_, Book_url);
                i.putExtra(GlobalVariable.TOOLBAR_TITLE_, Toolbar_Title);
                startActivity(i);

                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                interstitialAds = null;
                // On a failed show the reader opens at once, so the tap still reaches the book.
                showPDFNoAds(BOOK_NAME, BOOK_ID, BOOK_TAG, Toolbar_Title, Book_url);

                if (!ConnectionClass.premium) {
                    loadAd();
                }

            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");

                if (!ConnectionClass.premium) {
                    loadAd();
                }

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }
        });

        if (!ConnectionClass.premium) {
            showInterstitial();
        }
    }

    /**
     * Sets the same callbacks as showPDF, except that none of them opens the reader. The reader is
     * started at the end of this method whatever happens to the ad.
     */
    private void showPDFBellow30(final String BOOK_NAME, final String BOOK_ID, final String BOOK_TAG, final String Toolbar_Title, final String Book_url) {
        interstitialAds.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdClicked() {
                // Called when a click is recorded for an ad.
                Log.d(TAG, "Ad was clicked.");
                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when ad is dismissed.
                // Set the ad reference to null so you don't show the ad a second time.
                Log.d(TAG, "Ad dismissed fullscreen content.");
                interstitialAds = null;

                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
                // Called when ad fails to show.
                Log.e(TAG, "Ad failed to show fullscreen content.");
                interstitialAds = null;

                if (!ConnectionClass.premium) {
                    loadAd();
                }

            }

            @Override
            public void onAdImpression() {
                // Called when an impression is recorded for an ad.
                Log.d(TAG, "Ad recorded an impression.");

                if (!ConnectionClass.premium) {
                    loadAd();
                }

            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                Log.d(TAG, "Ad showed fullscreen content.");
                if (!ConnectionClass.premium) {
                    loadAd();
                }
            }
        });

        if (!ConnectionClass.premium) {
            showInterstitial();
        }

        // Started right after the ad is requested, not on dismissal, so the reader opens without
        // waiting for the ad to close.
        Intent i = new Intent(context, PdfReaderActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

        i.putExtra(GlobalVariable.BOOK_ID_, BOOK_ID);
        i.putExtra(GlobalVariable.BOOK_NAME_, BOOK_NAME);
        i.putExtra(GlobalVariable.BOOK_TAG_, BOOK_TAG);
        i.putExtra(GlobalVariable.BOOK_URL_, Book_url);
        i.putExtra(GlobalVariable.TOOLBAR_TITLE_, Toolbar_Title);
        startActivity(i);
    }

    @SuppressLint("WrongConstant")
    private void handleClickEvents() {

        // Hides the fab label while the vertical scroll value grows. Any other change, including
        // one with no vertical movement, shows the label.
        recyclerView.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int x, int y, int oldX, int oldY) {
                // Hide the fab text while scrolling down, show it otherwise

                if (y > oldY) {
                    fabText.setVisibility(View.GONE);
                } else if (x == y) {
                    fabText.setVisibility(View.VISIBLE);
                } else {
                    fabText.setVisibility(View.VISIBLE);
                }
            }
        });

        lastReadFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set on every press, including presses where no book has been saved.
                GlobalVariable.isLastRead = true;

                // Each value defaults to an empty string, and the page defaults to 0. An empty
                // saved ID is taken to mean that no book has been read yet.
                SharedPreferences pref = context.getSharedPreferences("", Context.MODE_PRIVATE);
                String Quran_ID_ = pref.getString(GlobalVariable.BOOK_ID_Prefs, "");
                String Quran_Name_ = pref.getString(GlobalVariable.BOOK_NAME_Prefs, "");
                String Quran_TAG_ = pref.getString(GlobalVariable.BOOK_TAG_Prefs, "");
                String Quran_URL_ = pref.getString(GlobalVariable.BOOK_URL_Prefs, "");
                String Quran_Toolbar_Title_ = pref.getString(GlobalVariable.Toolbar_Title_Prefs, "");
                int page = pref.getInt(GlobalVariable.BOOK_PAGE_Prefs, 0);

                if (!Quran_ID_.isEmpty()) {
                    Intent ii = new Intent(context, PdfReaderActivity.class);
                    ii.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

                    ii.putExtra(GlobalVariable.BOOK_ID_, Quran_ID_);
                    ii.putExtra(GlobalVariable.BOOK_NAME_, Quran_Name_);
                    ii.putExtra(GlobalVariable.BOOK_TAG_, Quran_TAG_);
                    ii.putExtra(GlobalVariable.BOOK_URL_, Quran_URL_);
                    ii.putExtra(GlobalVariable.TOOLBAR_TITLE_, Quran_Toolbar_Title_);
                    // Only this path passes BOOK_PAGE_, so the reader can reopen at the saved
                    // page.
                    ii.putExtra(GlobalVariable.BOOK_PAGE_, page);
                    startActivity(ii);
                } else {
                    Toast.makeText(context, getString(R.string.not_last_read), Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so broadcasts sent while paused are not
        // delivered. The bar's visibility is restored below from the static running flag, not from
        // the missed broadcasts.
        bManager.registerReceiver(broadcastReceiver, intentFilter);

        if (GlobalVariable.isIntentServiceRunning) {
            downloadLayout.setVisibility(View.VISIBLE);
            appName.setText(GlobalVariable.BOOK_NAME);
        } else {
            downloadLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        bManager.unregisterReceiver(broadcastReceiver);
        // Hidden while paused. onResume shows it again if the download is still running.
        downloadLayout.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        bManager.unregisterReceiver(broadcastReceiver);
        downloadLayout.setVisibility(View.GONE);
    }

}
