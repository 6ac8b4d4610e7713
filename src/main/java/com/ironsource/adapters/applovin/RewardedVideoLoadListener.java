/*
 * Turns AppLovin load results for one rewarded-video zone into ironSource callbacks. A received ad
 * reports availability true. A failure logs a message, reports availability false, and then
 * reports a load failure carrying an IronSourceError. Each ironSource call goes through a static
 * wrapper that logs it and runs it only when DexBridge reports "com.supersonicads" enabled, timing
 * it with StartTimeStats. When that check fails, the value-returning wrappers give back null or a
 * DexBridge-generated object, so callers always get a value to pass on.
 */
package com.ironsource.adapters.applovin;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.logger.IronSourceLogger;
import com.ironsource.mediationsdk.logger.IronSourceLoggerManager;
import com.ironsource.mediationsdk.sdk.RewardedVideoSmashListener;
import com.safedk.android.analytics.StartTimeStats;
import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

/**
 * Load listener for one rewarded-video zone. Results go to the listener that getRewardedListeners
 * holds under zoneId. A result is dropped when that zone has no entry.
 */
class RewardedVideoLoadListener
    implements AppLovinAdLoadListener
{

    RewardedVideoLoadListener(AppLovinAdapter appLovinAdapter, String zoneId)
    {
        this.adapter = appLovinAdapter;
        this.zoneId = zoneId;
    }

    public void adReceived(AppLovinAd ad)
    {
        // The listener is looked up by zoneId when the callback fires. Availability true is the
        // only signal sent on success.
        if(AppLovinAdapter.getRewardedListeners(adapter).containsKey(zoneId))
            safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(AppLovinAdapter.getRewardedListeners(adapter).get(zoneId), true);
    }

    public void failedToReceiveAd(int errorCode)
    {
        // The message is getErrorMessage's text for the code, followed by the code itself. For
        // code 204 it ends in "( 204 )". The same string is used in the log line and in the error.
        String errMsg = AppLovinAdapter.getErrorMessage(adapter, errorCode) + "( " + errorCode + " )";
        // The line is logged at level 3 under the ADAPTER_CALLBACK tag before any listener lookup.
        // The failure is therefore logged, provided the SDK check passes, whether or not the zone
        // has a listener.
        safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(), safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_CALLBACK_9c37327d0ec8b3ac9b29eaaea15ceafd(), adapter.getProviderName() + " failedToReceiveAd " + zoneId + " " + errMsg, 3);
        // The error carries the same code and message as the log line. When the constructor
        // wrapper's check fails, this is null and is still handed to the load-failed call below.
        IronSourceError ironSourceError = safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(errorCode, errMsg);
        // Availability false is sent before the load-failed call, and only for a zone that has an
        // entry.
        if(AppLovinAdapter.getRewardedListeners(adapter).containsKey(zoneId))
            safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(AppLovinAdapter.getRewardedListeners(adapter).get(zoneId), false);
        // Unlike the availability call, this call has no containsKey guard. Any Throwable raised
        // inside it is caught and discarded, so an exception from this step does not leave
        // failedToReceiveAd.
        try
        {
            safedk_RewardedVideoSmashListener_onRewardedVideoLoadFailed_ec2d3b9f2bec7272de75960fae37018b(AppLovinAdapter.getRewardedListeners(adapter).get(zoneId), ironSourceError);
        }
        catch(Throwable throwable) { }
    }

    /**
     * The new IronSourceError is returned only when the SDK check passes. Otherwise result stays
     * null, and the failure callback gets a null error.
     */
    public static IronSourceError safedk_IronSourceError_init_9ffde3a8c9e7435910e2cdd95c3e888b(int errorCode, String message){
		IronSourceError result = null;
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        	result = new IronSourceError(errorCode, message);
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceError;-><init>(ILjava/lang/String;)V");
        }
        return result;
    }


    /**
     * When the SDK check fails, this returns whatever DexBridge.generateEmptyObject produces for
     * the logger type, not null. The log wrapper then has an object of the right type to receive.
     */
    public static IronSourceLoggerManager safedk_IronSourceLoggerManager_getLogger_5e9de717cbbbb3c4c831739814745a92(){
		IronSourceLoggerManager result = null;
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();        	
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        	result = IronSourceLoggerManager.getLogger();
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->getLogger()Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        } else {
        	result = (IronSourceLoggerManager) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;");
        }
        return result;
    }


    /**
     * Does nothing when the SDK check fails, which discards the message and level. Otherwise it
     * passes the tag, the text and level i to log unchanged.
     */
    public static void safedk_IronSourceLoggerManager_log_bb263913898dcfce754c0ecef2751c3b(IronSourceLoggerManager ironSourceLoggerManager, IronSourceLogger.IronSourceTag ironSourceTag, String s, int i){
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();        	
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        	ironSourceLoggerManager.log(ironSourceTag, s, i);
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLoggerManager;->log(Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;Ljava/lang/String;I)V");
        }
    }


    /**
     * Passes the boolean through unchanged. adReceived sends true and failedToReceiveAd sends
     * false.
     */
    public static void safedk_RewardedVideoSmashListener_onRewardedVideoAvailabilityChanged_bea4beff685ae94280d09cb279af56ff(RewardedVideoSmashListener rewardedVideoSmashListener, boolean flag){
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();        	
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
        	rewardedVideoSmashListener.onRewardedVideoAvailabilityChanged(flag);
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoAvailabilityChanged(Z)V");
        }
    }


    /**
     * The error is forwarded as built, which may be null when the constructor wrapper's check
     * failed. The listener is dereferenced only when this wrapper's own check passes.
     */
    public static void safedk_RewardedVideoSmashListener_onRewardedVideoLoadFailed_ec2d3b9f2bec7272de75960fae37018b(RewardedVideoSmashListener rewardedVideoSmashListener, IronSourceError ironSourceError){
        Logger.d("ironSource|SafeDK: Call> Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();        	
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        	rewardedVideoSmashListener.onRewardedVideoLoadFailed(ironSourceError);
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/sdk/RewardedVideoSmashListener;->onRewardedVideoLoadFailed(Lcom/ironsource/mediationsdk/logger/IronSourceError;)V");
        }
    }


    /**
     * Reads the ADAPTER_CALLBACK constant inside the timed block and returns it from there. When
     * the check fails, the value comes from DexBridge.generateEmptyObject for the tag type
     * instead.
     */
    public static IronSourceLogger.IronSourceTag safedk_getSField_IronSourceLogger$IronSourceTag_ADAPTER_CALLBACK_9c37327d0ec8b3ac9b29eaaea15ceafd(){
        Logger.d("ironSource|SafeDK: SField> Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_CALLBACK:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        if(DexBridge.isSDKEnabled("com.supersonicads")){
        	StartTimeStats startTimeStats = StartTimeStats.getInstance();
        	startTimeStats.startMeasure("com.supersonicads","Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_CALLBACK:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
        	IronSourceLogger.IronSourceTag sField = IronSourceLogger.IronSourceTag.ADAPTER_CALLBACK;
        	startTimeStats.stopMeasure("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;->ADAPTER_CALLBACK:Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
            return sField;
        }
        return (IronSourceLogger.IronSourceTag) DexBridge.generateEmptyObject("Lcom/ironsource/mediationsdk/logger/IronSourceLogger$IronSourceTag;");
    }


    /**
     * Both fields are fixed at construction. adapter supplies the rewarded listener map, the error
     * text and the provider name. zoneId is the map key and also appears in the failure log line.
     */
    final AppLovinAdapter adapter;
    final String zoneId;
}
