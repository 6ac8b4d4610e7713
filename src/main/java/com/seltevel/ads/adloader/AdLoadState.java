/*
 * Tracks a per-ad-type load state (none, loading or failed) in a static map. Once init starts a
 * one-second repeating tick, failed entries return to none after AdLoader.getLoadFailedTimeout
 * ticks. The setters never overwrite a failed state, so only that tick clears it.
 */
package com.seltevel.ads.adloader;

import android.os.Handler;

import java.util.HashMap;

public class AdLoadState {
	public static final int NONE = 0;
	public static final int LOADING = 1;
	public static final int FAILED = 2;
	
	private static class AdTypeState {
		public int state;
		public int timeout;
	}
	
	/**
	 * Null until init or the first lookup; init replaces the map and drops any earlier states.
	 */
	static HashMap<Integer,AdTypeState> states;
	
	private static Handler handler;
	static final Runnable update = new Runnable() {
		@Override
		public void run() {
			int timeout = AdLoader.getLoadFailedTimeout();
			for(AdTypeState state : states.values()) {
				if (state.state == FAILED) {
					++state.timeout;
					
					// The counter must exceed the limit: with a timeout of 5, the reset happens on
					// the sixth tick after failure.
					if (state.timeout > timeout) {
						state.timeout = 0;
						state.state = NONE;
					}
				}
			}
			
			// Reschedules itself, so ticking continues once init has posted it.
			handler.postDelayed(this, 1000);
		}
	};
	public static int getAdLoadState(int adType) {
		return getAdTypeState(adType).state;
	}
	
	private static AdTypeState getAdTypeState(int adType) {
		// video interstitial shares its load state with video
		if (adType == AdLoader.AD_TYPE_VIDEO_INTERSTITIAL)
			adType = AdLoader.AD_TYPE_VIDEO;
		AdTypeState state;
		if (states == null)
			states = new HashMap<Integer, AdTypeState>();
		if (!states.containsKey(adType))
			states.put(adType,new AdTypeState());
		state = states.get(adType);
		return state;
	}
	
	public static void init() {
		states = new HashMap<Integer, AdTypeState>();
		// The no-argument Handler binds to the calling thread's Looper, so init must run on a
		// thread that has one.
		handler = new Handler();
		handler.post(update);
	}
	
	public static void setStateToLoading(int adType) {
		AdTypeState state = getAdTypeState(adType);
		if (state.state == FAILED)
			return;
		state.state = LOADING;
	}
	
	public static void setStateToFailed(int adType) {
		AdTypeState state = getAdTypeState(adType);
		if (state.state == FAILED)
			return;
		state.timeout = 0;
		state.state = FAILED;
	}
	
	public static void resetState(int adType) {
		AdTypeState state = getAdTypeState(adType);
		if (state.state == FAILED)
			return;
		state.timeout = 0;
		state.state = NONE;
	}
}
