package com.seltevel.inappbrowser.data;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;

/**
 * A subview's frame as the engine gives it: x and y from the screen's top left corner, width and
 * height, in pixels. The subview applies it as the web view's margins inside the full-screen
 * panel, so the right and bottom margins are what the screen leaves beside the frame.
 */
public class Rect {
    public final int x, y, width, height;
    public final int marginLeft, marginTop, marginRight, marginBottom;

    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        marginLeft = x;
        marginTop = y;
        marginRight = screen.widthPixels - x - width;
        marginBottom = screen.heightPixels - y - height;
    }

    public void print() {
        Log.d("TutoInAppBrowser", "rect x=" + x + " y=" + y + " w=" + width + " h=" + height
                + " margins l=" + marginLeft + " t=" + marginTop + " r=" + marginRight + " b=" + marginBottom);
    }
}
