/*
 * Delivers native events to the game as JSON strings, through a registered listener or, when none
 * is set, by a Unity message to the object named in UnityBridge.event_object_name.
 */
package com.seltevel.tools.utils;

import com.seltevel.tools.unity.IUnityListener;
import com.seltevel.tools.unity.UnityBridge;
import com.seltevel.tools.utils.DataStructures.EventData;
import com.unity3d.player.UnityPlayer;

public class EventDispatcher {

	private static final String METHOD_ON_RECEIVE_NATIVE_EVENT = "OnReceiveNativeEvent";
	private static IUnityListener listener;
	private static final boolean USE_INTERFACE = true;

	public EventDispatcher(){
		
	}

	public static void dispatch(final EventData event) {
		// USE_INTERFACE is fixed at true, so the branch depends only on whether a listener is set;
		// each event is sent on its own new thread.
		if (USE_INTERFACE && listener != null){
			Runnable task = new Runnable() {
				public void run() {
					listener.sendToUnity(event.getJson());
				}
			};
			Thread worker = new Thread(task);
			worker.start();
		} else {
			if (UnityBridge.event_object_name.equals("")) return;
			UnityPlayer.UnitySendMessage(UnityBridge.event_object_name, METHOD_ON_RECEIVE_NATIVE_EVENT, event.getJson());
		}
	}

	public static void setInterface(IUnityListener eventListener){
		listener = eventListener;
	}

}
