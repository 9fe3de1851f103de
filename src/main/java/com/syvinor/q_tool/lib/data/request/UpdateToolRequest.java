package com.syvinor.q_tool.lib.data.request;

import com.syvinor.q_tool.lib.data.Tool;

/**
 * Local DTO for update Object.
 */

@SuppressWarnings("unused") public class UpdateToolRequest extends QToolRequest {

    /**
     * Takes a full Tool, whereas CreateToolRequest takes a QToolObject.
     */
    public Tool object;

}
