package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's message request to one user.
 */
public class PrivateMessageRequest implements IRequest {
    public final String message;
    public final int recipientId;

    public PrivateMessageRequest(String message, int recipientId) {
        this.message = message;
        this.recipientId = recipientId;
    }
}
