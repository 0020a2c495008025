/*
 * Exposes the view ids and extras of an IMediationViewBinder to a bridged caller. The operation
 * code under key -99999987 selects one getter among codes 271021 to 271034. The int ids come back
 * boxed, and code 271034 returns the extras object. Codes outside that range are not answered with
 * null; they are handed to ParamReader.FALLBACK together with the original map.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationViewBinder;

import java.util.function.Function;

/**
 * @see IMediationViewBinder
 */
@ClassTag({0, 1, 46, 16})
public class MediationViewBinderFunction implements Function {

    private final IMediationViewBinder viewBinder;

    public MediationViewBinderFunction(IMediationViewBinder viewBinder) {
        this.viewBinder = viewBinder;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // Only a null binder short-circuits to null, and in that case the fallback is not
        // consulted.
        if (viewBinder == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 271021:
                // Ids are autoboxed to Integer, so callers receive an object rather than a
                // primitive.
                return viewBinder.getLayoutId();
            case 271022:
                return viewBinder.getTitleId();
            case 271023:
                return viewBinder.getDecriptionTextId();
            case 271024:
                return viewBinder.getCallToActionId();
            case 271025:
                return viewBinder.getIconImageId();
            case 271026:
                return viewBinder.getMainImageId();
            case 271027:
                return viewBinder.getMediaViewId();
            case 271028:
                return viewBinder.getSourceId();
            case 271029:
                return viewBinder.getGroupImage1Id();
            case 271030:
                return viewBinder.getGroupImage2Id();
            case 271031:
                return viewBinder.getGroupImage3Id();
            case 271032:
                return viewBinder.getLogoLayoutId();
            case 271033:
                return viewBinder.getShakeViewContainerId();
            case 271034:
                return viewBinder.getExtras();
        }
        // The unparsed map goes to the fallback, not the ValueSet, so it sees exactly the input
        // dispatch received.
        return ParamReader.FALLBACK.apply(map);
    }
}
