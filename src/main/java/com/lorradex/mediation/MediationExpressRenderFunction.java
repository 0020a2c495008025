/*
 * Relays express render events to a MediationExpressRenderListener. dispatch reads the operation
 * code under key -99999987. For success and failure it unpacks positional arguments from the
 * ValueSet before calling the listener, while click and show carry no arguments. The result is
 * always null.
 */
package com.lorradex.mediation;

import android.util.SparseArray;
import android.view.View;

import com.lorradex.meta.ClassTag;
import com.lorradex.params.ParamReader;
import com.bykv.vk.openvk.api.proto.ValueSet;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationExpressRenderListener;

import java.util.function.Function;

@ClassTag({0, 1, 46, 47})
public class MediationExpressRenderFunction implements Function {

    private final MediationExpressRenderListener renderListener;

    public MediationExpressRenderFunction(MediationExpressRenderListener listener) {
        this.renderListener = listener;
    }

    @Override
    public Object apply(Object t) {
        return dispatch((SparseArray<Object>) t);
    }

    public Object dispatch(SparseArray<Object> map) {
        // Without a listener, no arguments are read and null is returned.
        if (renderListener == null) {
            return null;
        }
        ValueSet valueSet = ParamReader.of(map).values();
        final int key = valueSet.intValue(-99999987);
        switch (key) {
            case 142101:
                // Success takes the view from slot 0, the width and height from slots 1 and 2, and
                // a boolean from slot 3, in the listener's parameter order.
                View view = valueSet.objectValue(0, View.class);
                float width = valueSet.floatValue(1);
                float height = valueSet.floatValue(2);
                boolean success = valueSet.booleanValue(3);
                renderListener.onRenderSuccess(view, width, height, success);
                break;
            case 142102:
                // Failure reuses the view variable declared in the success case, which the shared
                // switch scope allows. Slot 1 holds the message and slot 2 the int code.
                view = valueSet.objectValue(0, View.class);
                String message = valueSet.stringValue(1);
                int code = valueSet.intValue(2);
                renderListener.onRenderFail(view, message, code);
                break;
            case 142103:
                renderListener.onAdClick();
                break;
            case 142104:
                renderListener.onAdShow();
                break;
        }
        return null;
    }
}
