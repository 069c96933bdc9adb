package sfs2x.client.entities;

import java.util.List;

import sfs2x.client.entities.variables.UserVariable;

/**
 * Stand-in for the SmartFox client library's user.
 */
public interface User {
    int getId();

    List<UserVariable> getVariables();
}
