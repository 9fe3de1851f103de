package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for Group for Checks.
 */

public class CheckGroup extends Check {

    public String     check_group_id;
    /**
     * This is a primitive int, so it reads 0 until something assigns it.
     */
    public int        days_btw_check;

}
