/*
 * Checked exception holding only a message; the repo getItem methods here return null instead.
 */
package com.jalrera.MetricConversion.db;

public class DbItemNotFoundException extends Exception {
    public DbItemNotFoundException(String message) {
        super(message);
    }
}
