package com.smartfoxserver.v2.entities.data;

/**
 * Stand-in for the SmartFox client library's holder of one SFSObject field.
 */
public class SFSDataWrapper {
    private final Object mObject;

    public SFSDataWrapper(Object object) {
        mObject = object;
    }

    public Object getObject() {
        return mObject;
    }
}
