package sfs2x.client.entities;

/**
 * Stand-in for the SmartFox client library's room.
 */
public class SFSRoom {
    private final int mId;
    private final String mName;
    private final String mGroupId;

    public SFSRoom(int id, String name, String groupId) {
        mId = id;
        mName = name;
        mGroupId = groupId;
    }

    public int getId() {
        return mId;
    }

    public String getName() {
        return mName;
    }

    public String getGroupId() {
        return mGroupId;
    }
}
