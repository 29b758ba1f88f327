/*
 * Holds one app-wide static flag that is read as the premium state.
 */
package com.soldavex.booksapp.global;

public class ConnectionClass {

    // The purchase flag. Nothing in the app buys premium, so it stays false.
    public static boolean premium = false;
}
