package com.lorradex.nativead;

import android.util.SparseArray;

import com.bytedance.sdk.openadsdk.mediation.ad.IMediationNativeAdInfo;

import java.util.function.Function;

/**
 * The host's native ad, wrapped as a bridge function, in the form that the app's listeners take.
 */
public class MediationNativeAdInfoAdapter implements IMediationNativeAdInfo {
    /**
     * The host's object, kept as given; this class holds it for the app's listeners.
     */
    private final Function<SparseArray<Object>, Object> nativeAd;

    /**
     * Stored without a null check.
     */
    public MediationNativeAdInfoAdapter(Function<SparseArray<Object>, Object> nativeAd) {
        this.nativeAd = nativeAd;
    }
}
