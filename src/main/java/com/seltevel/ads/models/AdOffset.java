package com.seltevel.ads.models;

import java.io.Serializable;

/**
 * How far the engine moves the panel from its place, in pixels: x to the right, y up.
 */
public class AdOffset implements Serializable {
    public int x;
    public int y;
}
