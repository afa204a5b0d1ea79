// Stand-in for the reward-ad SDK (com.yinli.sspad.sdk), which can't be had here. No ad service is
// rebuilt: no ad is shown, the request is logged under the tag YLAdSdk, and the reward is reported
// on the main thread, unverified unless a test has called setRewardVerified(true).
package com.yinli.sspad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yinli.sspad.sdk.bean.AdInfo;
import com.yinli.sspad.sdk.listener.YLRewardAdAdapter;

import java.util.HashMap;

public class YLAdSdk {

    private static boolean rewardVerified;

    public static void setRewardVerified(boolean verified) {
        rewardVerified = verified;
    }

    public static void loadRewardAd(Activity activity, String adId, YLRewardAdAdapter listener) {
        Log.i("YLAdSdk", "reward ad " + adId);
        boolean verify = rewardVerified;
        new Handler(Looper.getMainLooper()).post(() -> listener.onReward(new AdInfo(), verify, new HashMap<>()));
    }
}
