package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for a check on a Tool.
 */

public class Check {

    /**
     * Every field, including the id and the date, is held as a String.
     */
    public String     check_id;
    public String     name;
    public String     description;
    public String     check;
    public String     update_date;

}
