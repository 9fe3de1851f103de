package com.syvinor.q_tool.lib.data.response;

/**
 * Local class for generic response.
 */

public class QToolResponse {

    /**
     * These are protected, so only subclasses and this package can read them.
     */
    protected String     status;
    protected int        code;
    protected String     message;

}
