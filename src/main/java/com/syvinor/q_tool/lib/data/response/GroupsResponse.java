package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.Group;

/**
 * Local DTO for response Get Groups.
 */

public class GroupsResponse extends QToolResponse {

    /**
     * count is a separate field, and nothing here ties it to the array length.
     */
    public Group[] group;
    public int count;
    public String sqlerr;
    public int sqlerrno;

}
