/*
 * Plain data holder for an object as the server returns it: the same descriptive string fields as
 * QToolObject, plus creation date, collection id, its Check entries, and the user, group and date
 * of its check. It is also the object carried by UpdateToolRequest.
 */
package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for Object from server.
 */

public class Tool {

    public String     object_id;
    public String     obj_type_id;
    public String     name;
    public String     product_id;
    public String     create_user;
    public String     create_date;
    public String     update_user;
    public String     update_date;
    public String     obj_group_id;
    public String     tag_id;
    public String     default_group_id;
    public String     latitude;
    public String     longitude;
    public String     altitude;
    public String     accuracy;
    public String     company;
    public String     comment;
    public String     image_data_encoded;
    public String     external_media;
    public String     metadata_1;
    public String     metadata_2;
    public String     metadata_3;
    public String     metadata_4;
    public String     metadata_5;
    public String     state_id;
    public String     obj_collection_id;
    public Check[]    checks;
    public String     check_user;
    public String     check_group_id;
    public String     check_date;
    /**
     * Defaults to 0, and the class itself never changes it.
     */
    public int        check_mark_set = 0;

}
