// Stand-in for the reward-ad SDK's ad description; main reads nothing from it.
package com.yinli.sspad.sdk.bean;

public class AdInfo {
}
