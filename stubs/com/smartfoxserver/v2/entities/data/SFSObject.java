package com.smartfoxserver.v2.entities.data;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the SmartFox client library's typed key-value object; fields keep their order.
 */
public class SFSObject {
    private final Map<String, SFSDataWrapper> mData = new LinkedHashMap<String, SFSDataWrapper>();

    public static SFSObject newInstance() {
        return new SFSObject();
    }

    public void putBool(String key, boolean value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putInt(String key, int value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putFloat(String key, float value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putDouble(String key, double value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putUtfString(String key, String value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putSFSObject(String key, SFSObject value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public void putSFSArray(String key, SFSArray value) {
        mData.put(key, new SFSDataWrapper(value));
    }

    public Iterator<Map.Entry<String, SFSDataWrapper>> iterator() {
        return mData.entrySet().iterator();
    }
}
