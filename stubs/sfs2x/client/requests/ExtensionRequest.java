package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.SFSObject;

/**
 * Stand-in for the SmartFox client library's request to the zone's server extension.
 */
public class ExtensionRequest implements IRequest {
    public final String extCmd;
    public final SFSObject params;

    public ExtensionRequest(String extCmd, SFSObject params) {
        this.extCmd = extCmd;
        this.params = params;
    }
}
