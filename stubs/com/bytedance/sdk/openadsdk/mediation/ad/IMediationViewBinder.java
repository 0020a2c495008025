// Stand-in for the ad host's type of the same name: only the methods that this project calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

import java.util.Map;

public interface IMediationViewBinder {
    int getLayoutId();

    int getTitleId();

    int getDecriptionTextId();

    int getCallToActionId();

    int getIconImageId();

    int getMainImageId();

    int getMediaViewId();

    int getSourceId();

    int getGroupImage1Id();

    int getGroupImage2Id();

    int getGroupImage3Id();

    int getLogoLayoutId();

    int getShakeViewContainerId();

    Map<String, Object> getExtras();
}
