/*
 * Exposes an IMediationAdSlot through a Function that takes a SparseArray of parameters. apply
 * casts its argument, and dispatch wraps it with ParamReader, reads the operation code stored
 * under key -99999987, and returns either the matching slot value or the slot itself. Codes 266101
 * and 266102 return new Function wrappers around the slot's nested listener and splash request
 * info, so the caller keeps reaching those objects through the same code-based protocol.
 */
package com.lorradex.mediation;

import android.util.SparseArray;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.IMediationAdSlot;

import java.util.function.Function;

@ClassTag({0, 1, 46, 3})
public class MediationAdSlotFunction implements Function {
    private final IMediationAdSlot adSlot;

    public MediationAdSlotFunction(IMediationAdSlot adSlot) {
        this.adSlot = adSlot;
    }

    @Override
    public Object apply(Object t) {
        // An argument that is not a SparseArray raises ClassCastException here.
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // With no slot, every code yields null, including the one asking for the slot itself.
        if (adSlot == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 8260031: //真正的IMediationAdSlot
                return adSlot;

            //获取开屏广告是否开启摇一摇点击区域
            case 266001:
                return adSlot.isSplashShakeButton();
            case 266002:
                return adSlot.isSplashPreLoad();
            case 266003:
                return adSlot.isMuted();
            case 266004:
                return adSlot.getVolume();
            case 266005:
                return adSlot.isUseSurfaceView();
            case 266006:
                return adSlot.getExtraObject();
            case 266007:
                return adSlot.isBidNotify();
            case 266008:
                return adSlot.getScenarioId();
            case 266009:
                return adSlot.isAllowShowCloseBtn();
            case 266010:
                return adSlot.getShakeViewWidth();
            case 266011:
                return adSlot.getShakeViewHeight();
            case 266012:
                return adSlot.getWxAppId();

            // The wrappers are built even when the getter returns null. Their own dispatch then
            // answers null, or "" for the splash info fields.
            case 266101:
                return new MediationNativeToBannerFunction(adSlot.getMediationNativeToBannerListener());
            case 266102:
                return new MediationSplashRequestInfoFunction(adSlot.getMediationSplashRequestInfo());
            case 266103:
                return adSlot.getRewardName();
            case 266104:
                return adSlot.getRewardAmount();
        }
        // Unknown codes fall through to null, which a caller cannot tell apart from a getter that
        // returned null.
        return null;
    }
}
