package com.syvinor.q_tool.lib.data.request;

import com.syvinor.q_tool.lib.data.QToolObject;

/**
 * Local DTO for create Object.
 */

@SuppressWarnings("unused") public class CreateToolRequest extends QToolRequest {

    /**
     * Adds the object to the user, password and company fields inherited from QToolRequest.
     */
    public   QToolObject object;

}
