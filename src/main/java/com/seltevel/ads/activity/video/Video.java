package com.seltevel.ads.activity.video;

import com.seltevel.ads.activity.AdActivityBase;

/**
 * The video screens (rewarded video and video interstitial); VideoDefault is the one the SDK
 * shows.
 */
public abstract class Video extends AdActivityBase {
}
