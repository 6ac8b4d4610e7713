package com.seltevel.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * Told of each store activity {@link StoreActivityWrapper} started; the engine implements it.
 */
public interface IStoreActivityWrapperListener {
    void startedStoreActivity(Activity activity, Intent intent);
}
