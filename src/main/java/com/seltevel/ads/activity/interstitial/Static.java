package com.seltevel.ads.activity.interstitial;

import com.seltevel.ads.activity.AdActivityBase;

/**
 * The static interstitial screens; StaticDefault is the one the SDK shows.
 */
public abstract class Static extends AdActivityBase {
}
