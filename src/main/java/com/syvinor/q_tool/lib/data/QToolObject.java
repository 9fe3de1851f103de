/*
 * Plain data holder for an object to be created, with every field public and every value a string
 * except the QToolCheck array and the int check_mark_set.
 */
package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for Object for creation.
 */

public class QToolObject {

    public String object_id;
    public String obj_type_id;
    public String name;
    public String product_id;
    public String default_group_id;
    public String obj_group_id;
    public String tag_id;
    public String create_user;
    public String update_user;
    public String latitude;
    public String longitude;
    public String altitude;
    public String accuracy;
    public String company;
    public String comment;
    public String image_data_encoded;
    public String external_media;
    public String metadata_1;
    public String metadata_2;
    public String metadata_3;
    public String metadata_4;
    public String metadata_5;
    public String state_id;
    public QToolCheck[] check;
    /**
     * Starts at 0, and nothing in this class changes it.
     */
    public int check_mark_set = 0;
}
