/*
 * Delivers a shake-view dismissal to a MediationShakeViewListener. Code 270012 under key -99999987
 * calls onDismissed, any other code is ignored, and null is always returned.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationShakeViewListener;

import java.util.function.Function;

/**
 * @see MediationShakeViewListener
 */
@ClassTag({0, 1, 46, 49})
public class MediationShakeViewFunction implements Function {

    private final MediationShakeViewListener shakeViewListener;

    public MediationShakeViewFunction(MediationShakeViewListener shakeViewListener) {
        this.shakeViewListener = shakeViewListener;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // This check comes before ParamReader is used, so with a null listener the map is never
        // read.
        if (shakeViewListener == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            // This event reads no arguments; only the code matters.
            case 270012:
                shakeViewListener.onDismissed();
                break;
        }
        return null;
    }
}
