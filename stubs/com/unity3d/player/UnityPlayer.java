// Stand-in for the game engine's player class (Unity), which is not rebuilt here: it holds the
// current activity and prints each message the Java side sends to the engine.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every message sent, as {object, method, text}, in order. */
    public static final List<String[]> sent = new ArrayList<>();

    public static void UnitySendMessage(String object, String method, String text) {
        sent.add(new String[] {object, method, text});
        System.out.println("UnitySendMessage " + object + "." + method + "(" + text + ")");
    }
}
