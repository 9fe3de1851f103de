/*
 * Plain data holder for a user; every field, the admin flag included, is a string.
 */
package com.syvinor.q_tool.lib.data;

/**
 * Local DTO for User.
 */

public class User {

    public String     user_id;
    public String     loginname;
    public String     name;
    public String     email;
    public String     phone;
    public String     admin;
    public String     language;

}
