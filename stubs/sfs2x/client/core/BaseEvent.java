package sfs2x.client.core;

import java.util.Map;

/**
 * Stand-in for the SmartFox client library's event: a type and its named arguments.
 */
public class BaseEvent {
    private final String mType;
    private final Map<String, Object> mArguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        mType = type;
        mArguments = arguments;
    }

    public String getType() {
        return mType;
    }

    public Map<String, Object> getArguments() {
        return mArguments;
    }
}
