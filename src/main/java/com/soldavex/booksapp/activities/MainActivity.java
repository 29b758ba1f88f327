/*
 * Puts the book list fragment into the launcher screen's content view the first time the activity
 * is created.
 */
package com.soldavex.booksapp.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.soldavex.booksapp.fragments.home.BookIndexPageFragment;

/**
 * The launcher activity: shows the book list.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a second list.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BookIndexPageFragment()).commit();
        }
    }
}
