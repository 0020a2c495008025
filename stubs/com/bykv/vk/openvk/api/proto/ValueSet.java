// Stand-in for the ad host's type of the same name: only the methods that this project calls.
package com.bykv.vk.openvk.api.proto;

public interface ValueSet {
    int intValue(int key);

    float floatValue(int key);

    boolean booleanValue(int key);

    String stringValue(int key);

    <T> T objectValue(int key, Class<T> type);
}
