/*
 * Holds a post category with the same pcid a Post carries. toString returns name, so string
 * conversion shows the category name.
 */
package com.zalvevik.samaj.models;

public class PostCategory {

    public String name;
    public int pcid;
    public String icon;

    @Override
    public String toString() {
        return name;
    }
}
