package com.syvinor.q_tool.lib.data.response;

import com.syvinor.q_tool.lib.data.Tool;

/**
 * Local DTO for response Get Object.
 */
public class ToolResponse extends QToolResponse {

    /**
     * Holds a single tool; ToolsResponse carries an array instead.
     */
    public Tool tool;
    public int count;
    public String sqlerr;
    public int sqlerrno;

}
