/*
 * Holds one list of Font objects in the field 全部, exposed through a getter and a setter.
 */
package com.garlanex.app.store.model;

import java.util.List;

public class FontModel {

    private List<Font> 全部;

    public List<Font> get全部() {
        return 全部;
    }

    public void set全部(List<Font> 全部) {
        this.全部 = 全部;
    }
}
