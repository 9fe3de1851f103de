/*
 * Plain name and value pair, kept as an array in QToolObject.check.
 */
package com.syvinor.q_tool.lib.data;

public class QToolCheck {
    public String name;
    public String value;
}
