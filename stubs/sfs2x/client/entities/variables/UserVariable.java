package sfs2x.client.entities.variables;

/**
 * Stand-in for the SmartFox client library's user variable: a name and a string or int value.
 */
public class UserVariable {
    private final String mName;
    private final Object mValue;

    public UserVariable(String name, Object value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getStringValue() {
        return (String) mValue;
    }

    public int getIntValue() {
        return (Integer) mValue;
    }
}
