/*
 * A stateless relay: each method makes one call to the matching static method of
 * com.seltevel.events.EventDispatcher and returns nothing. Error texts are passed on unchanged.
 * Callers in this package can report events without reaching into that class themselves.
 */
package com.seltevel.ane.AirSelteVel.events;


/**
 * The older SDK's events, handed on to the program's dispatcher: interstitial is its static ad,
 * interstitial video its video interstitial, rewarded video its video.
 */
public class EventDispatcher {
	/**
	 * The six interstitial methods below map onto the static* family of the target dispatcher, one
	 * for one and in the same order: loaded, opened, clicked, closed, no fill, error.
	 */
	public static void interstitialLoaded(){
		com.seltevel.events.EventDispatcher.staticLoaded();			
	}

	public static void interstitialOpened(){
		com.seltevel.events.EventDispatcher.staticOpened();			
	}

	public static void interstitialClicked(){
		com.seltevel.events.EventDispatcher.staticClicked();			
	}

	public static void interstitialClosed(){
		com.seltevel.events.EventDispatcher.staticClosed();			
	}

	public static void interstitialNoFill(){
		com.seltevel.events.EventDispatcher.staticNoFill();			
	}

	/**
	 * The message is passed on as given, with no check, so a null or empty text reaches the target
	 * dispatcher unchanged.
	 */
	public static void interstitialError(String err){
		com.seltevel.events.EventDispatcher.staticError(err);
	}
	
	/**
	 * The interstitial video family adds a completed event, which the static family lacks.
	 */
	public static void interstitialVideoLoaded(){
		com.seltevel.events.EventDispatcher.videoInterstitialLoaded();			
	}

	public static void interstitialVideoOpened(){
		com.seltevel.events.EventDispatcher.videoInterstitialOpened();			
	}

	public static void interstitialVideoClosed(){
		com.seltevel.events.EventDispatcher.videoInterstitialClosed();			
	}
	
	public static void interstitialVideoCompleted(){
		com.seltevel.events.EventDispatcher.videoInterstitialCompleted();			
	}

	public static void interstitialVideoClicked(){
		com.seltevel.events.EventDispatcher.videoInterstitialClicked();			
	}

	public static void interstitialVideoNoFill(){
		com.seltevel.events.EventDispatcher.videoInterstitialNoFill();			
	}

	public static void interstitialVideoError(String err){
		com.seltevel.events.EventDispatcher.videoInterstitialError(err);
	}
	
	/**
	 * Rewarded video events go to the plain video* methods rather than to the videoInterstitial*
	 * ones, so the two video kinds stay apart downstream.
	 */
	public static void rewardedVideoLoaded(){
		com.seltevel.events.EventDispatcher.videoLoaded();			
	}

	public static void rewardedVideoOpened(){
		com.seltevel.events.EventDispatcher.videoOpened();			
	}

	public static void rewardedVideoClosed(){
		com.seltevel.events.EventDispatcher.videoClosed();			
	}
	
	public static void rewardedVideoCompleted(){
		com.seltevel.events.EventDispatcher.videoCompleted();			
	}

	public static void rewardedVideoClicked(){
		com.seltevel.events.EventDispatcher.videoClicked();			
	}

	public static void rewardedVideoNoFill(){
		com.seltevel.events.EventDispatcher.videoNoFill();			
	}

	public static void rewardedVideoError(String err){
		com.seltevel.events.EventDispatcher.videoError(err);
	}
	
	/**
	 * Panel events keep the same method names on both sides, including the Nofill spelling, so
	 * these five are pure pass-throughs.
	 */
	public static void panelLoaded(){
		com.seltevel.events.EventDispatcher.panelLoaded();			
	}
	
	public static void panelShow(){
		com.seltevel.events.EventDispatcher.panelShow();			
	}

	public static void panelClick(){
		com.seltevel.events.EventDispatcher.panelClick();			
	}

	public static void panelNofill(){
		com.seltevel.events.EventDispatcher.panelNofill();			
	}

	public static void panelError(String error){
		com.seltevel.events.EventDispatcher.panelError(error);	
	}
}
