/*
 * Pairs a title with a value for display; getValue shows - when the value is missing.
 */
package com.zalvevik.samaj.models;

public class Stats {
    private String title;
    private String value;

    /**
     * For example, a null or "" value gives -, and "12" gives 12.
     */
    public String getValue()
    {
        if (value==null)
            return "-";
        else if (value.isEmpty())
            return "-";
        else
            return value;
    }

    public String getTitle()
    {
        return title;
    }
}
