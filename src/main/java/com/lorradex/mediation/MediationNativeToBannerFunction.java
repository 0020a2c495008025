/*
 * Lets a bridged caller ask an IMediationNativeToBannerListener to turn a native ad into a banner
 * view. The only handled code, 266013, takes the raw native-ad object from slot 0 and wraps it
 * first with BridgeUtils.wrap and then with MediationNativeAdInfoAdapter. It passes that adapter
 * to the listener and returns whatever the listener returns.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.bridge.BridgeUtils;
import com.lorradex.meta.ClassTag;
import com.lorradex.nativead.MediationNativeAdInfoAdapter;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeToBannerListener;

import java.util.function.Function;

@ClassTag({0, 1, 46, 6})
public class MediationNativeToBannerFunction implements Function {

    private final IMediationNativeToBannerListener nativeToBannerListener;

    public MediationNativeToBannerFunction(IMediationNativeToBannerListener nativeToBannerListener) {
        this.nativeToBannerListener = nativeToBannerListener;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // A null listener yields null, and so does any code other than 266013.
        if (nativeToBannerListener == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 266013:
                // Asking for Object.class accepts any type stored in slot 0. A new adapter is
                // built on every call, so no adapter is shared between requests.
                MediationNativeAdInfoAdapter nativeAd = new MediationNativeAdInfoAdapter(BridgeUtils.wrap(valueSet.objectValue(0, Object.class)));
                return nativeToBannerListener.getMediationBannerViewFromNativeAd(nativeAd);
        }
        return null;
    }
}
