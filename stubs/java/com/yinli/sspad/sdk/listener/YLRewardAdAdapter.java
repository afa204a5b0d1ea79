// Stand-in for the reward-ad SDK's listener: its callbacks do nothing until overridden.
package com.yinli.sspad.sdk.listener;

import com.yinli.sspad.sdk.bean.AdInfo;

import java.util.Map;

public class YLRewardAdAdapter {

    public void onReward(AdInfo adInfo, boolean verify, Map<String, Object> extra) {
    }
}
