/*
 * Answers string queries about the wrapped IMediationSplashRequestInfo. Codes 267001 to 267004
 * return getAdnName, getAdnSlotId, getAppId and getAppkey in that order. Unlike the sibling
 * wrappers it has no up-front null guard. Instead each case substitutes an empty string when the
 * info object or its value is null, so known codes never return null while unknown codes still do.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationSplashRequestInfo;

import java.util.function.Function;

/**
 * @see IMediationSplashRequestInfo
 */
@ClassTag({0, 1, 46, 46})
public class MediationSplashRequestInfoFunction implements Function {

    private final IMediationSplashRequestInfo splashRequestInfo;

    public MediationSplashRequestInfoFunction(IMediationSplashRequestInfo info) {
        this.splashRequestInfo = info;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 267001:
                // Each getter runs twice, once for the null test and once for the result. For
                // example, a null getAdnName() yields "".
                return splashRequestInfo != null && splashRequestInfo.getAdnName() != null ? splashRequestInfo.getAdnName() : "";
            case 267002:
                return splashRequestInfo != null && splashRequestInfo.getAdnSlotId() != null ? splashRequestInfo.getAdnSlotId() : "";
            case 267003:
                return splashRequestInfo != null && splashRequestInfo.getAppId() != null ? splashRequestInfo.getAppId() : "";
            case 267004:
                return splashRequestInfo != null && splashRequestInfo.getAppkey() != null ? splashRequestInfo.getAppkey() : "";
        }
        return null;
    }
}
