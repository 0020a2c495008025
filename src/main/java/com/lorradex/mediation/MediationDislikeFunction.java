/*
 * Forwards dislike events to an IMediationDislikeCallback. The operation code under key -99999987
 * picks onSelected, onCancel or onShow. Every path returns null, because these calls only notify
 * and answer nothing.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationDislikeCallback;

import java.util.function.Function;

/**
 * @see IMediationDislikeCallback
 */
@ClassTag({0, 1, 46, 4})
public class MediationDislikeFunction implements Function {

    private final IMediationDislikeCallback dislikeCallback;

    public MediationDislikeFunction(IMediationDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // A null callback makes every event a no-op without reading the map.
        if (dislikeCallback == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 268013:
                // Slot 0 supplies the int argument and slot 1 the String argument of onSelected,
                // read from the same ValueSet that held the code.
                dislikeCallback.onSelected(valueSet.intValue(0), valueSet.stringValue(1));
                break;
            case 268014:
                dislikeCallback.onCancel();
                break;
            case 268015:
                dislikeCallback.onShow();
                break;
        }
        return null;
    }
}
