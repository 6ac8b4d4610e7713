// Stand-in for the AppLovin ad SDK (an ad service, not rebuilt here): just the members the
// adapter calls.
package com.applovin.sdk;

public class AppLovinSdkConfiguration {
}
