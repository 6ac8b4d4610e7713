/*
 * Runs a full-screen rewarded ad whose inputs (media file paths, store and web links, tracking
 * events, video size) arrive as intent extras. When hardware codecs are supported, an ExoPlayer
 * plays the video. Otherwise, or after a detected render stall, a static image shows with a
 * 15-second countdown. Both then lead to an end screen with an install button. setLayout rebuilds
 * the whole view tree from the shared state fields (completed, supports_hardware_codecs,
 * footer_visible, is_pop_up_visible) on creation, rotation, video end and stall. Progress loops
 * run as Runnables on one main-thread Handler, and closeAd fires the close events and deletes the
 * media files once.
 */
package com.seltevel.ane.AirSelteVel.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.SimpleExoPlayer;
import androidx.media3.common.Timeline;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.ui.PlayerView;
import androidx.media3.datasource.DefaultDataSourceFactory;
import androidx.media3.common.util.Util;
import com.seltevel.ane.AirSelteVel.R;
import com.seltevel.ane.AirSelteVel.events.EventDispatcher;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.Data;
import com.seltevel.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds every piece of ad state in fields, because the views are thrown away and re-found on each
 * layout rebuild while playback, countdown and pop-up state must carry over.
 */
public class TutoAdsRewardedVideo extends Activity {

    /**
     * Length in milliseconds of the image-only countdown; elapsed_time is divided by it to get the
     * fraction shown on the 0–1000 progress bar.
     */
    private static final int DEFAULT_INTERSTITIAL_TIME = 15000;
    /**
     * Number of one-second paused ticks, counted only while the app is in the foreground, after
     * which the loops report "Failed to resume" and finish; 150 ticks is about two and a half
     * minutes.
     */
    private static final int KILL_COUNTER = 150;

    /**
     * Makes closeAd act only once, although onDestroy, the close buttons, the pop-up and the back
     * key can all reach it.
     */
    private boolean closed = false;

    /**
     * Stays null when codecs were unsupported at creation; it is released by finish, by closeAd
     * and by the render-stall path.
     */
    private SimpleExoPlayer player;
    private PlayerView player_view;
    private ProgressBar progress_bar;
    private TextView progress_text;
    private ImageView btn_install;
    private ImageView footer_bar;
    private ImageView loader;

    /**
     * Found only by setRewardedInterstitial, so showCloseButton relies on that layout having been
     * set up.
     */
    ImageView btn_close;
    ImageView btn_close_bg;

    private Handler handler;

    /**
     * Kept across layout rebuilds; setLayout reapplies the hidden state to the freshly inflated
     * footer and install button.
     */
    private Boolean footer_visible;
    /**
     * Becomes true at video end, at countdown end or in finish; it stops both progress loops,
     * makes the close button fire the completed event, and makes setLayout pick the end screen.
     */
    private Boolean completed;

    /**
     * Once playback has moved past position 0, this stays true, so a loader inflated again by a
     * rotation is hidden on the next tick as well.
     */
    private boolean loader_deinitialized;

    /**
     * Copied from Data at creation and cleared when a render stall is detected, which also
     * switches setLayout to the image layout.
     */
    private boolean supports_hardware_codecs;

    private String referrer;
    private String ad_bundle_id;

    private String link_to_video;
    private String link_to_image;
    private String url_store, url_web;

    private String event_impression;
    private String event_open;
    private String event_close;
    private String event_error;
    private String event_click;

    private Bitmap ad_image;

    private String event_video_start;
    private String event_video_first_quartile;
    private String event_video_midpoint;
    private String event_video_third_quartile;
    private String event_video_completed;
    private String event_video_pause;
    private String event_video_mute;
    private String event_video_fullscreen;

    private RelativeLayout root_layout;

    /**
     * When true, the countdown text is replaced by a close button that opens the leave-or-continue
     * pop-up.
     */
    private Boolean is_video_closeable;
    /**
     * Set false in onResume and true in onPause; both progress loops check it to stop counting
     * time while the activity is in the background.
     */
    private Boolean paused;
    /**
     * Survives layout rebuilds so setLayout can show the pop-up again; while true, playback stays
     * paused and elapsed time is not counted.
     */
    private boolean is_pop_up_visible = false;
    private ImageView btn_close_wob;
    private ImageView pop_up_bg;
    private ImageView pop_up;
    private ImageView pop_up_btn_close;
    private ImageView pop_up_btn_continue;
    /**
     * Volume saved in onPause, which mutes the player, and restored in onResume; it starts at full
     * volume 1.
     */
    private float paused_volume;
    /**
     * Wall-clock time of the last progress tick; each tick adds the gap since then to
     * elapsed_time.
     */
    private long ad_last_update_timestamp;
    /**
     * Wall-clock milliseconds counted while the ad is actually showing. For video it is compared
     * with the player position to detect stalls, and for the image it drives the countdown.
     */
    private double elapsed_time;
    private int duration;
    /**
     * Both default to -1 when the extras are absent, in which case recalculateVideoFrame leaves
     * the PlayerView's size alone.
     */
    private int video_height;
    private int video_width;
    private long paused_position;
    /**
     * Paused ticks counted toward KILL_COUNTER; reset to 0 in both onResume and onPause.
     */
    private int current_kill_count;

    /**
     * Parsed from a string extra, so a missing or non-numeric value makes Integer.parseInt throw
     * and onCreate fail.
     */
    private int production_app_id;

    /**
     * Reads all ad parameters from the intent, then builds the player before setLayout, because
     * setVideoAd attaches the existing player to a new PlayerView. Impression and open events are
     * dispatched after the layout is set.
     */
    @SuppressLint("InlinedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the main thread, so every Runnable posted here (progress loops, player
        // release) runs on the UI thread.
        handler = new Handler();

        footer_visible = true;
        loader_deinitialized = false;
        completed = false;

        paused_volume = 1;
        elapsed_time = 0;

        supports_hardware_codecs = Data.supports_hardware_codecs;

        link_to_video = getIntent().getStringExtra("link_to_video");
        link_to_image = getIntent().getStringExtra("link_to_image");
        url_store = getIntent().getStringExtra("click_through");
        url_web = getIntent().getStringExtra("click_through_alternative");
        duration = getIntent().getIntExtra("video_duration", 30);

        event_impression = getIntent().getStringExtra("event_impression");
        event_open = getIntent().getStringExtra("event_open");
        event_close = getIntent().getStringExtra("event_close");
        event_error = getIntent().getStringExtra("event_error");
        event_click = getIntent().getStringExtra("event_click");

        event_video_start = getIntent().getStringExtra("event_video_start");
        event_video_first_quartile = getIntent().getStringExtra("event_video_first_quartile");
        event_video_midpoint = getIntent().getStringExtra("event_video_midpoint");
        event_video_third_quartile = getIntent().getStringExtra("event_video_third_quartile");
        event_video_completed = getIntent().getStringExtra("event_video_completed");

        event_video_pause = getIntent().getStringExtra("event_video_pause");
        event_video_mute = getIntent().getStringExtra("event_video_mute");
        event_video_fullscreen = getIntent().getStringExtra("event_video_fullscreen");

        is_video_closeable = getIntent().getBooleanExtra("is_video_closeable", false);

        video_height = getIntent().getIntExtra("video_height", -1);
        video_width = getIntent().getIntExtra("video_width", -1);

        production_app_id = Integer.parseInt(getIntent().getStringExtra("production_app_id"));
        referrer = getIntent().getStringExtra("referrer");
        ad_bundle_id = getIntent().getStringExtra("ad_bundle_id");

        // Without codecs no player is ever created, and every later player access is guarded by
        // supports_hardware_codecs or a null check.
        if (supports_hardware_codecs) {
            initVideoPlayer();
        }

        setLayout();

        TrackEvent.dispatchEvent(event_impression);
        TrackEvent.dispatchEvent(event_open);
    }

    /**
     * Chooses one of three screens: video (codecs and not completed), image with countdown (no
     * codecs and not completed) or end screen (completed). Video layouts also vary by orientation,
     * and every layout varies by phone or tablet. Each call inflates fresh views, so the setup
     * methods re-find every view field.
     */
    private void setLayout() {

        //Remove previous views
        ViewGroup content = (ViewGroup) getWindow().getDecorView().findViewById(android.R.id.content);
        // Detaches the previous tree, including the PlayerView added by setPlayerLayout, before
        // the new layout is inflated.
        if (content != null)
            content.removeAllViews();

        //Select layout
        try {

            // Orientation matters only for the video layouts; the image and end-screen layouts
            // have one variant per device class.
            int orientation = this.getResources().getConfiguration().orientation;


            //Setup video
            if (!completed) {

                //Phone | Portrait | Landscape | Has codecs
                if (supports_hardware_codecs) {

                    if (!Data.isTablet(this)) {

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setContentView(R.layout.activity_rewarded_video_phone_landscape_default);
                            root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_phone_landscape_default);
                        } else {
                            setContentView(R.layout.activity_rewarded_video_phone_portrait_default);
                            root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_phone_portrait_default);
                        }
                    }
                    //Tablet | Portrait | Landscape | Has codecs
                    else {

                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            setContentView(R.layout.activity_rewarded_video_tablet_landscape_default);
                            root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_tablet_landscape_default);
                        } else {
                            setContentView(R.layout.activity_rewarded_video_tablet_portrait_default);
                            root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_tablet_portrait_default);
                        }
                    }

                    setVideoAd();

                    // Passes false so the restored pop-up appears in place without the slide-in;
                    // showPopUp also keeps the player paused.
                    if (is_pop_up_visible) {
                        showPopUp(false);
                    }

                    // setVideoAd has just re-found footer_bar and btn_install. A 1 ms slide of
                    // 99999 px with fill-after pushes them off screen at once, without needing a
                    // measured height.
                    if (!footer_visible) {
                        slideVerticalAnimation(footer_bar, 0, 99999, 1, false);
                        slideVerticalAnimation(btn_install, 0, 99999, 1, false);

                        footer_bar.setClickable(false);
                        btn_install.setClickable(false);
                    }
                }
                //Phone | No codecs
                else {

                    if (!Data.isTablet(this)) {

                        setContentView(R.layout.activity_rewarded_video_phone_no_codecs_default);
                        root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_phone_no_codecs_default);
                    }
                    //Tablet | No codecs
                    else {

                        setContentView(R.layout.activity_rewarded_video_tablet_no_codecs_default);
                        root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_tablet_no_codecs_default);
                    }
                    // Starts the countdown loop. After a stall, elapsed_time was reset to 0, so
                    // the countdown starts from the full 15 seconds.
                    setRewardedInterstitial();
                }
            }
            //End screen
            else {
                //Phone
                if (!Data.isTablet(this)) {

                    setContentView(R.layout.activity_rewarded_video_phone_end_screen_default);
                    root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_phone_end_screen_default);
                }
                //Tablet
                else {

                    setContentView(R.layout.activity_rewarded_video_tablet_end_screen_default);
                    root_layout = (RelativeLayout) findViewById(R.id.activity_rewarded_video_tablet_end_screen_default);
                }
                setEndScreen();
            }
        } catch (OutOfMemoryError e) {
            // Inflating the layouts or decoding the bitmaps can exhaust memory; the error is
            // reported and the ad closes instead of crashing.
            EventDispatcher.rewardedVideoError("selectRootLayout: Out Of Memory Exception");
            finish();
        }
    }

    /**
     * Must run after root_layout is set. progress_text is looked up before initCloseableVideo
     * because that method may hide it.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void setVideoAd() {

        setPlayerLayout();

        progress_bar = (ProgressBar) findViewById(getResource("rewarded_video_default_progress_bar", "id"));
        progress_text = (TextView) findViewById(getResource("rewarded_video_default_progress_text", "id"));
        footer_bar = (ImageView) findViewById(getResource("rewarded_video_default_footer_bar", "id"));
        btn_install = (ImageView) findViewById(getResource("rewarded_video_default_btn_install", "id"));
        loader = (ImageView) findViewById(getResource("rewarded_video_default_loader", "id"));

        initCloseableVideo();

        //Set progress bar
        progress_bar.setProgress(0);

        //Update timestamp
        ad_last_update_timestamp = System.currentTimeMillis();

        //Decode ad image
        decodeAdImage();

        startObjPulsate(btn_install);
    }

    /**
     * A new PlayerView is made on every rebuild and attached to the existing player. Index 0
     * places it first among root_layout's children, so the layout's other views draw over it.
     */
    private void setPlayerLayout() {
        player_view = new PlayerView(this);
        recalculateVideoFrame(player_view);
        player_view.setUseController(false);
        player_view.setPlayer(player);
        player_view.hideController();
        root_layout.addView(player_view, 0);
    }

    /**
     * Hides the pop-up and its buttons on each rebuild; showPopUp makes them visible again when
     * needed.
     */
    private void initCloseableVideo() {

        btn_close_wob = (ImageView) findViewById(getResource("rewarded_video_default_btn_close_wo_b", "id"));
        pop_up_bg = (ImageView) findViewById(getResource("rewarded_video_default_pop_up_bg", "id"));
        pop_up = (ImageView) findViewById(getResource("rewarded_video_default_pop_up", "id"));
        pop_up_btn_close = (ImageView) findViewById(getResource("rewarded_video_default_pop_up_btn_close", "id"));
        pop_up_btn_continue = (ImageView) findViewById(getResource("rewarded_video_default_pop_up_btn_continue", "id"));

        btn_close_wob.setVisibility(View.INVISIBLE);
        pop_up_bg.setVisibility(View.INVISIBLE);
        pop_up.setVisibility(View.INVISIBLE);
        pop_up_btn_close.setVisibility(View.INVISIBLE);
        pop_up_btn_continue.setVisibility(View.INVISIBLE);

        btn_close_wob.setClickable(false);

        // For a closeable video, the close button takes the countdown text's place; the text is
        // still updated each tick but stays invisible.
        if (is_video_closeable) {
            progress_text.setVisibility(View.INVISIBLE);
            btn_close_wob.setVisibility(View.VISIBLE);
            btn_close_wob.setClickable(true);
        }
    }

    /**
     * Called on every video tick. A content position above 0 means playback has begun, so the
     * loading indicator is hidden for good.
     */
    private void deinitializeLoader() {
        if (!loader_deinitialized && loader != null && player != null && player.getContentPosition() > 0) {
            loader_deinitialized = true;

            loader.setClickable(false);
            loader.setFocusable(false);
            loader.setVisibility(View.INVISIBLE);
        }

        // Covers a loader freshly inflated by a rotation after the first block has already run
        // once.
        if (loader_deinitialized && loader.getVisibility() == View.VISIBLE) {
            loader.setClickable(false);
            loader.setFocusable(false);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The end screen and the image layout share the same ad-image view id, so both use that name
     * here.
     */
    private void setEndScreen() {
        //Set ad image
        ImageView ad_image_view = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));

        //Set btn install
        btn_install = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_btn_install", "id"));
        startObjPulsate(btn_install);

        // Falls back to decoding synchronously on the UI thread when the background decode has not
        // produced a bitmap.
        if (ad_image == null) {
            ad_image_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
        } else {
            ad_image_view.setImageBitmap(ad_image);
        }
    }

    /**
     * Sets up the image-only ad. It uses the end-screen image and close-button ids together with
     * the default progress ids, and finishes with an error if any of the four required views is
     * missing.
     */
    private void setRewardedInterstitial() {
        //Set ad image
        ImageView ad_image_view = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_ad_image", "id"));
        btn_close = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_btn_close", "id"));
        btn_close_bg = (ImageView) findViewById(getResource("rewarded_video_end_screen_default_btn_close_bg", "id"));

        progress_bar = (ProgressBar) findViewById(getResource("rewarded_video_default_progress_bar", "id"));
        progress_text = (TextView) findViewById(getResource("rewarded_video_default_progress_text", "id"));

        if (btn_close == null ||
                btn_close_bg == null ||
                progress_bar == null ||
                progress_text == null) {
            EventDispatcher.rewardedVideoError("btn_close, btn_close_bg, progress_bar or progress_text is null");
            finish();
            return;
        }

        progress_bar.setProgress(0);
        // The close button stays hidden until showCloseButton runs at the end of the 15-second
        // countdown.
        btn_close.setVisibility(View.INVISIBLE);
        btn_close_bg.setVisibility(View.INVISIBLE);

        ad_image_view.setImageBitmap(BitmapFactory.decodeFile(link_to_image));

        ad_last_update_timestamp = System.currentTimeMillis();
        handler.post(update_interstitial_ad_progress);
    }

    /**
     * Rebuilds the layout in place rather than letting the activity be recreated, so the player
     * and all state fields survive rotation; Android calls this only for changes the manifest
     * declares as handled.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout();
    }

    /**
     * Pauses the video and shows the leave-or-continue pop-up. It is reached only from the video
     * layout, where the player exists.
     */
    private void showPopUp(boolean animate) {

        is_pop_up_visible = true;

        player.setPlayWhenReady(false);

        //Fade in pop up bg
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setInterpolator(new DecelerateInterpolator());
        fadeIn.setDuration(250);
        pop_up_bg.startAnimation(fadeIn);

        pop_up_bg.setVisibility(View.VISIBLE);
        pop_up.setVisibility(View.VISIBLE);
        pop_up_btn_close.setVisibility(View.VISIBLE);
        pop_up_btn_continue.setVisibility(View.VISIBLE);

        pop_up_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopUp();
            }
        });

        // Leaving from the pop-up closes the ad without dispatching rewardedVideoCompleted.
        pop_up_btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
                finish();
            }
        });

        pop_up_btn_continue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closePopUp();
            }
        });

        // Only the continue button's slide has the pulsate flag, so it starts pulsing once it is
        // in place; without the slide it pulses immediately.
        if (animate) {
            slideVerticalAnimation(pop_up, -Data.getScreenHeight(this), 0, 300, false);
            slideVerticalAnimation(pop_up_btn_close, -Data.getScreenHeight(this), 0, 300, false);
            slideVerticalAnimation(pop_up_btn_continue, -Data.getScreenHeight(this), 0, 300, true);
        } else {
            startObjPulsate(pop_up_btn_continue);
        }

        pop_up_bg.setClickable(true);
        pop_up.setClickable(true);
        pop_up_btn_close.setClickable(true);
        pop_up_btn_continue.setClickable(true);

        // An intensity of 0 scales from 1 to 1 (1f + 0), which replaces the install button's
        // visible pulse with a motionless loop while the pop-up is open.
        if (footer_visible) {
            pulseInAnimation(btn_install, 0, 100);
        }
    }

    /**
     * Returns early when the pop-up is already closed, so repeated taps during the fade cannot
     * resume playback twice.
     */
    private void closePopUp() {

        if (!is_pop_up_visible)
            return;

        //Fade out pop up bg
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setInterpolator(new DecelerateInterpolator());
        fadeOut.setDuration(250);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            // The background is hidden only after the fade, so it stays visible while fading out.
            @Override
            public void onAnimationEnd(Animation animation) {
                pop_up_bg.setVisibility(View.INVISIBLE);
            }
        });

        pop_up_bg.startAnimation(fadeOut);

        // Slides the pop-up views a full screen height upward; fill-after keeps them there off
        // screen.
        slideVerticalAnimation(pop_up, 0, -Data.getScreenHeight(this), 300, false);
        slideVerticalAnimation(pop_up_btn_close, 0, -Data.getScreenHeight(this), 300, false);
        slideVerticalAnimation(pop_up_btn_continue, 0, -Data.getScreenHeight(this), 300, false);

        pop_up.setOnClickListener(null);
        pop_up_btn_close.setOnClickListener(null);
        pop_up_btn_continue.setOnClickListener(null);

        player.setPlayWhenReady(true);

        // View animations do not move the touch area, so the off-screen views are made unclickable
        // to stop them catching taps at their old positions.
        pop_up_bg.setClickable(false);
        pop_up.setClickable(false);
        pop_up_btn_close.setClickable(false);
        pop_up_btn_continue.setClickable(false);

        is_pop_up_visible = false;

        // Restores the 0.05 pulse that showPopUp replaced with a zero-intensity loop.
        if (footer_visible) {
            startObjPulsate(btn_install);
        }
    }

    //Debug
    private List<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            List<View> viewArrayList = new ArrayList<>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        List<View> result = new ArrayList<>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            result.addAll(getAllChildren(viewGroup.getChildAt(i)));
        }
        return result;
    }

    //DEBUG
    private void printChildrenCount(View v) {
        // Logs the list of leaf views under v, or a notice when v is null.
        if (v == null) {
            Logger.d("TutoAds", "ChildrenCount View is null");
            return;
        }
        Logger.d("TutoAds", "ChildrenCount: " + getAllChildren(v));
    }

    /**
     * Builds the ExoPlayer for the single file at link_to_video and listens for end, ready and
     * error states. Preparing with play-when-ready off buffers the video while leaving the start
     * to onStart and onResume.
     */
    private void initVideoPlayer() {

        //Create the player
        AdaptiveTrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory();

        player =
                new SimpleExoPlayer.Builder(
                        this).setTrackSelector(new DefaultTrackSelector(this, videoTrackSelectionFactory)).build();

        //Set the media source
        String userAgent = Util.getUserAgent(this, "PlayerInfo");

        DefaultDataSourceFactory dataSourceFactory =
                new DefaultDataSourceFactory(this, userAgent);

        // A progressive source plays one plain media file rather than an adaptive stream.
        ProgressiveMediaSource mediaSource =
                new ProgressiveMediaSource.Factory(dataSourceFactory,
                        new DefaultExtractorsFactory())
                        .createMediaSource(MediaItem.fromUri(Uri.parse(link_to_video)));

        //Add listener
        player.addListener(new Player.Listener() {
            @Override
            public void onTimelineChanged(Timeline timeline, int reason) {

            }

            @Override
            public void onTracksChanged(Tracks tracks) {

            }

            @Override
            public void onLoadingChanged(boolean isLoading) {

            }

            // STATE_ENDED switches to the end screen. Each STATE_READY (re)starts the one progress
            // loop.
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                //Video Ended
                if (playbackState == Player.STATE_ENDED) {
                    showEndScreen();
                }


                if (playbackState == Player.STATE_READY) {
                    // seekTo in onResume and rebuffering each bring a new READY state, so the
                    // pending loop is removed first to keep only one running.
                    handler.removeCallbacks(update_video_ad_progress);
                    handler.post(update_video_ad_progress);
                }
            }

            @Override
            public void onRepeatModeChanged(int repeatMode) {

            }

            @Override
            public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

            }

            @Override
            public void onPlayerError(PlaybackException error) {
                // finish sets completed, which also stops the progress loop on its next tick.
                EventDispatcher.rewardedVideoError("Player error");
                finish();
            }

            @Override
            public void onPositionDiscontinuity(int reason) {

            }

            @Override
            public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

            }
        });

        //Set the media source
        player.prepare(mediaSource);
        // Keeps the video from starting while the activity is still being created.
        player.setPlayWhenReady(false);
    }

    /**
     * Starts playback once the activity becomes visible; onResume then seeks and restores the
     * volume.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * Sizes the PlayerView to the video's aspect ratio, centered. Example: a 1080x1920 screen with
     * a 1920x1080 video gives a ratio of 1.777. fit_width is 1080x607 and fit_height is 3413x1920.
     * The scores are 0 and -2333, so the 1080x607 frame is used.
     */
    private void recalculateVideoFrame(PlayerView v) {

        // With no size from the intent, the view keeps the layout params it gets from addView.
        if (video_height < 0 || video_width < 0)
            return;

        Point size = new Point();
        // getRealSize includes the system bar areas, which suits the immersive full-screen mode
        // set by hideUI.
        getWindowManager().getDefaultDisplay().getRealSize(size);

        double video_ratio = (double) video_width / (double) video_height;

        Point fit_width = new Point(size.x, (int) (size.x / video_ratio));
        Point fit_height = new Point((int) (size.y * video_ratio), size.y);

        Point selected = frameSelector(size, fit_width, fit_height);

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        layoutParams.width = selected.x;
        layoutParams.height = selected.y;
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);

        v.setLayoutParams(layoutParams);
    }

    /**
     * Ties go to fit_height; for example, a 1920x1080 video on a 1920x1080 screen scores 0 for
     * both frames.
     */
    private Point frameSelector(Point size, Point fit_width, Point fit_height) {
        return (frameFitScore(size, fit_width) > frameFitScore(size, fit_height)) ? fit_width : fit_height;
    }

    /**
     * Scores 0 when the frame fits the screen, otherwise minus the pixels it overflows by on each
     * axis; the score closer to 0 wins.
     */
    private int frameFitScore(Point size, Point scaled) {
        int score = 0;

        if (size.x < scaled.x) {
            score += size.x - scaled.x;
        }

        if (size.y < scaled.y) {
            score += size.y - scaled.y;
        }

        return score;
    }

    /**
     * Runs every 100 ms while the video plays and every 1000 ms while paused. Each tick updates
     * the progress bar and remaining-seconds text and checks for a render stall.
     */
    Runnable update_video_ad_progress = new Runnable() {
        @Override
        public void run() {

            // Stops the loop once a render stall has switched to the interstitial layout, or once
            // the ad has completed or is finishing (finish sets completed).
            if (!supports_hardware_codecs || completed) {
                return;
            }

            if (player != null) {

                deinitializeLoader();

                // Keeps the timestamp current while paused so background time is never counted,
                // and counts a paused second only when the app is in the foreground.
                if (paused) {

                    ad_last_update_timestamp = System.currentTimeMillis();

                    if (Data.inForeground(getApplicationContext())) {

                        if (current_kill_count >= KILL_COUNTER) {
                            EventDispatcher.rewardedVideoError("Failed to resume");
                            finish();
                            return;
                        }

                        current_kill_count++;
                    }

                    handler.postDelayed(update_video_ad_progress, 1000);
                    return;

                } else if (!paused && !is_pop_up_visible) {
                    elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
                }

                ad_last_update_timestamp = System.currentTimeMillis();

                // Position 0 means playback has not started, so loading time is discarded and
                // stall detection starts only once frames advance.
                if (player.getContentPosition() == 0) {
                    elapsed_time = 0;
                }

                // On a stall, the player is released and the image layout takes over. This loop is
                // not posted again, and later runs would return at the top anyway because codecs
                // are now marked unsupported.
                if (videoHasRenderIssue(elapsed_time, player.getContentPosition())) {

                    elapsed_time = 0;
                    player.release();
                    supports_hardware_codecs = false;
                    setLayout();

                } else {

                    if (elapsed_time > 0) {

                        double totalTime = 1000;
                        double currentTime = player.getCurrentPosition();
                        double totalPlayerTime = player.getDuration();

                        // Scales the position onto the bar's 0–1000 range; for example, 7500 ms of
                        // a 30000 ms video gives 250.
                        currentTime = (currentTime / totalPlayerTime) * totalTime;

                        if (progress_bar != null && progress_text != null) {
                            progress_bar.setProgress((int) currentTime);
                            progress_text.setText(timeLeft());
                        }
                    }

                    if (!completed)
                        handler.postDelayed(update_video_ad_progress, 100);
                }
            }
        }
    };

    /**
     * Progress bar update for interstitial ads
     */
    Runnable update_interstitial_ad_progress = new Runnable() {
        @Override
        public void run() {

            // Same pause handling as the video loop: background time is dropped, and foreground
            // paused seconds count toward KILL_COUNTER.
            if (paused) {

                ad_last_update_timestamp = System.currentTimeMillis();

                if (Data.inForeground(getApplicationContext())) {

                    if (current_kill_count >= KILL_COUNTER) {
                        EventDispatcher.rewardedVideoError("Failed to resume");
                        finish();
                        return;
                    }

                    current_kill_count++;
                }

                handler.postDelayed(update_interstitial_ad_progress, 1000);
                return;
            }


            // Example: at 4200 ms elapsed, percent is 0.28, the bar shows 280, and the text is
            // (15000 - 4200 + 1000) / 1000 = 11.8, shown as 11.
            double totalTime = DEFAULT_INTERSTITIAL_TIME;

            elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
            ad_last_update_timestamp = System.currentTimeMillis();
            double percent = elapsed_time / totalTime;

            progress_bar.setProgress((int) (percent * 1000));

            // +1000 to make the display work in 3,2,1 time counter
            progress_text.setText(String.valueOf((int) ((totalTime - elapsed_time + 1000d) / 1000d)));

            // Stopping here ends the loop; showCloseButton sets completed, so the close button
            // then reports the reward as completed.
            if (percent >= 1) {
                showCloseButton();
            } else {
                handler.postDelayed(update_interstitial_ad_progress, 1000);
            }
        }

    };

    /**
     * Reports a stall when more than 5 s of showing time has passed and the player has advanced
     * less than 35% of it. For example, at 8000 ms the limit is 2800 ms, so position 2000 is a
     * stall and 3000 is not. Paused or pop-up time never counts.
     */
    private boolean videoHasRenderIssue(double video_elapsed_time, long player_elapsed_time) {
        if (paused || is_pop_up_visible) {
            return false;
        } else if (video_elapsed_time > 5000 && (video_elapsed_time * (double) 0.35) > player_elapsed_time) {
            // Stores false under the supports_hardware_codecs key through Data as well as clearing
            // the field.
            Data.setKeyValue(getBaseContext(), "supports_hardware_codecs", false);
            return true;
        }
        return false;
    }

    /**
     * Used only by the image layout, whose setup checked these four views for null.
     */
    private void showCloseButton() {
        completed = true;

        progress_bar.setVisibility(View.INVISIBLE);
        progress_text.setVisibility(View.INVISIBLE);

        btn_close.setVisibility(View.VISIBLE);
        btn_close_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the video reaches its end state. The zero-intensity pulse calms the install
     * button, then the layout is rebuilt as the end screen.
     */
    private void showEndScreen() {

        if (footer_visible) {
            pulseInAnimation(btn_install, 0, 100);
        }
        completed = true;
        setLayout();
    }

    /**
     * A separate thread keeps the bitmap decode off the UI thread; on OutOfMemoryError ad_image
     * stays null and setEndScreen decodes later.
     */
    private void decodeAdImage() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    ad_image = BitmapFactory.decodeFile(link_to_image);
                } catch (java.lang.OutOfMemoryError e) {
                    //Do nothing
                }
            }
        });
        thread.setPriority(Thread.NORM_PRIORITY);
        thread.start();
    }

    /**
     * Remaining seconds, truncated then plus one; for example, 30000 - 12400 = 17600 ms gives
     * 17.6, shown as 18.
     */
    private String timeLeft() {

        double time = player.getDuration() - player.getCurrentPosition();

        time /= 1000;

        return String.valueOf((int) time + 1);
    }

    /**
     * Handle all the clicks from the view
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(View v) {
        int i = v.getId();
        if (i == getResource("rewarded_video_default_player_overlay", "id")) {
            animateFooter();
        } else if (i == getResource("rewarded_video_default_btn_install", "id") || i == getResource("rewarded_video_end_screen_default_btn_install", "id") || i == getResource("rewarded_video_end_screen_default_ad_image", "id")) {
            openStore();
        } else if (i == getResource("rewarded_video_end_screen_default_btn_close_bg", "id") || i == getResource("rewarded_video_end_screen_default_btn_close", "id")) {

            // completed is true only after the countdown or the video has ended, so an early close
            // grants no reward event.
            if (completed) {
                EventDispatcher.rewardedVideoCompleted();
            }

            closeAd();
            finish();
        } else if (i == getResource("rewarded_video_default_btn_close_wo_b", "id")) {
            showPopUp(true);
        }
    }

    /**
     * Show or hide the install button and the footer bar
     */
    private void animateFooter() {

        // Returns only when both views are missing; footer_bar is read right after.
        if (footer_bar == null && btn_install == null)
            return;

        int footer_height = footer_bar.getMeasuredHeight();

        if (footer_visible) {
            footer_visible = false;
            slideVerticalAnimation(footer_bar, 0, footer_height, 250, false);

            slideVerticalAnimation(btn_install, 0, footer_height, 250, false);
        } else {
            footer_visible = true;
            slideVerticalAnimation(footer_bar, footer_height, 0, 250, false);
            // Only the install button pulses again after sliding back up.
            slideVerticalAnimation(btn_install, footer_height, 0, 250, true);
        }

        footer_bar.setClickable(footer_visible);
        btn_install.setClickable(footer_visible);
    }

    /**
     * Open the link from the call to action button
     */
    private void openStore() {

        TutoAdsPrefsManager.setAdClick(getBaseContext(), ad_bundle_id, referrer, production_app_id);

        // The web link is tried when there is no store link, no activity resolves for it, or
        // starting it throws ActivityNotFoundException.
        try {
            if (url_store != null) {
                Intent storeIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
                if (isCallable(storeIntent)) {
                    // Click events are dispatched only after isCallable finds a handler, so a link
                    // that cannot open reports no click; if neither link resolves, nothing opens.
                    EventDispatcher.rewardedVideoClicked();
                    TrackEvent.dispatchEvent(event_click);
                    startActivity(storeIntent);
                    return;
                }
            }
            throw new ActivityNotFoundException();

        } catch (ActivityNotFoundException anfe) {
            if (url_web != null) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                if (isCallable(webIntent)) {
                    EventDispatcher.rewardedVideoClicked();
                    TrackEvent.dispatchEvent(event_click);
                    startActivity(webIntent);
                }
            }
        }
    }

    /**
     * Check that a Intent exists and is callable
     *
     * @return boolean
     */
    private boolean isCallable(Intent intent) {
        // MATCH_DEFAULT_ONLY keeps only activities in the default category, the ones an implicit
        // startActivity can launch.
        return getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    /**
     * Animates a view to movin in the vertical axis
     *
     * @param _from          from
     * @param _to            to
     * @param duration       duration
     * @param _anim_after_end start the pulsate animation after the slide animation ends
     */
    public void slideVerticalAnimation(final View _view, final int _from, final int _to, final int duration, final boolean _anim_after_end) {

        if (_view == null) {
            return;
        }

        TranslateAnimation btnMove = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, _from, Animation.ABSOLUTE, _to);
        btnMove.setDuration(duration);
        btnMove.setFillAfter(true);

        if (_anim_after_end) {
            btnMove.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startObjPulsate(_view);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        }
        _view.startAnimation(btnMove);
    }

    /**
     * Animates a view to increase and decrease its size.
     *
     * @param _view     the view
     * @param _intensity intensity of the animation, higher number higher size change
     * @param _duration duration of each part of the animation
     */
    public void pulsateAnimation(View _view, float _intensity, int _duration) {
        pulseInAnimation(_view, _intensity, _duration);
    }

    /**
     * Increase the size of a view
     *
     * @param _view     view to pulse in
     * @param _intensity intensity of the animation, higher number higher size change
     * @param _duration duration of the animation
     */
    public void pulseInAnimation(final View _view, final float _intensity, final int _duration) {
        if (_view == null) {
            return;
        }
        ScaleAnimation pulseIn = new ScaleAnimation(1f, 1f + _intensity, 1f, 1f + _intensity, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

        pulseIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pulseOutAnimation(_view, _intensity, _duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pulseIn.setDuration(_duration);
        pulseIn.setFillAfter(true);
        _view.startAnimation(pulseIn);
    }

    /**
     * Decrease the size of a view
     *
     * @param _view     view to pulse out
     * @param _intensity intensity of the animation, higher number higher size change
     * @param _duration duration of the animation
     */
    public void pulseOutAnimation(final View _view, final float _intensity, final int _duration) {

        if (_view == null) {
            return;
        }

        ScaleAnimation pulseOut = new ScaleAnimation(1f + _intensity, 1f, 1f + _intensity, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        pulseOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                pulseInAnimation(_view, _intensity, _duration);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        pulseOut.setDuration(_duration);
        pulseOut.setFillAfter(true);
        _view.startAnimation(pulseOut);
    }

    /**
     * Starts the animation for a given view
     *
     * @param _view view to pulsate
     */
    @SuppressLint("NonConstantResourceId")
    private void startObjPulsate(View _view) {
        int i = _view.getId();
        if (i == getResource("rewarded_video_default_btn_install", "id")) {
            pulsateAnimation(btn_install, 0.05f, 500);
        } else if (i == getResource("rewarded_video_default_pop_up_btn_continue", "id")) {
            pulsateAnimation(pop_up_btn_continue, 0.05f, 500);
        } else if (i == getResource("rewarded_video_end_screen_default_btn_install", "id")) {
            pulsateAnimation(btn_install, 0.05f, 500);
        }
    }

    @Override
    public void finish() {
        completed = true;

        try {
            if (player != null) {
                player.release();
            }
        } catch (NullPointerException e) {
            //Do nothing
        }

        super.finish();
    }

    @Override
    public void onResume() {
        current_kill_count = 0;
        super.onResume();
        hideUI();
        paused = false;
        if (supports_hardware_codecs && player != null && !completed) {
            // Restores the position and volume saved in onPause, which paused and muted the
            // player, and plays on.
            player.seekTo(paused_position);
            player.setVolume(paused_volume);
            player.setPlayWhenReady(true);
        }

        //Fix pop up issues
        if (is_pop_up_visible) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public void onPause() {
        paused = true;
        current_kill_count = 0;
        if (supports_hardware_codecs && player != null) {
            paused_position = player.getCurrentPosition();
            paused_volume = player.getVolume();
            player.setVolume(0f);
            // A finishing screen has released its player already.
            if (!isFinishing()) player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {

        closeAd();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {

        if (completed) {
            EventDispatcher.rewardedVideoCompleted();

            closeAd();
            super.onBackPressed();
            return;
        }
    }

    /**
     * Hide the system user interface (immersive fullscreen)
     */
    @SuppressLint("InlinedApi")
    private void hideUI() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    /**
     * Returns a resource id by name
     *
     * @return int resource id
     */
    private final int getResource(String resName, String resType) {
        return this.getResources().getIdentifier(resName, resType, getPackageName());
    }

    /**
     * Deletes the temporary files and closes the player
     */
    private void closeAd() {
        if (!closed) {
            closed = true;

            EventDispatcher.rewardedVideoClosed();
            TrackEvent.dispatchEvent(event_close);

            Thread thread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The player belongs to the main thread, so it is released there.
                        if (player != null)
                            handler.post(player::release);
                    } catch (Exception e) {
                    }

                    File file_img = new File(link_to_image);
                    file_img.delete();

                    File file_vid = new File(link_to_video);
                    file_vid.delete();
                }
            });
            thread.setPriority(Thread.MIN_PRIORITY);
            thread.start();
        }
    }
}
