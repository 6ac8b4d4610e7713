/*
 * Shows a full-screen static image ad. onCreate reads the image path and click-through links from
 * ad_model, builds the screen in tryInitLayout, and tracks impression and open only on a fresh
 * start that is not an end card. The install button and its text pulse without end, and a touch on
 * the image records a click position as percentages of the image. onClick sends image and install
 * taps to handleClick and close taps to finish. sendCloseEvent reports the close at most once per
 * instance, and onDestroy may delete the image file on a background thread.
 */
package com.seltevel.ads.activity.interstitial;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.seltevel.R;
import com.seltevel.ads.activityfactory.StaticFactory;
import com.seltevel.events.EventDispatcher;
import com.seltevel.tools.utils.FileUtils;
import com.seltevel.utils.Logger;

public class StaticDefault extends Static {
	
	/**
	 * Path of the image file on disk, set in onCreate; the same file is decoded for display and
	 * may be deleted in onDestroy.
	 */
	private String link_to_image;
	/**
	 * closed makes sendCloseEvent one-shot, since back, both close buttons and onDestroy all call
	 * it. saving_instance is set in onSaveInstanceState and cleared in onCreate and onResume, so a
	 * destroy that follows a state save neither reports a close nor deletes the image.
	 */
	private boolean closed = false,saving_instance = false;

	private void hideUI() {
		// Immersive sticky full-screen, run on each resume so the bars are hidden again when the
		// activity returns to the foreground.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION| View.SYSTEM_UI_FLAG_FULLSCREEN| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	private void sendCloseEvent() {
		if (!closed) {
			// Set before the checks, so a close suppressed during state saving or for an end card
			// is never reported by a later call either.
			closed = true;
			if(!saving_instance)
			{
				if(!is_end_card)
				{
					EventDispatcher.staticClosed();
					trackEvent(CONST_EVENT_CLOSE, parent_ad_type);
				}
				
			}
		}
	}

	/**
	 * Any exception, such as a cast or null dereference on a missing view, is caught and turned
	 * into false so onCreate can finish the activity. BitmapFactory.decodeFile returns null for an
	 * unreadable file, which leaves the image empty instead of failing.
	 */
	private boolean tryInitLayout() {
		
		try
		{
			setContentView(StaticFactory.getLayoutID(this , ad_model));
			
			ImageView ui_ad_image = (ImageView)findViewById(R.id.interstitial_default_ad_image);
			ui_ad_image.setImageBitmap(BitmapFactory.decodeFile(link_to_image));
			
		    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		    
		    ImageView interstitial_default_btn_install = ((ImageView)findViewById(R.id.interstitial_default_btn_install));
		    TextView interstitial_default_install_text = ((TextView)findViewById(R.id.interstitial_default_install_text));
		    
		    pulsateAnimation( interstitial_default_btn_install, 0.05f, 500 );
		    pulsateAnimation( interstitial_default_install_text, 0.05f, 500 );
		    
		    String models_call_to_action_btn_text = ad_model.getCTAButtonText();
			// The layout's own button text stays when the model gives null or empty text.
			if(models_call_to_action_btn_text != null && !models_call_to_action_btn_text.isEmpty())
			{
				interstitial_default_install_text.setText(models_call_to_action_btn_text);
			}
		    
		    if(!is_end_card)
		    {
		    	// End cards get no touch tracking. A touch-down on the image is the click and is
		    	// consumed, so its release clicks no second time; other touches go on to the view.
		    	ui_ad_image.setOnTouchListener((view, event) -> {
					if (view == ui_ad_image && event.getAction() == MotionEvent.ACTION_DOWN) {
						ImageView ui_ad_image_view = (ImageView) view;
						Drawable drawable = ui_ad_image_view.getDrawable();
						if (drawable == null) {
							return false;
						}

						float imageWidth = drawable.getIntrinsicWidth();
						float imageHeight = drawable.getIntrinsicHeight();

						Matrix matrix = ui_ad_image_view.getImageMatrix();
						float[] matrixValues = new float[9];
						matrix.getValues(matrixValues);
						float scaleX = matrixValues[Matrix.MSCALE_X];
						float scaleY = matrixValues[Matrix.MSCALE_Y];
						float transX = matrixValues[Matrix.MTRANS_X];
						float transY = matrixValues[Matrix.MTRANS_Y];

						// Maps the touch from view coordinates back into the drawable through the
						// image matrix. Example: scale 2 and translation 40 with a touch at x 240
						// give (240 - 40) / 2 = 100; with an intrinsic width of 400 that is 25
						// percent.
						float relativeImageX = (event.getX() - transX) / scaleX;
						float relativeImageY = (event.getY() - transY) / scaleY;

						float x_percentage = (relativeImageX / imageWidth) * 100;
						float y_percentage = (relativeImageY / imageHeight) * 100;
						// Touches on letterbox space outside the drawn image clamp to 0 or 100.
						x_percentage = Math.max(0, Math.min(100, x_percentage));
						y_percentage = Math.max(0, Math.min(100, y_percentage));

						// Consuming ACTION_DOWN keeps the view's own touch handling from producing
						// a click, so the click is fired here by hand.
						view.performClick();

						adsPerformanceMonitorTracker.addClick(0L, x_percentage, y_percentage);
						return true;
					}
					return false;
				});
		    }
		    
		    return true;
		}
		catch(Exception e)
		{
			// Whether or not the error is reported, the false return makes onCreate finish the
			// activity.
			if(!is_end_card) 
			{
				EventDispatcher.staticError("Failed initializing layout. Message:\n" + e.getMessage());
			}
			return false;
		}
	}

	@Override
	public void onBackPressed() {
		sendCloseEvent();
		super.onBackPressed();
	}

	/**
	 * Image and install taps both go to handleClick with the parent ad type. Either close button
	 * reports the close before finishing, which makes the later call from onDestroy a no-op.
	 */
	public void onClick(View view){
		int id = view.getId();
		
		if(id == R.id.interstitial_default_ad_image)
		{
			handleClick(parent_ad_type);
		}
		else if(id == R.id.interstitial_default_btn_install)
		{
			handleClick(parent_ad_type);
		}
		else if(id == R.id.interstitial_default_btn_close)
		{
			sendCloseEvent();
			finish();
		}
		else if(id == R.id.interstitial_default_btn_close_bg)
		{
			sendCloseEvent();
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

		this.adsPerformanceMonitorTracker.setAssetType("image");

        saving_instance = false;

		link_to_image = ad_model.getImageLink();
		url_store  = ad_model.getClickThroughLink();
		url_web = ad_model.getClickThroughAlternativeLink();
		// ad_model and its VAST model must be non-null here, as both are dereferenced directly.
		referrer = ad_model.getVastModel().getReferrer();

		// Impression and open are tracked only on a fresh start. A recreation after state save, or
		// an end card, must not count again.
		if(!tryInitLayout()) finish();
		else if(savedInstanceState == null && !is_end_card) {
			trackEvent(CONST_EVENT_IMPRESSION, parent_ad_type);
			trackEvent(CONST_EVENT_OPEN, parent_ad_type);
		}
	}
	
	@Override
	protected void onDestroy() {
		sendCloseEvent();
		// The thread reads saving_instance when it runs, not when it is created, and runs at
		// minimum priority to keep file deletion off the main thread.
		Thread th = new Thread(new Runnable() {
			public void run() {
				if(!saving_instance)
				{
					if(ad_model.shouldDeleteFilesAfterClosingAd())
					{
						FileUtils.delete(link_to_image, "Static:onDestroy", "TutoAds");
					}
				}
			}
		});
		th.setPriority(Thread.MIN_PRIORITY);
		th.start();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		saving_instance = false;
		hideUI();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
        // Set before super so the onDestroy that follows a state save sees it and skips the close
        // event and file deletion.
        saving_instance = true;
		super.onSaveInstanceState(outState);
	}

	/**
	 * Starts an endless scale loop: pulseIn and pulseOut restart each other from their end
	 * listeners. With intensity 0.05 and duration 500, the view grows from 1.0 to 1.05 and back
	 * around its centre, 500 ms each way.
	 */
	public void pulsateAnimation( View view, final float intensity, final int duration ) {
		if( view == null )
		{
			Logger.d
			(
				"TutoAds",
				"StaticDefault::pulsateAnimation, provided null View to animate"
			);
			return;
		}
		pulseInAnimation( view, intensity, duration );
	}

	public void pulseOutAnimation( final View view, final float intensity, final int duration ) {
		
		if(view == null) return;

		// Shrinks from 1 + intensity back to 1 around the view's centre, then restarts
		// pulseInAnimation from its end listener.
		Animation pulseOut = new ScaleAnimation(
			1.0f + intensity,
			1, 
			1.0f + intensity, 
			1,
			Animation.RELATIVE_TO_SELF, 
			0.5f,
			Animation.RELATIVE_TO_SELF,
			0.5f
		);

        pulseOut.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationEnd(Animation animation)
            {
            	pulseInAnimation( view, intensity, duration );
            }

            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationStart(Animation animation) { }
        });
   
        pulseOut.setDuration(duration);
        // fillAfter holds the end scale between the two halves so the view does not snap back to
        // its layout size.
        pulseOut.setFillAfter(true);
        view.startAnimation(pulseOut);
	}

	public void pulseInAnimation( final View view, final float intensity, final int duration ) {
		
		if(view == null) return;

		// Grows from 1 to 1 + intensity around the centre, then hands over to pulseOutAnimation,
		// closing the endless loop.
		Animation pulseIn = new ScaleAnimation(
			1.0f,
			1.0f + intensity, 
			1.0f,
			1.0f + intensity,
			Animation.RELATIVE_TO_SELF, 
			0.5f,
			Animation.RELATIVE_TO_SELF,
			0.5f
		);

        pulseIn.setAnimationListener(new Animation.AnimationListener()
        {
            @Override public void onAnimationEnd(Animation animation)
            {
            	pulseOutAnimation( view, intensity, duration );
            }

            @Override public void onAnimationRepeat(Animation animation) { }
            @Override public void onAnimationStart(Animation animation) { }
        });
   
        pulseIn.setDuration(duration);
        pulseIn.setFillAfter(true);
        view.startAnimation(pulseIn);
	}
}
