package com.seltevel.ads.models.vast;

import java.io.Serializable;

/**
 * One media file of an ad: an image, a video or a playable (an HTML page), in a size
 * ("small", "large" or "original"), with its link and file extension.
 */
public class MediaFile implements Serializable {
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_PLAYABLE = "playable";

    private final String type;
    private final String size;
    private final int width;
    private final int height;
    private final int duration;
    private final String link_to_file;
    private final String extension;

    public MediaFile(String type, String size, int width, int height, int duration, String link_to_file, String extension) {
        this.type = type;
        this.size = size;
        this.width = width;
        this.height = height;
        this.duration = duration;
        this.link_to_file = link_to_file;
        this.extension = extension;
    }

    public boolean isImage() {
        return TYPE_IMAGE.equals(type);
    }

    public boolean isVideo() {
        return TYPE_VIDEO.equals(type);
    }

    public boolean isPlayable() {
        return TYPE_PLAYABLE.equals(type);
    }

    public String getSize() {
        return size;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /** In seconds. */
    public int getDuration() {
        return duration;
    }

    public String getLinkToFile() {
        return link_to_file;
    }

    public String getExtension() {
        return extension;
    }
}
