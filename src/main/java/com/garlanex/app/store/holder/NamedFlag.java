/*
 * Pairs a mutable name with a mutable boolean flag, both given at construction.
 */
package com.garlanex.app.store.holder;

public class NamedFlag {
    private String mName;
    private boolean mFlag;

    public NamedFlag(String name, boolean flag) {
        this.mName = name;
        this.mFlag = flag;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public boolean getFlag() {
        return mFlag;
    }

    public void setFlag(boolean flag) {
        this.mFlag = flag;
    }
}
