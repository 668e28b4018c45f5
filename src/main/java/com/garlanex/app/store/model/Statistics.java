package com.garlanex.app.store.model;

/**
 * A designer's shop statistics.
 */
public class Statistics {
    private int count;

    public int getCount() {
        return count;
    }
}
