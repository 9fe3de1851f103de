package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.User;

/**
 * Local DTO for response for User.
 */

public class UserResponse extends QToolResponse {

    /**
     * Carries the User along with the count and SQL error fields.
     */
    public User user;
    public int count;
    public String sqlerr;
    public int sqlerrno;

}
