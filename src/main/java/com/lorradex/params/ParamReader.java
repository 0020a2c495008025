package com.lorradex.params;

import android.util.SparseArray;

import com.bykv.vk.openvk.api.proto.ValueSet;

import java.util.function.Function;

/**
 * Reads the typed values of a host query held in a SparseArray; a missing or mistyped slot reads
 * as the type's default.
 */
public final class ParamReader {

    /** Shared answer for keys that a function does not know: there is nothing to give back. */
    public static final Function<SparseArray<Object>, Object> FALLBACK = map -> null;

    private final SparseArray<Object> map;

    private ParamReader(SparseArray<Object> map) {
        this.map = map;
    }

    /**
     * Reads the given map directly rather than a copy, so later puts to it are visible.
     */
    public static ParamReader of(SparseArray<Object> map) {
        return new ParamReader(map);
    }

    public ValueSet values() {
        return new ValueSet() {
            @Override
            public int intValue(int key) {
                Object value = map.get(key);
                // Any Number is narrowed: 3L and 3.9 both read as 3. A missing slot, null or a
                // String reads as 0.
                return value instanceof Number ? ((Number) value).intValue() : 0;
            }

            @Override
            public float floatValue(int key) {
                Object value = map.get(key);
                return value instanceof Number ? ((Number) value).floatValue() : 0f;
            }

            @Override
            public boolean booleanValue(int key) {
                // Only a Boolean true reads true. A missing slot, null or the string "true" all
                // read false.
                return Boolean.TRUE.equals(objectValue(key, Boolean.class));
            }

            @Override
            public String stringValue(int key) {
                // A missing or non-String slot reads null, not an empty string.
                return objectValue(key, String.class);
            }

            @Override
            public <T> T objectValue(int key, Class<T> type) {
                Object value = map.get(key);
                // isInstance is false for null, so a missing slot returns null without reaching
                // the cast.
                return type.isInstance(value) ? type.cast(value) : null;
            }
        };
    }
}
