package com.seltevel.ane.AirSelteVel.events;

import com.seltevel.ane.AirSelteVel.unity.UnityBridge;

public class EventDispatcher {
	public static void interstitialLoaded(){
		UnityBridge.OnInterstitialLoaded();			
	}

	public static void interstitialOpened(){
		UnityBridge.OnInterstitialOpened();			
	}

	public static void interstitialClicked(){
		UnityBridge.OnInterstitialClicked();			
	}

	public static void interstitialClosed(){
		UnityBridge.OnInterstitialClosed();			
	}

	public static void interstitialNoFill(){
		UnityBridge.OnInterstitialNoFill();			
	}

	public static void interstitialError(String err){
		UnityBridge.OnInterstitialError(err);
	}
	
	public static void interstitialVideoLoaded(){
		UnityBridge.OnInterstitialVideoLoaded();			
	}

	public static void interstitialVideoOpened(){
		UnityBridge.OnInterstitialVideoOpened();			
	}

	public static void interstitialVideoClosed(){
		UnityBridge.OnInterstitialVideoClosed();			
	}
	
	public static void interstitialVideoCompleted(){
		UnityBridge.OnInterstitialVideoCompleted();			
	}

	public static void interstitialVideoClicked(){
		UnityBridge.OnInterstitialVideoClicked();			
	}

	public static void interstitialVideoNoFill(){
		UnityBridge.OnInterstitialVideoNoFill();			
	}

	public static void interstitialVideoError(String err){
		UnityBridge.OnInterstitialVideoError(err);
	}
	
	public static void rewardedVideoLoaded(){
		UnityBridge.OnRewardedVideoLoaded();			
	}

	public static void rewardedVideoOpened(){
		UnityBridge.OnRewardedVideoOpened();			
	}

	public static void rewardedVideoClosed(){
		UnityBridge.OnRewardedVideoClosed();			
	}
	
	public static void rewardedVideoCompleted(){
		UnityBridge.OnRewardedVideoCompleted();			
	}

	public static void rewardedVideoClicked(){
		UnityBridge.OnRewardedVideoClicked();			
	}

	public static void rewardedVideoNoFill(){
		UnityBridge.OnRewardedVideoNoFill();			
	}

	public static void rewardedVideoError(String err){
		UnityBridge.OnRewardedVideoError(err);
	}
	
	public static void panelLoaded(){
		UnityBridge.OnPanelLoaded();			
	}
	
	public static void panelShow(){
		UnityBridge.OnPanelShow();			
	}

	public static void panelClick(){
		UnityBridge.OnPanelClick();			
	}

	public static void panelNofill(){
		UnityBridge.OnPanelNoFill();			
	}

	public static void panelError(String error){
		UnityBridge.OnPanelError(error);	
	}
}
