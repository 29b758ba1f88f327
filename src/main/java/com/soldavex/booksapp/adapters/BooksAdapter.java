/*
 * Turns the shared list of BookModel rows into book_item views and reports taps through
 * OnItemClickListener. The status line is worked out afresh on every bind from the file on disk
 * and the download state in GlobalVariable, so rebinding a row is enough to show a download that
 * has started or finished.
 */
package com.soldavex.booksapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.soldavex.booksapp.global.GlobalVariable;
import com.soldavex.booksapp.models.BookModel;

import islamicbooks.fizilalilquran.bangla.R;

import java.io.File;
import java.util.ArrayList;

/**
 * Binds the book list. A volume row shows its name and whether its PDF is on disk or being
 * downloaded; a store row (empty tag) shows its name only.
 */
public class BooksAdapter extends RecyclerView.Adapter<BooksAdapter.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(BookModel model, int position);
    }

    /**
     * Held by reference, not copied, so the adapter always shows the caller's current list.
     */
    private final ArrayList<BookModel> books;
    private final OnItemClickListener listener;

    public BooksAdapter(ArrayList<BookModel> books, OnItemClickListener listener) {
        this.books = books;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.book_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        BookModel model = books.get(position);
        Context context = holder.itemView.getContext();
        holder.title.setText(model.book_name);
        // Store rows have an empty tag and no file, so their status is hidden; holders are reused,
        // so the other branch must make it visible again.
        if (model.tag.isEmpty()) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            // Only the final <tag>.pdf counts, and DownloadService writes to a .part file until
            // the download is whole, so a row never reads downloaded halfway.
            if (new File(context.getExternalFilesDir(null), model.tag + ".pdf").exists()) {
                holder.status.setText(R.string.downloaded);
            } else if (GlobalVariable.isIntentServiceRunning && model.book_id.equals(GlobalVariable.downloadFileID)) {
                holder.status.setText(R.string.file_downloading);
            } else {
                holder.status.setText(R.string.not_downloaded);
            }
        }
        // The model is the one bound here, but the position is read at click time, so it can
        // differ from the bound position after the list changes.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(model, holder.getAdapterPosition()));
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView status;

        ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.book_title);
            status = itemView.findViewById(R.id.book_status);
        }
    }
}
