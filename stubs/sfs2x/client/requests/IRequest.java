package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's request type; SmartFox.send answers each kind.
 */
public interface IRequest {
}
