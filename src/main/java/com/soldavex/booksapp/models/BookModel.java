/*
 * A plain holder for one list row, filled once by the constructor and read directly through public
 * fields.
 */
package com.soldavex.booksapp.models;

/**
 * One row of the book list: a volume, or a store row with id "0" and no tag.
 */
public class BookModel {

    public String book_id;
    public String book_name;
    // The PDF's file name without ".pdf".
    public String tag;
    // The volume's preview link.
    public String url;

    // The download path ("uc?export=download&id=...") is not kept: a tap rebuilds it from url.
    public BookModel(String book_id, String book_name, String tag, String download, String url) {
        // The adapter compares book_id with GlobalVariable.downloadFileID to find the row being
        // downloaded.
        this.book_id = book_id;
        this.book_name = book_name;
        this.tag = tag;
        this.url = url;
    }
}
