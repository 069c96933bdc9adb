package cn.com.evteria.basetool.utils;

/**
 * Holds one value of any type.
 */
public class ZftAny {
    private final Object mValue;

    /**
     * Stores the value as given; it may be null.
     */
    public ZftAny(Object value) {
        mValue = value;
    }

    public Object get() {
        return mValue;
    }
}
