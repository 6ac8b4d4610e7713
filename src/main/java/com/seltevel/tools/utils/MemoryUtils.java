/*
 * Reports this process's memory use in megabytes from a cached value that a background thread
 * refreshes every second. Also reports the device's total memory in megabytes, read fresh on each
 * call.
 */
package com.seltevel.tools.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import java.util.concurrent.locks.ReentrantLock;

public class MemoryUtils {

    private static final int BYTES_IN_MB = 1024*1024;

    private static Debug.MemoryInfo memInfo = new Debug.MemoryInfo();

    private static ActivityManager activityManager;
    private static ActivityManager.MemoryInfo mi;

    private static boolean threadStarted = false;
    // Volatile, so readers see the worker's latest value without taking the lock.
    private static volatile int lastMemory = 0;
    private static final int NEXT_UPDATE_OFFSET = 1000;
    private final static ReentrantLock lock = new ReentrantLock();

    /**
     * Started by the first getCurrentlyUsedMemory call; it loops until interrupted, sleeping
     * before each read.
     */
    private static Thread thread = new Thread(){
        public void run() {
            try {
                while(true){
                    sleep(NEXT_UPDATE_OFFSET);
                    int currentMemory = getCurrentMemory();
                    lock.lock();
                    lastMemory = currentMemory;
                    lock.unlock();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private static int getCurrentMemory(){
        Debug.getMemoryInfo(memInfo);
        // getTotalPss reports kilobytes, so dividing by 1024 gives megabytes; for example, 204800
        // kB becomes 200.
        return memInfo.getTotalPss()/1024;
    }

    public static int getCurrentlyUsedMemory(Context context){
        if (!threadStarted){
            thread.start();
            threadStarted = true;
            // Reads once here so the first call returns a real figure instead of the initial 0.
            lastMemory = getCurrentMemory();
        }
        return lastMemory;
    }

    public static int getTotalAvailableMemory(Context context){
        if (mi == null){
            mi = new ActivityManager.MemoryInfo();
            activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        }
        activityManager.getMemoryInfo(mi);
        // totalMem is in bytes; for example, 4294967296 divided by 1048576 gives 4096 MB.
        return (int) (mi.totalMem / BYTES_IN_MB);
    }

}
