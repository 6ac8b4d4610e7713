/*
 * Shows a video ad full screen on an ExoPlayer, follows its progress, then hands over to an
 * end-card screen and reports the outcome. onCreate reads links and campaign settings from
 * ad_model, builds a paused player and then the layout, whose PlayerView is sized to the screen
 * with the video's aspect ratio; onStart and onResume start playback. Once the player reports
 * READY, update_video_ad_progress loops on a main-thread handler every 100 ms, updating the bar
 * and countdown, watching for stalled rendering and, for the video interstitial, revealing the
 * close button. When playback ends, completed is set and a playable or static end screen opens;
 * coming back to this screen closes it. closeAd, reached from onDestroy and the close buttons,
 * sends the completed and closed events once, skips them while the instance is being saved, and
 * releases the player and may delete the media files on a background thread.
 */
package com.seltevel.ads.activity.video;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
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

import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DefaultDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import com.seltevel.R;
import com.seltevel.ads.ExoPlayerListener;
import com.seltevel.ads.TutoAds;
import com.seltevel.ads.activityfactory.PlayableFactory;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.activityfactory.RewardedVideoFactory;
import com.seltevel.ads.activityfactory.StaticFactory;
import com.seltevel.ads.models.vast.AdCampaignConfigurationSetting;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.Data;
import com.seltevel.tools.utils.FileUtils;
import com.seltevel.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDefault extends Video {

    /**
     * Bundle key under which onSaveInstanceState stores the player position, read back by the
     * READY handler after recreation.
     */
    private final String KEY_PLAYER_CURRENT_POSITION = "video_player_current_position";

    /**
     * Set by the first closeAd call so that events, tracking and file deletion run at most once,
     * even though both the close buttons and onDestroy call closeAd.
     */
    private boolean closed = false;

    ImageView btn_close;
    private ImageView pop_up_bg;
    private ImageView pop_up;
    private ImageView pop_up_btn_close;
    private ImageView pop_up_btn_continue;

    private RelativeLayout root_layout;

    private ImageView footer_bar;
    ImageView btn_close_bg;
    private ProgressBar progress_bar;
    private TextView progress_text;
    private ImageView loader;
    private Handler handler;

    private ExoPlayer player;
    private Bitmap ad_image;
    private String link_to_video;
    private String link_to_image;

    /**
     * Wall-clock time of the last progress tick; each tick adds the gap since this time to
     * elapsed_time and then moves it forward.
     */
    private long ad_last_update_timestamp;
    /**
     * Milliseconds the video has been on screen while not paused and without the pop-up; reset to
     * 0 while the content position is 0 and after a stall restart.
     */
    private double elapsed_time;
    /**
     * Volume saved by onPause and given back by onResume; starts at 1 (full) so a resume before
     * any pause plays at full volume.
     */
    private float paused_volume;
    /**
     * Set by showEndScreen or showCloseButton; it stops the progress loop, makes closeAd report
     * completion and lets the back button close the screen.
     */
    private Boolean completed;
    private Boolean paused;
    private boolean loader_deinitialized;
    /**
     * Duration from ad_model; in the shown code it is only passed on to the playable end screen.
     */
    private int duration;
    private int video_width;
    private int video_height;

    /**
     * Position taken in onPause and sought to in onResume; it is 0 until the first pause.
     */
    private long paused_position;
    /**
     * Kept so that the READY handler can seek to the saved position once the new player has
     * loaded.
     */
    private Bundle saved_instance;
    private boolean is_pop_up_visible = false;
    /**
     * Makes the saved position seek happen only on the first READY, not on later READY states
     * after seeks or buffering.
     */
    private boolean restored_video_position = false;
    /**
     * Set once an end screen has been started; the next onResume then closes and finishes this
     * screen.
     */
    private boolean end_screen_opened;

    /**
     * Counts foreground ticks spent paused; onPause and onResume set it back to 0, and reaching
     * KILL_COUNTER ends the ad with an error.
     */
    private int current_kill_count;
    private boolean saving_instance; // indicates if current instance of ad is being saved.
    private ImageView btn_install;
    private TextView install_text;

    /**
     * Copied from TutoAds in onCreate; when true, the close button is shown from the start and the
     * countdown text is hidden.
     */
    private boolean is_video_closeable;
    private boolean video_click_links_to_store = false;
    private boolean video_show_install_button = false;

    /**
     * Order matters here: the player is built before the layout so that setPlayerLayout can attach
     * it to the new PlayerView.
     */
    @Override
    protected void onCreate(Bundle _saved_instance) {
        super.onCreate(_saved_instance);

        adsPerformanceMonitorTracker.setAssetType("video");

        // Non-null only when the activity is recreated; it decides both the position restore and
        // whether impression and open are tracked.
        saved_instance = _saved_instance;
        saving_instance = false;

        //KEEP SCREEN ON
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Bound to the main looper, so the progress loops and the posted player release run on the
        // UI thread, where the views and the player are used.
        handler = new Handler(Looper.getMainLooper());

        //SETTING STATUS
        loader_deinitialized = false;
        completed = false;

        //SETTING INITIAL VALUES
        paused_volume = 1f;
        elapsed_time = 0;

        //SETTING LINKS
        link_to_video = ad_model.getVideoLink();
        link_to_image = ad_model.getImageLink();
        // The screen's type, rewarded video (1) or video interstitial (2), picks the links.
        url_store = parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL ? ad_model.getClickThroughVideoInterstitialLink() : ad_model.getClickThroughVideoLink();
        url_web = parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL ? ad_model.getClickThroughAlternativeVideoInterstitialLink() : ad_model.getClickThroughAlternativeVideoLink();
        duration = ad_model.getVideoDuration();

        // A global setting, not a per-campaign one, so it applies to every video this screen
        // shows.
        is_video_closeable = TutoAds.is_video_closeable;
        video_height = ad_model.getVideoHeight();
        video_width = ad_model.getVideoWidth();
        // The referrer also depends on the screen's ad type, like the click-through links.
        referrer = ad_model.getReferrer(parent_ad_type);
        // The campaign settings must be read before the layout is built, because setVideoAd's
        // footer check depends on them.
        parseAdCampaignConfigurationSettings();

        // Builds the player paused, with playWhenReady false; onStart and onResume start it.
        initVideoPlayer();
        setLayout();

        // Impression and open are tracked only on a fresh start, not when the activity is
        // recreated from saved state.
        if (saved_instance == null) {
            trackEvent(CONST_EVENT_IMPRESSION, parent_ad_type);
            trackEvent(CONST_EVENT_OPEN, parent_ad_type);
        }
    }

    /**
     * When the video has completed, no position is stored and saving_instance stays false, so a
     * later destroy still sends the completed and closed events. Otherwise saving_instance is
     * raised so that closeAd, if this instance is destroyed for recreation, sends no events and
     * keeps the media files; onResume clears it again.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (completed) {
            super.onSaveInstanceState(outState);
            return;
        }
        saving_instance = true;
        if (player != null) {
            outState.putLong(KEY_PLAYER_CURRENT_POSITION, player.getCurrentPosition());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Pauses and mutes the player and remembers its position and volume, so that onResume can
        // restore them and play on.
        paused = true;
        // The stuck-resume counter starts fresh with every pause, so only one long pause can reach
        // KILL_COUNTER.
        current_kill_count = 0;
        if (player != null) {
            paused_position = player.getCurrentPosition();
            paused_volume = player.getVolume();
            player.setVolume(0);
            // A finishing screen has released its player already.
            if (!isFinishing()) player.setPlayWhenReady(false);
        }
        super.onPause();
    }

    /**
     * Restores full-screen flags and playback. The kill counter and saving_instance are cleared
     * because the screen is back in use.
     */
    @Override
    public void onResume() {
        current_kill_count = 0;
        saving_instance = false;
        super.onResume();
        hideUI();

        paused = false;
        if (player != null && !completed) {
            // Seeks to where onPause left off, with the volume it had, unless the video has
            // already completed.
            player.seekTo(paused_position);
            player.setVolume(paused_volume);
            player.setPlayWhenReady(true);
        }
        // Runs after the restart above, so an open pop-up keeps the video paused.
        if (player != null && is_pop_up_visible) {
            player.setPlayWhenReady(false);
        }

        // The user has come back from the end card, which ends this ad.
        if (end_screen_opened) {
            closeAd();
            finish();
        }
    }

    /**
     * Back presses are ignored until the video has completed; after that they close the ad and
     * leave the screen.
     */
    @Override
    public void onBackPressed() {
        if (completed) {
            closeAd();
            super.onBackPressed();
        }
    }

    @Override
    public void finish() {
        // The progress loop stops here. completed is left as it is, so a video that failed or was
        // left early is not reported completed when onDestroy closes the ad. Release failures are
        // only logged.
        handler.removeCallbacks(update_video_ad_progress);

        try {
            if (player != null) {
                player.release();
            }
        } catch (Exception e) {
            Logger.d("TutoAds", "VideoDefault:finish Exception while releasing SimpleExoPlayer. Message: " + e.getMessage());
        }

        super.finish();
    }

    /**
     * Starts or restarts playback each time the screen becomes visible; the player was prepared
     * paused in initVideoPlayer.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (player != null) {
            player.setPlayWhenReady(true);
        }
    }

    /**
     * closeAd does nothing when a close button already ran it, because of the closed flag.
     */
    @Override
    protected void onDestroy() {
        closeAd();
        super.onDestroy();
    }

    /**
     * Builds a new layout and PlayerView for the new screen size; the same player is attached
     * again, and an open pop-up is shown again without animation.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout();
    }

    /**
     * Adds up how far the source overflows the destination on each axis, as a negative number; 0
     * means it fits. For a 1080x2340 screen, 4160x2340 scores 1080 - 4160 = -3080 and 1080x607
     * scores 0.
     */
    private int frameFitScore(Point _destiny, Point _source) {
        int score = 0;
        if (_destiny.x < _source.x) {
            score += _destiny.x - _source.x;
        }
        if (_destiny.y < _source.y) {
            score += _destiny.y - _source.y;
        }
        return score;
    }

    /**
     * Picks the candidate with less overflow; on equal scores the second one wins.
     */
    private Point frameSelector(Point _destiny, Point _source_1, Point _source_2) {
        int fitScore_1 = frameFitScore(_destiny, _source_1);
        int fitScore_2 = frameFitScore(_destiny, _source_2);

        if (fitScore_1 > fitScore_2) {
            return _source_1;
        }
        return _source_2;
    }

    /**
     * Fits the video to the real screen size with its aspect ratio kept. For a 1080x2340 screen
     * and a 1920x1080 video (ratio 1.78), the candidates are 1080x607 (full width) and 4160x2340
     * (full height); the first fits, so the view is 1080x607, centred.
     */
    private void recalculateVideoFrame(PlayerView player_view) {
        // With a negative width or height the view is left at its default layout size.
        if (video_height < 0 || video_width < 0) {
            return;
        }
        Point screen_size = new Point();
        getWindowManager().getDefaultDisplay().getRealSize(screen_size);
        double proportion = (double) video_width / (double) video_height;
        Point new_proportion_1 = new Point(screen_size.x, (int) (screen_size.x / proportion));
        Point new_proportion_2 = new Point((int) (screen_size.y * proportion), screen_size.y);
        Point chose_proportion = frameSelector(screen_size, new_proportion_1, new_proportion_2);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p.width = chose_proportion.x;
        p.height = chose_proportion.y;
        p.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        player_view.setLayoutParams(p);
    }

    /**
     * Inflates the layout chosen by RewardedVideoFactory for this ad and wires it up; it runs from
     * onCreate, on rotation and after a stall restart. A failure, including running out of memory,
     * reports a video error and finishes the screen.
     */
    private void setLayout() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            //INFLATING AND SETTING ROOT LAYOUT
            root_layout = (RelativeLayout) inflater.inflate(RewardedVideoFactory.getLayoutID(this, ad_model), null);
            setContentView(root_layout);
            setVideoAd();

            // After a rebuild the new pop-up views start hidden, so an open pop-up is shown again,
            // without the slide-in.
            if (is_pop_up_visible) {
                showPopUp(false);
            }
        } catch (OutOfMemoryError e) {
            videoError("selectRootLayout: Out Of Memory Exception");
            finish();
        } catch (Exception e) {
            videoError(e.getMessage());
            finish();
        }
    }

    /** The video interstitial's errors go to its own listeners. */
    private void videoError(String message) {
        if (parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) EventDispatcher.videoInterstitialError(message);
        else EventDispatcher.videoError(message);
    }

    /**
     * Immersive sticky mode hides the status and navigation bars; a swipe shows them only for a
     * while.
     */
    private void hideUI() {
        final int newUiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        getWindow().getDecorView().setSystemUiVisibility(newUiOptions);
    }

    /**
     * Marks the ad as completed, swaps the countdown for the close button and its background.
     */
    private void showCloseButton() {
        completed = true;
        progress_bar.setVisibility(View.INVISIBLE);
        progress_text.setVisibility(View.INVISIBLE);
        btn_close.setVisibility(View.VISIBLE);
        btn_close_bg.setVisibility(View.VISIBLE);
    }

    /**
     * Event order is completed (only if the video finished) then closed, each sent to the
     * interstitial or rewarded listeners by ad type, then the close tracking event. While
     * saving_instance is true none of these are sent and the files are kept.
     */
    private void closeAd() {
        if (!closed) {
            closed = true;
            if (!saving_instance) {
                if (completed) {
                    if (parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) EventDispatcher.videoInterstitialCompleted();
                    else EventDispatcher.videoCompleted();
                }
                if (parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) EventDispatcher.videoInterstitialClosed();
                else EventDispatcher.videoClosed();
                trackEvent(CONST_EVENT_CLOSE, parent_ad_type);
            }
            // Deleting files happens off the main thread at minimum priority. The player belongs to
            // the main thread, so it is released there.
            Thread deleteAdFiles = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (player != null) {
                            handler.post(player::release);
                        }
                    } catch (Exception e) {
                        // Do nothing
                    }

                    if (!saving_instance && ad_model.shouldDeleteFilesAfterClosingAd()) {
                        FileUtils.delete(link_to_image, "Video:closeAd", "TutoAds");
                        FileUtils.delete(link_to_video, "Video:closeAd", "TutoAds");
                    }
                }
            });
            deleteAdFiles.setPriority(Thread.MIN_PRIORITY);
            deleteAdFiles.start();
        }
    }

    /**
     * Seconds left, rounded down, plus one, so the count never reads 0 while playing. Example:
     * duration 30000 ms and position 12500 ms give 17500 / 1000 = 17.5, cut to 17, shown as 18.
     */
    private String timeLeft() {
        double total_duration = player.getDuration();
        double current_time = player.getCurrentPosition();
        return String.valueOf((int) ((total_duration - current_time) / 1000) + 1);
    }

    /**
     * Hides the loading image once the content position passes 0. The second check hides it again
     * when a rebuilt layout has brought a new, visible loader while the flag is already set.
     */
    private void deinitializeLoader() {
        if (!loader_deinitialized && loader != null) {
            if (player != null && player.getContentPosition() > 0) {
                loader_deinitialized = true;
                loader.setClickable(false);
                loader.setFocusable(false);
                loader.setVisibility(View.INVISIBLE);
            }
        }
        if (loader_deinitialized && loader.getVisibility() == View.VISIBLE) {
            loader.setClickable(false);
            loader.setFocusable(false);
            loader.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Reports a stall when more than 5 s of display time have passed but the position is under 35%
     * of it, and stores that hardware codecs are not supported. Example: 10000 ms displayed and
     * 3000 ms played gives 3500 > 3000, a stall; 4000 ms played is not one. Time spent paused or
     * with the pop-up is never judged.
     */
    private boolean videoHasRenderIssue(double displayedMs, long positionMs) {
        if(paused || is_pop_up_visible) return false;
        if(displayedMs > 5000 && displayedMs * 0.35 > positionMs){
            Data.setKeyValue(getBaseContext(), "supports_hardware_codecs", false);
            return true;
        }
        return false;
    }

    /**
     * Pauses the video and shows the leave-or-continue pop-up. Tapping the background or continue
     * closes the pop-up; the close button ends the ad. With animate, the pop-up and buttons slide
     * down from one screen height above, and the continue button starts pulsing after its slide;
     * without it, the continue button pulses at once.
     */
    private void showPopUp(boolean animate) {
        is_pop_up_visible = true;
        player.setPlayWhenReady(false);

        AlphaAnimation fade_in = new AlphaAnimation(0.0f, 1.0f);
        fade_in.setInterpolator(new DecelerateInterpolator());
        fade_in.setDuration(250);
        pop_up_bg.startAnimation(fade_in);

        pop_up_bg.setVisibility(View.VISIBLE);
        pop_up.setVisibility(View.VISIBLE);
        pop_up_btn_close.setVisibility(View.VISIBLE);
        pop_up_btn_continue.setVisibility(View.VISIBLE);

        pop_up_bg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closePopUp();
            }
        });

        pop_up_btn_close.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closeAd();
                finish();
            }
        });

        pop_up_btn_continue.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                closePopUp();
            }
        });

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

        // A zero-intensity pulse replaces the install button's running pulse, so it stays at
        // normal size while the pop-up is open.
        pulseInAnimation(btn_install, 0, 100);
        pulseInAnimation(install_text, 0, 100);
    }

    /**
     * Does nothing if the pop-up is not open. The background fades and turns invisible when the
     * fade ends; the pop-up and buttons slide back up one screen height and stay there because of
     * fill-after. Playback resumes and the install pulse restarts.
     */
    private void closePopUp() {
        // close pop up
        if (!is_pop_up_visible) {
            return;
        }

        AlphaAnimation fade_out = new AlphaAnimation(1.0f, 0.0f);
        fade_out.setInterpolator(new DecelerateInterpolator());
        fade_out.setDuration(250);
        fade_out.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation anim) {
                pop_up_bg.setVisibility(View.INVISIBLE);
            }

            public void onAnimationRepeat(Animation anim) {
            }

            public void onAnimationStart(Animation anim) {
            }
        });
        pop_up_bg.startAnimation(fade_out);

        slideVerticalAnimation(pop_up, 0, -Data.getScreenHeight(this), 300, false);
        slideVerticalAnimation(pop_up_btn_close, 0, -Data.getScreenHeight(this), 300, false);
        slideVerticalAnimation(pop_up_btn_continue, 0, -Data.getScreenHeight(this), 300, false);

        pop_up.setOnClickListener(null);
        pop_up_btn_close.setOnClickListener(null);
        pop_up_btn_continue.setOnClickListener(null);

        player.setPlayWhenReady(true);
        pop_up_bg.setClickable(false);
        pop_up.setClickable(false);
        pop_up_btn_close.setClickable(false);
        pop_up_btn_continue.setClickable(false);

        is_pop_up_visible = false;
        startObjPulsate(btn_install);
        startObjPulsate(install_text);
    }

    /**
     * Logs all leaf views found below the passed view.
     */
    private void printChildrenCount(View _root_layout) {
        // Logs the string form of the list returned by getAllChildren.
        if (_root_layout == null) {
            Logger.d("TutoAds", "ChildrenCount View is null");
            return;
        }

        String result = "ChildrenCount: " + getAllChildren(_root_layout);
        Logger.d("TutoAds", result);
    }

    /**
     * Recurses depth first; a view that is not a ViewGroup returns itself, and a ViewGroup without
     * children adds nothing.
     */
    private List<View> getAllChildren(View v) {
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);

            List<View> viewArrayList = new ArrayList<View>();
            viewArrayList.addAll(getAllChildren(child));

            result.addAll(viewArrayList);
        }
        return result;
    }

    /**
     * A 5% pulse lasting 500 ms each way.
     */
    private void startObjPulsate(View _obj) {
        if (_obj == null) {
            Logger.d("TutoAds", "VideoDefault::startObjPulsate, provided null View to animate");
            return;
        }
        pulsateAnimation(_obj, 0.05f, 500);
    }

    /**
     * Scales from 1 + intensity back to 1 about the view's centre and then starts
     * pulseInAnimation, so the two methods repeat each other until another animation replaces
     * them. Fill-after keeps the end scale between the two halves.
     */
    public void pulseOutAnimation(final View _view, final float _intensity, final int _duration) {
        if (_view == null) {
            return;
        }

        //Scale animation, scale back down from 1 + _intensity to normal size, then pulse in again.
        Animation scaleAnim = new ScaleAnimation(
            1f + _intensity, 1f, 1f + _intensity, 1f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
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
        scaleAnim.setDuration(_duration);
        scaleAnim.setFillAfter(true);
        _view.startAnimation(scaleAnim);
    }

    /**
     * Scales from 1 to 1 + intensity about the centre, then hands over to pulseOutAnimation.
     * Example: intensity 0.05 and 500 ms grow the view to 105% in half a second and shrink it back
     * in the next.
     */
    public void pulseInAnimation(final View _view, final float _intensity,
                                 final int _duration) {
        if (_view == null) {
            return;
        }

        //Scale animation, scale up from normal size to 1 + _intensity, then pulse out again.
        Animation scaleAnim = new ScaleAnimation(
            1f, 1f + _intensity, 1f, 1f + _intensity,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnim.setAnimationListener(new Animation.AnimationListener() {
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
        scaleAnim.setDuration(_duration);
        scaleAnim.setFillAfter(true);
        _view.startAnimation(scaleAnim);
    }

    /**
     * Starts the endless pulse with its growing half.
     */
    public void pulsateAnimation(final View _view, final float _intensity,
                                 final int _duration) {
        pulseInAnimation(_view, _intensity, _duration);
    }

    /**
     * Moves the view vertically from the start offset to the end offset in pixels and keeps it
     * there by fill-after. With _anim_after_end, the view starts pulsing once the slide ends.
     */
    public void slideVerticalAnimation(final View _view, int _y_start, int _y_end,
                                       int _duration, final boolean _anim_after_end) {
        if (_view == null) {
            return;
        }

        //Vertical slide animation
        TranslateAnimation slide_up = new TranslateAnimation(0, 0, _y_start, _y_end);
        slide_up.setDuration(_duration);
        slide_up.setFillAfter(true);
        slide_up.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (_anim_after_end) {
                    startObjPulsate(_view);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        _view.startAnimation(slide_up);
    }

    /**
     * Taps on the video overlay open the ad only when the campaign turns
     * video_click_links_to_store on. The install button, its label and the ad image always open
     * it; the interstitial close controls end the ad.
     */
    public void onClick(View _view) {
        int resID = _view.getId();
        if (resID == R.id.rewarded_video_default_player_overlay) {
            if (video_click_links_to_store) {
                handleClick(parent_ad_type);
            }
        } else if (resID == R.id.rewarded_video_default_btn_install || resID == R.id.interstitial_default_btn_install || resID == R.id.interstitial_default_ad_image) {
            handleClick(parent_ad_type);
        } else if (resID == R.id.interstitial_default_btn_close_bg || resID == R.id.interstitial_default_btn_close) {
            closeAd();
            finish();
        } else if (resID == R.id.rewarded_video_default_btn_close_wo_b) {
            // The video interstitial closes at once; the rewarded video asks first.
            if (parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL) {
                closeAd();
                finish();
            } else showPopUp(true);
        }
    }

    /**
     * Forwards the base screen's open, close and error event values so that the end screen reports
     * through the same ones.
     */
    private Intent putGeneralEventsOnIntent(Intent intent) {
        intent.putExtra("event_open", event_open);
        intent.putExtra("event_close", event_close);
        intent.putExtra("event_error", event_error);
        return intent;
    }

    /**
     * A non-empty playable link picks the playable end card; a null or empty one falls back to the
     * static one.
     */
    private void startEndScreen() {
        String codeBanner = ad_model.getPlayableLink();
        if (codeBanner != null && !codeBanner.isEmpty()) {
            startEndScreenPlayable();
        } else {
            startEndScreenStatic();
        }
        end_screen_opened = true;
    }

    private void startEndScreenPlayable() {
        Intent intent = PlayableFactory.getActivityIntent(getApplicationContext(), ad_model);
        intent = putGeneralEventsOnIntent(intent);
        intent.putExtra("is_end_card", true);
        intent.putExtra("parent_ad_type", parent_ad_type);
        // Passed as duration times 1000; a duration of 30 gives 30000.0.
        intent.putExtra("elapsed_time", duration * 1000.0);
        startActivity(intent);
    }

    private void startEndScreenStatic() {
        Intent intent = StaticFactory.getActivityIntent(getApplicationContext(), ad_model);
        intent = putGeneralEventsOnIntent(intent);
        intent.putExtra("is_end_card", true);
        intent.putExtra("parent_ad_type", parent_ad_type);
        startActivity(intent);
    }

    /**
     * Setting completed here stops the progress loop on its next tick before the end screen
     * starts.
     */
    private void showEndScreen() {
        pulseInAnimation(btn_install, 0, 100);
        completed = true;
        startEndScreen();
    }

    /**
     * The listener starts the progress loop on each READY state, which also restarts it after any
     * pause or seek, and opens the end screen on ENDED. A playback error reports a video error and
     * finishes the screen.
     */
    private void initVideoPlayer() {
        player = new ExoPlayer.Builder(this).build();
        Util.getUserAgent(this, "PlayerInfo");

        DefaultDataSource.Factory dataSourceFactory = new DefaultDataSource.Factory(this);
        MediaItem mediaItem = MediaItem.fromUri(Uri.parse(link_to_video));
        MediaSource mediaSource = new DefaultMediaSourceFactory(dataSourceFactory, new DefaultExtractorsFactory()).createMediaSource(mediaItem);

        player.addListener(new ExoPlayerListener() {
            @Override
            public void onPlaybackStateChanged(int currentPlaybackState) {
                if (currentPlaybackState == Player.STATE_ENDED) {
                    showEndScreen();
                }
                if (currentPlaybackState == Player.STATE_READY) {
                    if (saved_instance != null && !restored_video_position) {
                        // Falls back to position 0 when the bundle holds no saved position, which
                        // is the case when the video had completed before saving.
                        player.seekTo(saved_instance.getLong(KEY_PLAYER_CURRENT_POSITION, 0));
                        restored_video_position = true;
                    }
                    // Only one progress loop runs: a loop already posted is replaced.
                    handler.removeCallbacks(update_video_ad_progress);
                    handler.post(update_video_ad_progress);
                }
            }

            @Override
            public void onPlayerError(PlaybackException error) {
                videoError("Player error");
                finish();
            }
        });
        player.setMediaSource(mediaSource);
        player.prepare();
        player.setPlayWhenReady(false);
    }

    /**
     * setPlayerLayout runs first because it adds the player view to root_layout. The view lookups
     * must come before initCloseableVideo, which hides progress_text when the video can be closed.
     */
    public void setVideoAd() {
        setPlayerLayout();

        //ASSETS
        progress_bar = findViewById(R.id.rewarded_video_default_progress_bar);
        progress_text = findViewById(R.id.rewarded_video_default_progress_text);
        footer_bar = findViewById(R.id.rewarded_video_default_footer_bar);
        btn_install = findViewById(R.id.rewarded_video_default_btn_install);
        install_text = findViewById(R.id.rewarded_video_default_install_text);
        loader = findViewById(R.id.rewarded_video_default_loader);

        //SHOWING AND HIDING BUTTONS
        initCloseableVideo();

        //INITIALIZING PROGRESS
        progress_bar.setProgress(0);
        // Restarts the tick clock so that time spent building the layout is not added to
        // elapsed_time.
        ad_last_update_timestamp = System.currentTimeMillis();

        //SETTING AD IMAGE
        decodeAdImage();

        startObjPulsate(btn_install);
        startObjPulsate(install_text);

        // Use the campaign's CTA label only if it is not empty
        String buttonText = ad_model.getCTAButtonText();
        if (buttonText != null && !buttonText.isEmpty()) {
            install_text.setText(buttonText);
        }

        // When a tap on the video already opens the store and no install button was requested, the
        // footer, button and label are hidden, in every layout built (a rotation builds a new one).
        if (video_click_links_to_store && !video_show_install_button) {
            footer_bar.setVisibility(View.GONE);
            btn_install.setVisibility(View.GONE);
            install_text.setVisibility(View.GONE);
        }
    }

    /**
     * Both flags keep their false default when the campaign does not define the setting.
     */
    private void parseAdCampaignConfigurationSettings() {
        AdCampaignConfigurationSetting video_click_links_to_store_setting = ad_model.getAdCampaignConfigurationSetting("video_click_links_to_store");
        AdCampaignConfigurationSetting video_show_install_button_setting = ad_model.getAdCampaignConfigurationSetting("video_show_install_button");

        if (video_click_links_to_store_setting != null) {
            video_click_links_to_store = video_click_links_to_store_setting.getValueBoolean(false);
        }

        if (video_show_install_button_setting != null) {
            video_show_install_button = video_show_install_button_setting.getValueBoolean(false);
        }
    }

    /**
     * Hides the pop-up and keeps the close button hidden and not clickable unless the video is
     * closeable. For the video interstitial the progress loop reveals that button later.
     */
    private void initCloseableVideo() {
        ImageView btn_close_wo_b = findViewById(R.id.rewarded_video_default_btn_close_wo_b);
        pop_up_bg = findViewById(R.id.rewarded_video_default_pop_up_bg);
        pop_up = findViewById(R.id.rewarded_video_default_pop_up);
        pop_up_btn_close = findViewById(R.id.rewarded_video_default_pop_up_btn_close);
        pop_up_btn_continue = findViewById(R.id.rewarded_video_default_pop_up_btn_continue);

        int btn_close_visibility = View.INVISIBLE;
        int btn_close_clickable = 0;

        btn_close_wo_b.setVisibility(btn_close_visibility);
        pop_up_bg.setVisibility(View.INVISIBLE);
        pop_up.setVisibility(View.INVISIBLE);
        pop_up_btn_close.setVisibility(View.INVISIBLE);
        pop_up_btn_continue.setVisibility(View.INVISIBLE);

        btn_close_wo_b.setClickable(false);

        if (is_video_closeable) {
            btn_close_visibility = View.VISIBLE;
            btn_close_clickable = 1;

            progress_text.setVisibility(View.INVISIBLE);
            btn_close_wo_b.setVisibility(btn_close_visibility);
            btn_close_wo_b.setClickable(btn_close_clickable == 1);
        }
    }

    /**
     * The player view goes in at index 1 of the root layout, just above its first child. Touches
     * are also recorded for performance tracking, with their place as a percent of the view size;
     * a tap at x = 540 on a 1080-wide view gives 50.0.
     */
    private void setPlayerLayout() {
        PlayerView playerView = new PlayerView(this);
        recalculateVideoFrame(playerView);
        playerView.setUseController(false);
        playerView.setPlayer(player);
        playerView.hideController();

        root_layout.addView(playerView, 1);

        /** We need to connect the click to device touches, so we can know the spot where user
         *  touched screen.
         */
        playerView.setOnTouchListener((view, motionEvent) -> {
            view.performClick();

            double elapsedTime = this.elapsed_time;
            float clickXPos = (motionEvent.getX() / view.getWidth()) * 100.0f;
            float clickYPos = (motionEvent.getY() / view.getHeight()) * 100.0f;
            adsPerformanceMonitorTracker.addClick((long) elapsedTime, clickXPos, clickYPos);
            // Returning false leaves the touch unconsumed, so the normal click handling still
            // runs.
            return false;
        });
    }

    /**
     * Decodes the ad image on a background thread; if memory runs out, ad_image stays null.
     */
    private void decodeAdImage() {
        Thread decoder = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ad_image = BitmapFactory.decodeFile(link_to_image);
                } catch (OutOfMemoryError e) {
                    // Do nothing
                }
            }
        });
        decoder.setPriority(Thread.NORM_PRIORITY);
        decoder.start();
    }

    /**
     * This runnable code will be continuously calling from CPU (every 100ms or so),
     * So we need to make UI update parts really optimized.
     * <p>
     * When comparing this code with update_interstitial_ad_progress you can notice
     * differences between refresh rates. In this code we assume that user wants to see progress
     * of time passed.
     * In case of interstitial we need to minimize CPU usage so refresh rate is much lower.
     */
    Runnable update_video_ad_progress = new Runnable() {
        public void run() {
            // In case player is destroyed, or the video has completed and its end card is open, stop
            // executing any code within it.
            if (player == null || completed) {
                return;
            }

            // Runs every tick, so a loader brought back by a rebuilt layout is hidden again.
            deinitializeLoader();

            // While paused, the loop ticks once per second and does not count elapsed time. Each
            // tick with the app in the foreground raises the counter; once it reaches KILL_COUNTER
            // without a resume, the ad fails and finishes.
            if (paused) {
                ad_last_update_timestamp = System.currentTimeMillis();

                if (Data.inForeground(getApplicationContext())) {
                    if (current_kill_count >= KILL_COUNTER) {
                        videoError("Failed to resume");
                        finish();
                        return;
                    }
                    current_kill_count++;
                }
                handler.postDelayed(update_video_ad_progress, 1000);
                return;
            }

            // Time with the pop-up open is not counted, but the clock still moves forward so that
            // the paused gap is skipped.
            if (!is_pop_up_visible) {
                elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
            }
            ad_last_update_timestamp = System.currentTimeMillis();

            // Before the first frame is shown the display time stays 0, so a slow start is not
            // taken for a stall.
            if (player.getContentPosition() == 0) {
                elapsed_time = 0;
            }
            // On a stall the elapsed time is reset, the player is released and a new one plays in
            // the rebuilt layout. This loop stops here; the new player's READY starts it again.
            if (videoHasRenderIssue(elapsed_time, player.getContentPosition())) {
                elapsed_time = 0;
                player.release();
                initVideoPlayer();
                setLayout();
                player.setPlayWhenReady(true);
                return;
            }

            // Example: position 12000 ms of a 30000 ms video gives progress 400 of 1000.
            if (elapsed_time > 0) {
                /// Value from 0 to 1000
                double progress = ((double) player.getCurrentPosition() / (double) player.getDuration()) * 1000;

                if (progress_bar != null && progress_text != null) {
                    progress_bar.setProgress((int) progress);
                    progress_text.setText(timeLeft());
                }
            }

            // The video interstitial can be closed once video_interstitial_duration ms have played.
            if (parent_ad_type == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL && player.getCurrentPosition() >= TutoAds.video_interstitial_duration) {
                View btn_close_wo_b = findViewById(R.id.rewarded_video_default_btn_close_wo_b);
                btn_close_wo_b.setVisibility(View.VISIBLE);
                btn_close_wo_b.setClickable(true);
            }

            // Checking if video has ended in order to stop runnable refresh
            if (!completed) {
                handler.postDelayed(update_video_ad_progress, 100);
            }
        }
    };

    /**
     * Simple runnable to refresh the UI whenever needed.
     * Any change in here will always affect the CPU consumption of the process.
     * Please be careful when making any modification in here.
     */
    Runnable update_interstitial_ad_progress = new Runnable() {
        // Counts a fixed time from elapsed_time alone, not from the player, once per second. The
        // paused branch works as in update_video_ad_progress: foreground ticks raise the counter
        // until KILL_COUNTER fails the ad.
        public void run() {
            if (paused) {
                ad_last_update_timestamp = System.currentTimeMillis();

                if (Data.inForeground(getApplicationContext())) {
                    if (current_kill_count >= KILL_COUNTER) {
                        videoError("Failed to resume");
                        finish();
                        return;
                    }
                    current_kill_count++;
                }
                handler.postDelayed(update_interstitial_ad_progress, 1000);
                return;
            }

            elapsed_time += (System.currentTimeMillis() - ad_last_update_timestamp);
            ad_last_update_timestamp = System.currentTimeMillis();

            // Fixed DEFAULT_INTERSTITIAL_TIME (15000 ms) countdown. At 6000 ms elapsed, the bar reads 400 and the text reads
            // (15000 - 6000 + 1000) / 1000 = 10. Once progress reaches 1, the close button is
            // shown and the loop stops rescheduling.
            double progress = (elapsed_time / DEFAULT_INTERSTITIAL_TIME);
            progress_bar.setProgress((int) (progress * 1000));
            progress_text.setText(String.valueOf((int) ((DEFAULT_INTERSTITIAL_TIME - elapsed_time + 1000) / 1000)));

            if (progress >= 1) {
                showCloseButton();
            } else {
                handler.postDelayed(update_interstitial_ad_progress, 1000);
            }
        }
    };
}
