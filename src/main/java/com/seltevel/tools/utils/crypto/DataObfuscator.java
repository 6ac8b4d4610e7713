package com.seltevel.tools.utils.crypto;

/**
 * Hides the code's own strings from a reader. This build keeps no hidden strings, so there is
 * nothing to prepare; Tools.init calls Init as the other versions do.
 */
public class DataObfuscator {
    public static void Init() {
    }
}
