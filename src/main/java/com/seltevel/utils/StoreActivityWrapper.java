package com.seltevel.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import java.util.ArrayList;

public class StoreActivityWrapper {
    private static final ArrayList<IStoreActivityWrapperListener> listeners = new ArrayList<IStoreActivityWrapperListener>();
    /**
     * Adding a listener twice notifies it twice; each remove drops one copy.
     */
    public static void addListener(IStoreActivityWrapperListener listener) {
       listeners.add(listener);
    }

    public static void removeListener(IStoreActivityWrapperListener listener) {
        listeners.remove(listener);
    }

    public static boolean startActivity(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);

            // Listeners hear only of starts that did not throw. A missing or forbidden activity
            // returns false with no callback. A copy is walked, so a listener may remove itself.
            for (IStoreActivityWrapperListener listener : new ArrayList<>(listeners)) {
                listener.startedStoreActivity(activity, intent);                
            }

            return true;
        } catch (ActivityNotFoundException anfe) {
            return false;
        } catch(SecurityException securityException) {
            return false;
        }
    }

}
