/*
 * Plain data holder for an object group, with all fields public; toString returns only the name.
 */
package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for Object Groups.
 */

public class Group {

    public String     obj_group_id;
    public String     name;
    public String     description;
    public String     update_date;

    @Override public String toString() {
        return name;
    }
}
