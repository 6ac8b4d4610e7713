package com.seltevel.ads;

import androidx.media3.common.Player;

/**
 * The player events the ad screens listen to; every callback is optional.
 */
public interface ExoPlayerListener extends Player.Listener {
}
