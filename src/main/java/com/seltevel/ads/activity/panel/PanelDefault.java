/*
 * Shows a small panel ad laid over the host activity's content view, with no activity of its own.
 * The constructor inflates the panel and a transparent underlay into android.R.id.content, loads
 * video, gif or still image media, hides the panel, and posts a 100 ms main-thread poll that
 * rebuilds the layout after the root view changes size. showAd and hideAd drive the in and out
 * animations; the in animation chains into a pre-idle and then an idle animation. The flags
 * is_animating and is_hidden are shared by these methods and the animation listeners so in and out
 * do not overlap. A click opens the store link, stores install data and dispatches the click event
 * once; once state is CLOSED, a finished hide removes the views, stops polling, deletes the media
 * files and resets the load state.
 */
package com.seltevel.ads.activity.panel;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.seltevel.R;
import com.seltevel.ads.TutoAds;
import com.seltevel.ads.activityfactory.PanelFactory;
import com.seltevel.ads.adloader.AdLoadState;
import com.seltevel.ads.adloader.AdLoader;
import com.seltevel.ads.models.AdEventData;
import com.seltevel.ads.models.AdModel;
import com.seltevel.ads.models.AdOffset;
import com.seltevel.ads.models.vast.TutoPulseStats;
import com.seltevel.ads.ui.VideoTextureView;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.providers.TutoAdsPrefsManager;
import com.seltevel.tools.utils.FileUtils;
import com.seltevel.utils.Logger;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class PanelDefault extends Panel {

    /**
     * is_animating is true while an in or out animation runs; is_hidden is the state the panel is
     * heading to, set when a hide starts and cleared when a show starts.
     */
    private boolean is_animating;
    private boolean is_hidden;
    /**
     * Kept per instance, so this panel dispatches its click event at most once however often the
     * user taps.
     */
    private boolean is_click_already_tracked;

    private Animation panel_in_anim;
    private Animation panel_out_anim;
    private Animation panel_idle_anim;
    private Animation panel_pre_idle_anim;

    private ImageView ui_panel_background;
    private ImageView ui_panel_click_area;
    private ImageView ui_panel_icon_image;
    private ImageView ui_panel_icon_border;

    private ViewGroup ui_panel_group;
    private GifImageView ui_panel_icon_gif;
    private TextureView ui_panel_video_texture;

    /**
     * Margins read from the layout on each inflate; setOffset measures its offset from these
     * rather than from the current margins.
     */
    private int start_margin_right, start_margin_bottom;

    private final Handler handler;
    private View view_panel, ui_panel_bottom_title;

    @Nullable
    private VideoTextureView ui_panel_video_texture_view;

    private Runnable panel_initialization_runnable;
    private View.OnLayoutChangeListener layout_change_listener;
    /**
     * Set by the layout listener and read and cleared by the polling runnable, both on the main
     * thread.
     */
    private boolean reinitialize_layout;

    private final AdModel ad_model;
    private final Activity parent_activity;
    private final Context context;
    private final ViewGroup root_view;
    /**
     * Copy of the last offset passed to setOffset, so a rebuild can apply it again.
     */
    private final AdOffset offset;

    public PanelDefault(Activity parent_activity, AdModel ad_model) {

        this.state = State.ACTIVE;

        // Handler bound to the main thread
        this.handler = new Handler(Looper.getMainLooper());

        this.ad_model = ad_model;
        this.offset = new AdOffset();
        this.parent_activity = parent_activity;
        // The application context loads resources and starts activities, which is why the intents
        // in openStore carry FLAG_ACTIVITY_NEW_TASK.
        this.context = parent_activity.getApplicationContext();
        this.root_view = (ViewGroup) parent_activity.findViewById(android.R.id.content);

        // On failure the constructor stops here: no animations, no layout listener and no polling,
        // and tryInitLayout has already dispatched panelError.
        if (!tryInitLayout()) return;

        initAnimations();
        // Starts hidden. If the inflated panel is visible, a zero-length hide sets is_hidden, so
        // the first showAd dispatches the show and impression events.
        hideAd(false);

        this.is_click_already_tracked = false;

        root_view.addOnLayoutChangeListener(layout_change_listener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Only a change in width or height counts; a move at the same size causes no
                // rebuild.
                if (v.getWidth() != oldRight - oldLeft || v.getHeight() != oldBottom - oldTop) {
                    reinitialize_layout = true;
                }
            }
        });

        // Polls every 100 ms for as long as it stays posted, which destroyView or the end of the
        // host activity stops. After a size change it rebuilds the panel and restores its offset
        // and its hidden or shown state.
        panel_initialization_runnable = new Runnable() {
            @Override
            public void run() {

                // Returns without posting again, so polling stops for good once the host activity
                // is destroyed.
                if (parent_activity.isDestroyed()) return;

                if (reinitialize_layout) {

                    // The old panel and underlay are removed before tryInitLayout adds new ones,
                    // so the root never holds two views with the underlay id.
                    root_view.removeView(view_panel);
                    root_view.removeView(root_view.findViewById(R.id.panel_underlay));

                    // Cleared so the animate methods are not blocked by a flag left over from the
                    // removed view's animation.
                    is_animating = false;

                    // A failed rebuild also ends polling, since the repost below is never reached.
                    if (!tryInitLayout()) return;

                    setOffset(offset);

                    if (is_hidden) hideAd(false);
                    else {
                        // Made invisible first so animatePanelIn passes its visibility check; with
                        // is_hidden false, showAd does not dispatch the show and impression events
                        // again.
                        view_panel.setVisibility(View.INVISIBLE);
                        showAd(false);
                    }

                    reinitialize_layout = false;
                }

                handler.postDelayed(this, 100);
            }
        };

        handler.post(panel_initialization_runnable);
    }

    private void animatePanelIn(final boolean with_animation) {

        // A panel that is hiding (is_hidden while its out animation runs) slides in again.
        if (!is_hidden && ((is_animating == true) || (view_panel.getVisibility() == View.VISIBLE))) return;

        is_animating = true;
        is_hidden = false;

        view_panel.setVisibility(View.VISIBLE);

        // Without animation the in animation still runs, with zero duration, so the panel appears
        // in its end position at once.
        panel_in_anim.setDuration(with_animation ? 800 : 0);
        ui_panel_group.startAnimation(panel_in_anim);
    }

    private void animatePanelOut(final int duration) {

        // Skip if a timed hide is requested while animating, or if the
        // panel isn't visible
        if ((is_animating == true) && (duration != 0) || (view_panel.getVisibility() != View.VISIBLE))
            return;

        // A zero-length hide passes the check above even mid-animation and hides the view at once
        // instead of waiting for the end listener.
        is_animating = (duration > 0) ? true : false;
        is_hidden = true;

        if (!is_animating) view_panel.setVisibility(View.INVISIBLE);

        panel_out_anim.setDuration(duration);
        ui_panel_group.startAnimation(panel_out_anim);

        // With zero duration a closed panel is torn down right away.
        if (duration == 0 && this.state == State.CLOSED) destroyView();
    }

    private void closeAd() {
        this.state = State.CLOSED;
    }

    /**
     * Scales by densityDpi over the 160 dpi default. Example: at 420 dpi the factor is 2.625, so
     * 16 dp gives 42 px.
     */
    public static float convertDpToPx(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return dp * (metrics.densityDpi / (float) DisplayMetrics.DENSITY_DEFAULT);
    }

    private void destroyView() {

        root_view.removeView(view_panel);
        root_view.removeView(root_view.findViewById(R.id.panel_underlay));
        root_view.removeOnLayoutChangeListener(layout_change_listener);
        // Removing the runnable ends the poll; with the layout listener also gone, nothing
        // rebuilds the panel after this.
        handler.removeCallbacks(panel_initialization_runnable);

        FileUtils.delete(
            ad_model.getImageLink(),
            "PanelDefault:destroyView",
            "TutoAds"
        );

        FileUtils.delete(
            ad_model.getVideoLink(),
            "PanelDefault:destroyView",
            "TutoAds"
        );

        // Reset the panel load state so it can be loaded again later.
        AdLoadState.resetState(3);
    }

    private void initAnimations() {

        panel_in_anim = AnimationUtils.loadAnimation(context, R.anim.panel_in_anim);
        panel_out_anim = AnimationUtils.loadAnimation(context, R.anim.panel_out_anim);
        panel_idle_anim = AnimationUtils.loadAnimation(context, R.anim.panel_idle_anim);
        panel_pre_idle_anim = AnimationUtils.loadAnimation(context, R.anim.panel_pre_idle_anim);

        // Keeps the panel at the out animation's end position after it finishes.
        panel_out_anim.setFillAfter(true);

        panel_in_anim.setAnimationListener(
            new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    // The click area is disabled when an in or out animation starts and enabled
                    // again only when an in animation ends, so a hidden panel stays unclickable.
                    ui_panel_click_area.setClickable(false);
                    is_animating = true;
                    is_hidden = false;

                    view_panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    ui_panel_click_area.setClickable(true);
                    is_animating = false;

                    // In, then pre-idle, then idle: each end listener starts the next animation on
                    // the same group.
                    ui_panel_group.startAnimation(panel_pre_idle_anim);
                }
            }
        );

        panel_pre_idle_anim.setAnimationListener(
            new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    view_panel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    ui_panel_group.startAnimation(panel_idle_anim);
                }
            }
        );

        panel_out_anim.setAnimationListener(
            new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                    ui_panel_click_area.setClickable(false);
                    is_animating = true;
                    is_hidden = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    is_animating = false;
                    view_panel.setVisibility(View.INVISIBLE);

                    // An animated hide of a closed panel tears the panel down once it has slid
                    // out.
                    if (state == State.CLOSED) destroyView();
                }
            }
        );
    }

    private void setClickListener() {
        ui_panel_click_area.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click event link comes from the model's tracker under the base_ad_click
                    // key.
                    openStore(context, ad_model.getClickThroughLink(), ad_model.getClickThroughAlternativeLink(), ad_model.getTracker().getEventLink("base_ad_click"));
                    EventDispatcher.panelClick();
                }
            }
        );
    }

    private void setGifMedia(String image_link) {

        try {
            // GifDrawable reads the file path and throws IOException if it cannot load it; closeAd
            // then marks the panel CLOSED, so the next finished hide destroys it.
            ui_panel_icon_gif.setImageDrawable(new GifDrawable(image_link));
            ui_panel_icon_gif.setVisibility(View.VISIBLE);
        } catch (IOException e) {

            Logger.d(
                "TutoAds",
                "PanelDefault:setGifMedia couldn't load gif. Reason: " +
                e.getMessage()
            );

            closeAd();
        }
    }

    private void setImageMedia(String image_link) {
        // decodeFile returns null for an unreadable file, leaving an empty icon rather than an
        // error.
        ui_panel_icon_image.setImageBitmap(BitmapFactory.decodeFile(image_link));
        ui_panel_icon_image.setVisibility(View.VISIBLE);
    }

    private void setMedia() {

        String video_link = ad_model.getVideoLink();
        String image_link = ad_model.getImageLink();

        ui_panel_video_texture.setVisibility(View.INVISIBLE);
        ui_panel_icon_gif.setVisibility(View.INVISIBLE);
        ui_panel_icon_image.setVisibility(View.INVISIBLE);

        // Video takes precedence. Without video, image_link must be non-null, otherwise the
        // endsWith call throws and tryInitLayout reports a panel error.
        if (video_link != null) this.setVideoMedia(video_link);
        else {
            if (image_link.endsWith(".gif")) this.setGifMedia(image_link);
            else this.setImageMedia(image_link);
        }
    }

    private void setVideoMedia(String link) {

        // TextureView content is only drawn in a hardware-accelerated window, so without it the
        // panel is marked closed instead.
        if (ui_panel_video_texture.isHardwareAccelerated()) {
            ui_panel_video_texture_view = new VideoTextureView(this.parent_activity, link, ui_panel_video_texture);
            ui_panel_video_texture.setVisibility(View.VISIBLE);
        } else {
            Logger.d(
                "TutoAds",
                "PanelDefault:setVideoMedia VideoTexture view is not hardware accelerated. Hiding ad."
            );
            closeAd();
        }
    }

    private void setViews(View view) {

        ui_panel_background = (ImageView) view.findViewById(R.id.panel_background);
        ui_panel_bottom_title = (View) view.findViewById(R.id.panel_text_bottom);
        ui_panel_click_area = (ImageView) view.findViewById(R.id.panel_click_area);
        // The background's parent group is the view the animations move and setOffset shifts.
        ui_panel_group = (ViewGroup) ui_panel_background.getParent();
        ui_panel_video_texture = (TextureView) view.findViewById(R.id.panel_video_texture);
        ui_panel_icon_gif = (GifImageView) view.findViewById(R.id.panel_icon_gif);
        ui_panel_icon_image = (ImageView) view.findViewById(R.id.panel_icon_image);
        ui_panel_icon_border = (ImageView) view.findViewById(R.id.panel_icon_border);

        Drawable d = ContextCompat.getDrawable(context, R.drawable.panel_icon_rounded_corners);
        ui_panel_icon_border.setImageDrawable(d);

        // The group's layout params must be RelativeLayout params; any other kind throws a
        // ClassCastException, which tryInitLayout catches and reports as a layout failure.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ui_panel_group.getLayoutParams();
        start_margin_right = lp.rightMargin;
        start_margin_bottom = lp.bottomMargin;
    }

    private boolean tryInitLayout() {

        ImageView underlay = null;

        try {

            // With a null root the inflated view is returned unattached; it is added to root_view
            // after its views and media are set up.
            view_panel = parent_activity.getLayoutInflater().inflate(
                PanelFactory.GetLayoutID(parent_activity, ad_model),
                null,
                true
            );

            // Transparent underlay added to the root view beneath the panel.
            underlay = new ImageView(parent_activity.getApplicationContext());
            underlay.setId(R.id.panel_underlay);
            underlay.setAlpha(0f);

            // Added before the panel, so it sits below the panel in drawing order.
            root_view.addView(underlay);

            setViews(view_panel);
            setMedia();
            setClickListener();
            root_view.addView(view_panel);

            return true;

        } catch (Exception e) {

            // Removes whatever was already added, so a failed attempt leaves no views behind.
            if (underlay != null) root_view.removeView(underlay);
            if (view_panel != null) root_view.removeView(view_panel);

            EventDispatcher.panelError("Failed initializing layout. Message:\n" + e.getMessage());

            return false;
        }
    }

    @Override
    public void hideAd(boolean with_animation) {
        this.animatePanelOut( with_animation ? 800 : 0 );
    }

    public void openStore(
        Context context,
        String url_store,
        String url_web,
        String clicked_event_data_link
    )
    {

        // Stays 0 when the production app id is missing, blank or not an integer.
        int production_app_id = 0;

        try {
            production_app_id = Integer.parseInt(ad_model.getVastModel().getProductionAppId().trim());
        } catch (Exception ignores) {
        }

        String bundle_id = ad_model.getVastModel().getBundleId();
        TutoPulseStats tutopulse_stats = ad_model.getTutoPulseStats();

        // Set install info
        TutoAdsPrefsManager.setAdClick(
            context,
            bundle_id,
            ad_model.getVastModel().getReferrer(),
            production_app_id
        );

        TutoAdsPrefsManager.setAdClickTutoPulse(
            context,
            bundle_id,
            tutopulse_stats.getInstallEventBody(3),
            tutopulse_stats.getEndpoint(),
            production_app_id
        );

        // With a null store link nothing is opened and no click event is sent. The web link is
        // only a fallback for when no activity can handle the store link.
        if (url_store != null) {

            try {

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_store));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Only dispatch click request once.
                if (!this.is_click_already_tracked) {
                    TutoAds.dispatchEvent(
                        new AdEventData(
                            clicked_event_data_link,
                            3,
                            5
                        )
                    );
                    this.is_click_already_tracked = true;
                }

                context.startActivity(i);

            } catch (ActivityNotFoundException anfe) {

                // A failure to open the web link is ignored, so a click never throws out of the
                // listener.
                if (url_web == null) return;

                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url_web));
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    context.startActivity(i);
                } catch (Exception ue) {
                }
            }
        }
    }

    @Override
    public void setOffset(AdOffset offset) {

        // A null offset leaves the current position and stored offset unchanged.
        if (offset == null) return;

        this.offset.x = offset.x;
        this.offset.y = offset.y;

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) ui_panel_group.getLayoutParams();
        // Example: start margins right 20 and bottom 30 with offset x 5 and y 10 give right 15 and
        // bottom 40.
        lp.rightMargin = start_margin_right - this.offset.x;
        lp.bottomMargin = start_margin_bottom + this.offset.y;
        ui_panel_group.setLayoutParams(lp);
    }

    @Override
    public void showAd(boolean with_animation) {

        // Events are dispatched only when a hidden panel is shown, so calling showAd on a visible
        // panel sends nothing again.
        if (this.is_hidden) {

            EventDispatcher.panelShow();

            String impression_link = ad_model.getTracker().getEventLink("base_ad_impression");
            TutoAds.dispatchEvent(
                new AdEventData(
                    impression_link,
                    3,
                    1
                )
            );
        }

        animatePanelIn(with_animation);

        // Preload the next panel when auto caching is enabled.
        if (AdLoader.canAutoCachePanel()) {
            // Every showAd call may start loading the next panel when auto caching allows it.
            AdLoader.loadAd(context, 3);
        }
    }
}
