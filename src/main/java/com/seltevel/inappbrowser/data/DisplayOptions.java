/*
 * A serializable set of public flags and sizes that decide how the full-screen browser and its
 * subviews are drawn and behave. getDefault builds the baseline set, clone copies one, and
 * debugPrint writes every field to the log.
 */
package com.seltevel.inappbrowser.data;

import android.util.Log;

import java.io.Serializable;

public class DisplayOptions implements Serializable, Cloneable {
    public boolean navigation_enabled;
    public boolean input_html_tags_enabled;

    public boolean subview_close_button_enabled;
    public int subview_close_button_offset_x;
    public int subview_close_button_offset_y;
    public int subview_close_button_width;
    public int subview_close_button_height;
    public int subview_close_button_anchor;
    public boolean subview_stop_media_on_hide;

    public boolean fullscreen_header_enabled;
    public boolean fullscreen_close_button_enabled;
    public boolean fullscreen_safe_area_enabled;


    /**
     * Only some fields are set here. The subview_close_button_* fields keep Java's defaults of
     * false and 0, so a default instance has the subview close button off, with zero offsets and
     * zero size.
     */
    public static DisplayOptions getDefault() {
        DisplayOptions options = new DisplayOptions();
        options.navigation_enabled = false;
        options.input_html_tags_enabled = false;

        // by default, this is disabled
        options.subview_stop_media_on_hide = false;

        options.fullscreen_header_enabled = true;
        options.fullscreen_close_button_enabled = false;
        options.fullscreen_safe_area_enabled = true;

        return options;
    }

    @Override
    public DisplayOptions clone() {
        try {
            return (DisplayOptions)super.clone();
        }
        catch(CloneNotSupportedException cnse) {
            // never thrown, since this class implements Cloneable
            return getDefault();
        }
    }

    /**
     * Logs all twelve fields in one debug message under the DISPLAY_SETTINGS tag, with each field
     * on its own tab-indented line.
     */
    public void debugPrint() {

        Log.d("DISPLAY_SETTINGS", "debugPrint: " +
                "\n\tnavigation_enabled: " + navigation_enabled +
                "\n\tinput_html_tags_enabled: " + input_html_tags_enabled +
                "\n\tsubview_close_button_enabled: " + subview_close_button_enabled +
                "\n\tsubview_close_button_offset_x: " + subview_close_button_offset_x +
                "\n\tsubview_close_button_offset_y: " + subview_close_button_offset_y +
                "\n\tsubview_close_button_width: " + subview_close_button_width +
                "\n\tsubview_close_button_height: " + subview_close_button_height +
                "\n\tsubview_close_button_anchor: " + subview_close_button_anchor +
                "\n\tsubview_stop_media_on_hide: " + subview_stop_media_on_hide +
                "\n\tfullscreen_header_enabled: " + fullscreen_header_enabled +
                "\n\tfullscreen_close_button_enabled: " + fullscreen_close_button_enabled +
                "\n\tfullscreen_safe_area_enabled: " + fullscreen_safe_area_enabled);
    }
}
