package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.CheckGroup;

/**
 * Local DTO for response Get Check Group.
 */

public class CheckGroupResponse extends QToolResponse {

    /**
     * Unlike the other responses, this one has no sqlerr or sqlerrno fields.
     */
    public CheckGroup checkgroup;
    public int count;

}
