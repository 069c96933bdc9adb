package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stand-in for the SmartFox client library's user, as one client sees it.
 */
public class SFSUser implements User {
    private final int mId;
    private final String mName;
    private final List<UserVariable> mVariables;
    private final boolean mItMe;

    public SFSUser(int id, String name, List<UserVariable> variables, boolean itMe) {
        mId = id;
        mName = name;
        mVariables = variables;
        mItMe = itMe;
    }

    @Override
    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    @Override
    public List<UserVariable> getVariables() {
        return mVariables;
    }

    public boolean isItMe() {
        return mItMe;
    }
}
