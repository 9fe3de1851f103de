package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.Tool;

/**
 * Local DTO for response Get Objects.
 */

public class ToolsResponse extends QToolResponse {

    /**
     * The array is named tools, whereas GroupsResponse names its array group.
     */
    public Tool[] tools;
    public int count;
    public String sqlerr;
    public int sqlerrno;

}
