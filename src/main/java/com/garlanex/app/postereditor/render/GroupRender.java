/*
 * Base for renders bound to a GroupElement, which must also handle that element's child-change
 * callbacks.
 */
package com.garlanex.app.postereditor.render;

import android.content.Context;

import com.garlanex.app.postereditor.model.GroupElement;

public abstract class GroupRender<T extends GroupElement> extends DataRender<T> implements GroupElement.ChildListener {
    public GroupRender(Context context) {
        super(context);
    }
}
