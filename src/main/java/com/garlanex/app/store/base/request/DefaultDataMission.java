/*
 * Base mission that forwards every result of the parent's request to a caller-given DataCallback
 * through a relay callback, and asks subclasses for the StoreView they display in.
 */
package com.garlanex.app.store.base.request;

import com.garlanex.app.store.base.activity.StoreView;

import java.lang.reflect.Type;

public abstract class DefaultDataMission<T> extends BaseDataMission<T> {

    /**
     * Constructor
     *
     * @param type     - (Type) Data model type
     * @param callback - (DataCallback<T>) Request callback, reached through the parent's callback
     */
    public DefaultDataMission(Type type, final DataCallback<T> callback) {
        // The relay calls callback directly, so a null callback fails only when the first result
        // arrives.
        super(type, new DataCallback<T>() {
            @Override
            public void onDataLoaded(T data) {
                callback.onDataLoaded(data);
            }

            @Override
            public void onLoadFailed(String errStr) {
                callback.onLoadFailed(errStr);
            }
        });
    }

    private StoreView view;

    @Override
    public void getData() {
        super.getData();
    }

    public abstract StoreView getView();
}
