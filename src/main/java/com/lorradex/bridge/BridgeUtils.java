package com.lorradex.bridge;

import android.util.SparseArray;

import java.util.function.Function;

/**
 * Helpers for objects that cross the bridge.
 */
public final class BridgeUtils {

    private BridgeUtils() {
    }

    /**
     * Views an object handed over by the host as the keyed function it is on the host's side.
     */
    @SuppressWarnings("unchecked")
    public static Function<SparseArray<Object>, Object> wrap(Object target) {
        // Unchecked: a target that is not a Function fails here with ClassCastException, while one
        // with other type arguments fails only when it is applied.
        return (Function<SparseArray<Object>, Object>) target;
    }
}
