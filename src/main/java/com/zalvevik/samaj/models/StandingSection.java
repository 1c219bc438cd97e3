/*
 * Wraps Team rows in the same way: either a header with a title or one Team as an item, with no
 * extra data.
 */
package com.zalvevik.samaj.models;

import com.chad.library.adapter.base.entity.SectionEntity;

public class StandingSection extends SectionEntity<Team> {

    public StandingSection(boolean isHeader, String header) {
        super(isHeader,header);
    }

    public StandingSection(Team standing) {
        super(standing);
    }

}
