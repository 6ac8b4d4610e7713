package com.seltevel.ads.activity.panel;

import com.seltevel.ads.models.AdOffset;

/**
 * A panel ad over the engine's activity. It stays ACTIVE while it can be shown and hidden; once
 * CLOSED, TutoAds takes a new panel ad for the next show.
 */
public abstract class Panel {
    public enum State { ACTIVE, CLOSED }

    public State state;

    public abstract void showAd(boolean with_animation);

    public abstract void hideAd(boolean with_animation);

    public abstract void setOffset(AdOffset offset);
}
