/*
 * Mutable box for one int count, given at construction.
 */
package com.garlanex.app.store.holder;

public class CountHolder {
    private int mCount;

    public CountHolder(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    public void setCount(int count) {
        this.mCount = count;
    }
}
