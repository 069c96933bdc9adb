package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

import sfs2x.client.entities.SFSRoom;

/**
 * Stand-in for the SmartFox client library's room message request; a null room means the room
 * last joined.
 */
public class PublicMessageRequest implements IRequest {
    public final String message;
    public final SFSObject params;
    public final SFSRoom room;

    public PublicMessageRequest(String message, SFSObject params, SFSRoom room) {
        this.message = message;
        this.params = params;
        this.room = room;
    }
}
