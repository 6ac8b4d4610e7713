/*
 * Builds the engine activity, an ad server on examples/campaigns, and proxy listeners that write
 * each callback into events. It then points UnityBridge at the server and runs its init, so tests
 * only drive the SDK and read events and server.requests. Time moves only through frames, which
 * sleeps real time so background threads can progress and advances the main looper by the same
 * amount. await, request and open all wait by calling frames. close must run after every test,
 * because the listeners sit on static dispatchers.
 */
package com.seltevel.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.seltevel.events.EventDispatcher;
import com.seltevel.events.IOnConversionModelUpdate;
import com.seltevel.events.IPanelAdEventListener;
import com.seltevel.events.IPlayableAdEventListener;
import com.seltevel.events.IStaticAdEventListener;
import com.seltevel.events.IVideoAdEventListener;
import com.seltevel.events.IVideoInterstitialAdEventListener;
import com.seltevel.unity.UnityBridge;
import com.unity3d.player.UnityPlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import adserver.AdServer;
import example.Device;

/** The engine's side for ad tests: device, engine activity, stand-in ad server, listeners, init. */
class AdsHarness {
    /**
     * Synchronized because callbacks may arrive on threads other than the test's. Each entry is a
     * method name, followed by its first argument in parentheses when it has any.
     */
    final List<String> events = Collections.synchronizedList(new ArrayList<>());
    final AdServer server;
    final Activity engine;
    /**
     * Every proxy that listener creates, kept so close can unregister it.
     */
    private final List<Object> listeners = new ArrayList<>();

    AdsHarness() throws Exception {
        Device.setUp(RuntimeEnvironment.getApplication());
        // setup() takes the activity through create, start and resume, so it is running before any
        // bridge call gets it.
        engine = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
        server = new AdServer("examples/campaigns");
        // The tools bridge gets its instance and init with the engine first. The ad bridge's init
        // runs last, after the listeners and the server URLs are set.
        com.seltevel.tools.unity.UnityBridge.getInstance(engine);
        com.seltevel.tools.unity.UnityBridge.init(engine, engine);
        com.seltevel.tools.unity.UnityBridge.setPlatformName("android");
        com.seltevel.tools.unity.UnityBridge.setProductionAppId("4000");
        UnityBridge.addStaticAdListener(listener(IStaticAdEventListener.class));
        UnityBridge.addVideoAdListener(listener(IVideoAdEventListener.class));
        UnityBridge.addVideoInterstitialAdListener(listener(IVideoInterstitialAdEventListener.class));
        UnityBridge.addPanelAdListener(listener(IPanelAdEventListener.class));
        UnityBridge.addPlayableAdListener(listener(IPlayableAdEventListener.class));
        UnityBridge.setConversionModelListener(listener(IOnConversionModelUpdate.class));
        // The VAST URL ends in a slash; tests switch campaign sets by setting the server URL plus
        // a folder such as /nofill/.
        UnityBridge.setVastUrl(server.url() + "/");
        UnityBridge.setInstallTrackingUrl(server.url() + "/install");
        UnityBridge.init();
    }

    /**
     * One dynamic proxy records any listener interface without a hand-written class. Object
     * methods are answered directly: equals compares identity and the others return 0, which
     * covers hashCode when the proxy is held in a list. Only args[0] is written, so a callback
     * with several arguments shows only its first one.
     */
    private <T> T listener(Class<T> type) {
        T listener = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) return method.getName().equals("equals") ? proxy == args[0] : 0;
            events.add(method.getName() + (args == null ? "" : "(" + args[0] + ")"));
            return null;
        }));
        listeners.add(listener);
        return listener;
    }

    /**
     * Removes each proxy from every dispatcher whose interface it implements, clears the
     * conversion listener and stops the server. Without this, later tests would send events into
     * an old harness's list.
     */
    void close() {
        for (Object listener : listeners) {
            if (listener instanceof IStaticAdEventListener) EventDispatcher.removeListener((IStaticAdEventListener) listener);
            if (listener instanceof IVideoAdEventListener) EventDispatcher.removeListener((IVideoAdEventListener) listener);
            if (listener instanceof IVideoInterstitialAdEventListener) EventDispatcher.removeListener((IVideoInterstitialAdEventListener) listener);
            if (listener instanceof IPanelAdEventListener) EventDispatcher.removeListener((IPanelAdEventListener) listener);
            if (listener instanceof IPlayableAdEventListener) EventDispatcher.removeListener((IPlayableAdEventListener) listener);
        }
        EventDispatcher.setConversionModelUpdateListener(null);
        server.stop();
    }

    /** Device time passes frame by frame while background threads run. */
    void frames(long ms) throws InterruptedException {
        // Works in 16 ms steps and rounds the last partial step up, so frames(100) runs 7 steps,
        // or 112 ms.
        for (; ms > 0; ms -= 16) {
            Thread.sleep(16);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Waits up to 10 s of device time for the event. */
    void await(String event) throws InterruptedException {
        // 600 steps of 16 ms is 9.6 s of looper time. The check after the loop puts the events
        // that did arrive into the error message.
        for (int i = 0; i < 600 && !events.contains(event); i++) frames(16);
        if (!events.contains(event)) throw new AssertionError("no " + event + " in " + events);
    }

    /** The first recorded request that starts with prefix, waiting up to 5 s. */
    String request(String prefix) throws InterruptedException {
        // 100 tries, each followed by frames(50), which runs 4 steps or 64 ms, so about 6.4 s of
        // looper time in all.
        for (int i = 0; i < 100; i++) {
            synchronized (server.requests) {
                for (String request : server.requests) if (request.startsWith(prefix)) return request;
            }
            frames(50);
        }
        throw new AssertionError("no request " + prefix + " in " + server.requests);
    }

    /** The app's screen that was started last, opened as the device would. */
    <T extends Activity> ActivityController<T> open(Class<T> screen) throws InterruptedException {
        // Skips intents that name no component or name another class, so a store link started
        // earlier does not stop the screen from opening. Skipped intents are dropped from the
        // queue, and the first match still on the queue is the one taken.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        while (intent != null && (intent.getComponent() == null || !intent.getComponent().getClassName().equals(screen.getName()))) {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        if (intent == null) throw new AssertionError("no " + screen.getSimpleName() + " started");
        // The activity is built from the intent the SDK started, so its extras such as is_end_card
        // reach it. The 100 ms of frames afterwards let its first posted work run.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        frames(100);
        return controller;
    }
}
