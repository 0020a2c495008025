// Stand-in for the ad host's type of the same name: only the methods that this project calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public interface IMediationNativeAdInfo {
}
