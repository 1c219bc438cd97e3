/*
 * Holds a tournament group with its name, ids and team count, and picks the name for the next
 * group.
 */
package com.zalvevik.samaj.models;

import java.util.List;

public class TeamGroup {

    public String name;
    public String toid;
    public String gid = "";
    public int teams;
    public TeamGroup(){

    }

    /**
     * A null or empty list gives Group A. Otherwise the last element's final character is advanced
     * by one, so Group B gives Group C. The last group's name must be non-null and non-empty,
     * because the code reads its last character.
     */
    public static String getNextName(List<TeamGroup> groups) {
            String name;
            if (groups == null || groups.size() == 0)
                name = "Group A";
            else {
                String last = groups.get(groups.size() - 1).name;
                char c = last.charAt(last.length() - 1);
                name = "Group " + Character.toString((char) (c + 1));
            }
            return name;

    }
}
