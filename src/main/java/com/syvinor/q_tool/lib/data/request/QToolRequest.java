package com.syvinor.q_tool.lib.data.request;

/**
 * Local generic DTO for requests.
 */

public class QToolRequest {

    /**
     * These fields are inherited by CreateToolRequest and UpdateToolRequest.
     */
    public String user;
    public String password;
    public String company;

}
