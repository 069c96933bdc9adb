package sfs2x.client.requests;

/**
 * Stand-in for the SmartFox client library's login request.
 */
public class LoginRequest implements IRequest {
    public final String userName;
    public final String password;
    public final String zoneName;

    public LoginRequest(String userName, String password, String zoneName) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
    }
}
