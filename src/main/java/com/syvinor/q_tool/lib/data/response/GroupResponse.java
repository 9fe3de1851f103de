package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.Group;

/**
 * Local DTO for response Get Group.
 */

public class GroupResponse extends QToolResponse {

    /**
     * Holds a single group; GroupsResponse carries an array instead.
     */
    public Group group;
    public int count;
    public String sqlerr;
    public int sqlerrno;

}
