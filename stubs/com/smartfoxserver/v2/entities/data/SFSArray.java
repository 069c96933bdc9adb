package com.smartfoxserver.v2.entities.data;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SmartFox client library's typed array.
 */
public class SFSArray {
    private final List<Object> mData = new ArrayList<Object>();

    public static SFSArray newInstance() {
        return new SFSArray();
    }

    public void addBool(boolean value) {
        mData.add(value);
    }

    public void addInt(int value) {
        mData.add(value);
    }

    public void addFloat(float value) {
        mData.add(value);
    }

    public void addDouble(double value) {
        mData.add(value);
    }

    public void addUtfString(String value) {
        mData.add(value);
    }

    public void addSFSObject(SFSObject value) {
        mData.add(value);
    }

    public void addSFSArray(SFSArray value) {
        mData.add(value);
    }

    public int size() {
        return mData.size();
    }

    public Object getElementAt(int index) {
        return mData.get(index);
    }
}
