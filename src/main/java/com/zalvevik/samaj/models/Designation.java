/*
 * Holds one designation; toString returns only title, so anything that prints it shows just that
 * text.
 */
package com.zalvevik.samaj.models;

public class Designation {
    public int did;
    public int sid;
    public String title;

    @Override
    public String toString() {
        return title;
    }
}
