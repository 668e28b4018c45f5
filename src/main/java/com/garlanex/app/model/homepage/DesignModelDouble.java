/*
 * Pairs two DesignModel values in fixed slots 0 and 1; both start as null, and the class is marked
 * deprecated.
 */
package com.garlanex.app.model.homepage;

@Deprecated
public class DesignModelDouble {
    /**
     * No pairing is enforced, so either slot may stay null.
     */
    private DesignModel mDesignModel0;
    private DesignModel mDesignModel1;

    public DesignModel getmDesignModel0() {
        return mDesignModel0;
    }

    public void setmDesignModel0(DesignModel mDesignModel0) {
        this.mDesignModel0 = mDesignModel0;
    }

    public DesignModel getmDesignModel1() {
        return mDesignModel1;
    }

    public void setmDesignModel1(DesignModel mDesignModel1) {
        this.mDesignModel1 = mDesignModel1;
    }
}
