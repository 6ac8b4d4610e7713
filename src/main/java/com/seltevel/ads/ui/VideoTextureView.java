package com.seltevel.ads.ui;

import android.app.Activity;
import android.net.Uri;
import android.view.TextureView;

import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;

import java.io.File;

/**
 * Plays a cached video file into a texture view, muted and looping, as a panel's icon.
 */
public class VideoTextureView {
    public VideoTextureView(Activity activity, String link, TextureView texture_view) {
        ExoPlayer player = new ExoPlayer.Builder(activity).build();
        player.setVideoTextureView(texture_view);
        player.setVolume(0f);
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        player.setMediaItem(MediaItem.fromUri(Uri.fromFile(new File(link))));
        player.prepare();
        player.setPlayWhenReady(true);
    }
}
